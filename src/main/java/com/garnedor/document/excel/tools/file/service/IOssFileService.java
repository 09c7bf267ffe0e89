/*
 * Declares file storage operations in which each upload variant returns a Long file id. The id
 * lookup, existence, path and download methods take that id back, and the path-based reads return
 * a stream, bytes or text.
 */
package com.garnedor.document.excel.tools.file.service;

import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

public interface IOssFileService {

    Long fileUpload(String localFilePath, String filename);

    /**
     * Named apart from fileUpload(InputStream, String), which has the same parameter types, so the
     * two could not be overloads.
     */
    Long fileZipUpload(InputStream inputStream, String filename);

    Long fileUpload(byte[] bytes, String filename);

    Long fileUpload(InputStream inputStream, String filename);

    Long fileUpload(ByteArrayOutputStream outputStream, String filename);

    String getFilePath(Long fileId, boolean isDownLoad);

    Long getFileIdByPath(String path);

    boolean isExist(Long fileId);

    AttachmentManagerModelVo getByfFileId(Long fileId);

    InputStream getFileStream(String path);

    byte[] getFileBytes(String path);

    String getContent(String filePath);

    void fileDownload(HttpServletResponse response, Long fileId);
}
