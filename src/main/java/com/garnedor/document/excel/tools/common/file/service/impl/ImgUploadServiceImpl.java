/*
 * Compresses an incoming image with FileUploadUtil and uploads the result through OssFileService,
 * returning the id that storage assigns.
 */
package com.garnedor.document.excel.tools.common.file.service.impl;

import com.garnedor.document.excel.tools.common.file.service.ImgUploadService;
import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.core.common.utils.fileUpload.FileUploadUtil;
import com.garnedor.document.excel.tools.core.common.utils.fileUpload.ReportToolImageCompressConfig;
import com.garnedor.document.excel.tools.core.common.utils.fileUpload.ReportToolImageStorage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.batik.transcoder.TranscoderException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("excel.tools.common.file.service.impl.ImgUploadServiceImpl")
public class ImgUploadServiceImpl implements ImgUploadService {

    @Autowired
    private OssFileService ossFileService;

    @Override
    public Long compressAndSaveImage(InputStream inputStream, String originalFilename, String contentType, ReportToolImageCompressConfig compressConfig, boolean compressFlag) throws IOException, TranscoderException {

        ReportToolImageStorage  reportToolImageStorage = FileUploadUtil.imageCompress(inputStream,originalFilename,contentType,compressConfig,compressFlag);
        // A null result from the compressor is mapped to -1, so callers get a sentinel id instead
        // of an exception, and nothing is uploaded.
        if(reportToolImageStorage==null) {
            return -1L;
        }
        String suffix = reportToolImageStorage.getSuffix();
        ByteArrayOutputStream imageStream = reportToolImageStorage.getImageStream();
        // The stored name is the current epoch milliseconds, a dot and the suffix reported by the
        // compressor, for example <millis>.png. The client's original filename is dropped, and two
        // uploads in the same millisecond get the same name.
        String newFileName =System.currentTimeMillis() + "."+suffix;
        // The generated name is passed as the config argument. convertByCommons uses it both as
        // the file name and, through its suffix, to pick the content type.
        return ossFileService.fileUpload(imageStream, newFileName);
    }

}
