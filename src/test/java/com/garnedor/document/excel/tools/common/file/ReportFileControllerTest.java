/*
 * Starts the server on a random port and round-trips files through the upload and download
 * endpoints. upload sends a multipart form with the bytes under "file" and compressFlag false, and
 * returns the fileId from the JSON answer. stored posts that id as JSON to fileDownload and keeps
 * the whole response so that its headers can be checked, while download keeps only the body.
 * Images are made in memory with ImageIO, so the checks compare dimensions rather than bytes.
 */
package com.garnedor.document.excel.tools.common.file;

import com.alibaba.fastjson.JSON;
import com.garnedor.document.server.DocumentServerApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A picture uploaded for a report and downloaded again by its file id.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReportFileControllerTest {

    @Autowired
    private TestRestTemplate restTemplate;

    private byte[] download(String fileId) {
        return stored(fileId).getBody();
    }

    /** The stored file's response, with the name it is stored under in its headers. */
    private ResponseEntity<byte[]> stored(String fileId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return restTemplate.postForEntity("/excel/report/file/fileDownload",
                new HttpEntity<>("{\"fileId\":\"" + fileId + "\"}", headers), byte[].class);
    }

    private String upload(byte[] bytes, String name) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no file name of its own, so this override gives the part the name,
        // and with it the extension, that the server receives.
        form.add("file", new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        });
        // The flag is sent as a string form field.
        form.add("compressFlag", "false");
        return JSON.parseObject(restTemplate.postForObject("/excel/report/file/uploadImg", form, String.class)).getString("fileId");
    }

    @Test
    void anUploadedPictureIsDownloadedByItsId() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 30 image encoded as PNG.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        String fileId = upload(png.toByteArray(), "seal.png");

        BufferedImage downloaded = ImageIO.read(new ByteArrayInputStream(download(fileId)));
        assertEquals(40, downloaded.getWidth());
        assertEquals(30, downloaded.getHeight());
        // An empty file id gives a null body.
        assertNull(download(""));
    }

    @Test
    void aGifIsStoredAsPngAndOtherBinaryUploadsAsTheyAre() throws IOException {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // A blank 4 by 3 image encoded as GIF.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "gif", gif);
        ResponseEntity<byte[]> stored = stored(upload(gif.toByteArray(), "moving.gif"));
        // The stored name ends in ".png", and the image keeps its width of 4.
        assertTrue(stored.getHeaders().getContentDisposition().getFilename().endsWith(".png"));
        assertEquals(4, ImageIO.read(new ByteArrayInputStream(stored.getBody())).getWidth());

        // A file that is not an image comes back byte for byte.
        assertArrayEquals("raw bytes".getBytes(), download(upload("raw bytes".getBytes(), "scan.dat")));
    }

    @Test
    void aPngThatIsNoPictureGetsNoFileId() {
        // Bytes that are no image under a ".png" name give the file id "-1".
        assertEquals(-1L, Long.parseLong(upload("not a picture".getBytes(), "broken.png")));
    }
}
