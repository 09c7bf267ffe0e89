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
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return restTemplate.postForObject("/excel/report/file/fileDownload",
                new HttpEntity<>("{\"fileId\":\"" + fileId + "\"}", headers), byte[].class);
    }

    @Test
    void anUploadedPictureIsDownloadedByItsId() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new ByteArrayResource(png.toByteArray()) {
            @Override
            public String getFilename() {
                return "seal.png";
            }
        });
        form.add("compressFlag", "false");
        String fileId = JSON.parseObject(restTemplate.postForObject("/excel/report/file/uploadImg", form, String.class)).getString("fileId");

        BufferedImage downloaded = ImageIO.read(new ByteArrayInputStream(download(fileId)));
        assertEquals(40, downloaded.getWidth());
        assertEquals(30, downloaded.getHeight());
        assertNull(download(""));
    }

    @Test
    void aGifIsStoredAsPngAndOtherBinaryUploadsAsTheyAre() throws IOException {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "gif", gif);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        ResponseEntity<byte[]> stored = restTemplate.postForEntity("/excel/report/file/fileDownload",
                new HttpEntity<>("{\"fileId\":\"" + upload(gif.toByteArray(), "moving.gif") + "\"}", headers), byte[].class);
        assertTrue(stored.getHeaders().getContentDisposition().getFilename().endsWith(".png"));
        assertEquals(4, ImageIO.read(new ByteArrayInputStream(stored.getBody())).getWidth());

        assertArrayEquals("raw bytes".getBytes(), download(upload("raw bytes".getBytes(), "scan.dat")));
    }

    private String upload(byte[] bytes, String name) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        });
        form.add("compressFlag", "false");
        return JSON.parseObject(restTemplate.postForObject("/excel/report/file/uploadImg", form, String.class)).getString("fileId");
    }

    @Test
    void aPngThatIsNoPictureGetsNoFileId() {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new ByteArrayResource("not a picture".getBytes()) {
            @Override
            public String getFilename() {
                return "broken.png";
            }
        });
        form.add("compressFlag", "false");
        assertEquals(-1L, JSON.parseObject(restTemplate.postForObject("/excel/report/file/uploadImg", form, String.class)).getLongValue("fileId"));
    }
}
