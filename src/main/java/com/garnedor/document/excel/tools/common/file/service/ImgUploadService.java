/*
 * Declares the step that turns an uploaded image stream into a stored file id, with optional
 * compression first; I/O and Batik transcoding errors may propagate to the caller.
 */
package com.garnedor.document.excel.tools.common.file.service;

import com.garnedor.document.excel.tools.core.common.utils.fileUpload.ReportToolImageCompressConfig;

import java.io.IOException;
import java.io.InputStream;

import org.apache.batik.transcoder.TranscoderException;

public interface ImgUploadService {

    Long compressAndSaveImage(InputStream inputStream, String originalFilename, String contentType, ReportToolImageCompressConfig reportToolImageCompressConfig, boolean compressFlag) throws IOException, TranscoderException;

}
