/*
 * Stand-in for the host platform's file storage service (com.garnedor.hussar); LocalFileStorage
 * implements it on a local folder.
 */
package com.garnedor.hussar.support.oss.api.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;
import org.springframework.web.multipart.MultipartFile;

public interface OssService {
    ApiResponse<Long> backgroundUpload(MultipartFile file);

    ApiResponse<byte[]> backgroundDownload(Long fileId);

    AttachmentManagerModelVo getByFileId(Long fileId);

    ApiResponse<Boolean> isExist(Long fileId);

    ApiResponse<Object> deleteFile(Long fileId);
}
