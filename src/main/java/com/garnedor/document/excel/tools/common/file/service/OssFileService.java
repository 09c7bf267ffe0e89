/*
 * Declares how content is stored in object storage and read back. The fileUpload overloads take
 * text, bytes or streams plus a name string and return a numeric id. The read methods turn ids or
 * paths into metadata, paths, streams, text or a direct HTTP download.
 */
package com.garnedor.document.excel.tools.common.file.service;

import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

public interface OssFileService {

    Long fileUpload(String content, String config);
    Long fileZipUpload(InputStream bais, String config);
    Long fileUpload(byte[] content, String config);

    Long fileUpload(InputStream inputStream, String config);
    Long fileUpload(ByteArrayOutputStream outputStream, String config);

    String getFilePath(Long fileId, boolean originalNameFlag);

    Long getFileIdByPath(String fp);

    boolean isExist(Long fileId);

    AttachmentManagerModelVo getByfFileId(Long fileId);

    InputStream getFileStream(String fp);
    String getContent(String fp);
    void fileDownload(HttpServletResponse response, Long fileId);
}
