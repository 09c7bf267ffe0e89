/*
 * Provides two HTTP endpoints under /excel/report/file. The upload endpoint takes a multipart
 * image, passes it to ImgUploadService to be compressed if requested and then stored, and returns
 * the new file id in a JSON map. The download endpoint reads a file id from a JSON body and lets
 * OssFileService stream the stored file into the servlet response. No state is kept between
 * requests; the two injected services do all the storage work.
 */
package com.garnedor.document.excel.tools.common.file.controller;

import com.garnedor.document.excel.tools.common.file.service.ImgUploadService;
import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.common.vo.FileLinkParamVo;
import com.garnedor.document.excel.tools.core.common.utils.fileUpload.ReportToolImageCompressConfig;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController("excel.tools.common.file.controller.ReportFileController")
@AuditLog(moduleName = "文件操作")
@RequestMapping("/excel/report/file")
public class ReportFileController {

    @Autowired
    private ImgUploadService imgUploadService;
    @Autowired
    private OssFileService ossFileService;

    /**
     * Each request builds a new ReportToolImageCompressConfig, so the compression settings are
     * that class's defaults, and compressFlag decides whether they are applied. A null original
     * filename is rejected before the stream is read. An IOException becomes a 500 response with a
     * plain-text body, and a TranscoderException is rethrown unchecked. On success the body is
     * {"fileId": id}, and the id is -1 when the image service produced no image.
     */
    @RequestMapping("/uploadImg")
    public ResponseEntity<Object> uploadImg(@RequestParam("file") MultipartFile file, @RequestParam("compressFlag") Boolean compressFlag) throws IOException {
        ReportToolImageCompressConfig compressConfig = new ReportToolImageCompressConfig();
        String originalFilename = file.getOriginalFilename();
        if(originalFilename==null){
            throw new  IllegalArgumentException("文件名不能为空");
        }
        Long fileId;

        try {
            InputStream inputStream = file.getInputStream();
            String contentType = file.getContentType();
            fileId = imgUploadService.compressAndSaveImage(inputStream, originalFilename, contentType, compressConfig, compressFlag);
            Map<String, Object> responseMap = new HashMap<>();
            responseMap.put("fileId", fileId);
            return ResponseEntity.ok().body(responseMap);
        }catch (IOException e) {
            return ResponseEntity.status(500).body("File upload failed");
        } catch (TranscoderException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method shares its Java name with the upload method but serves downloads; it writes the
     * file body and headers directly to the response and returns nothing.
     */
    @RequestMapping("/fileDownload")
    public void uploadImg(HttpServletResponse response,  @RequestBody FileLinkParamVo param) {
        // A null or empty fileId becomes -1 and is still passed on. Non-numeric text makes
        // Long.parseLong throw before any download work starts.
        Long fileId = StringUtils.isEmpty(param.getFileId())?-1: Long.parseLong(param.getFileId());
        ossFileService.fileDownload(response,fileId);
    }
}
