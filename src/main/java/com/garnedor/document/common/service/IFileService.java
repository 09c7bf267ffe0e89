package com.garnedor.document.common.service;

import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.dto.FileInfoDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * download takes (response, fileId), but showImage and showPictureToCache take (fileId, response);
 * swapping them does not compile. The void methods write their result to the response. The others
 * return an ApiResponse or a DTO.
 */
public interface IFileService {
    /**
     * 文件上传：根据前台传过来的文件进行存到服务器上，并且存入数据库
     *
     * @param file 文件流
     * @return 上传的文件，存入数据库之后的，bean文件
     */
    ApiResponse<AttachmentInfoDto> upload(MultipartFile file);

    /**
     * 文件下载
     *
     * @param response 响应对象
     * @param fileId 文件id
     */
    void download(HttpServletResponse response, Long fileId);

    /**
     * 展示图片
     *
     * @param fileId  文件id
     * @param response 响应对象
     */
    void showImage(Long fileId, HttpServletResponse response);

    /**
     * 展示图片
     *
     * @param fileId  文件id
     * @param response 响应对象
     */
    void showPictureToCache(Long fileId, HttpServletResponse response);

    /**
     * 后台下载
     */
    ApiResponse<byte[]> backgroundDownload(Long fileId);

    /**
     * 通过id获取模板文件信息
     */
    AttachmentInfoDto getModelById(Long fileId);
    /**
     * 下载文件数据
     */
    ApiResponse<FileInfoDto> downloadFileById(Long fileId);

    /**
     * 删除文件
     */
    ApiResponse<Object> deleteFile(Long fileId);
}
