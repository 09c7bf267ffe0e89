/*
 * Manages report files in OSS storage: upload, download as an attachment, inline image display
 * with or without browser caching, metadata lookup and delete. Upload, download and
 * backgroundDownload first pass a module license check. showImage and showPictureToCache reach
 * that check through backgroundDownload. upload and the image methods call getModelById to turn
 * OSS metadata into an AttachmentInfoDto. download calls downloadFileById, which pairs the
 * metadata with the file bytes.
 */
package com.garnedor.document.common.service.impl;

import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.dto.FileInfoDto;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.common.util.DocumentCommonUtil;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.FileUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.oss.api.service.OssService;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description  oss的文件管理实现类
 */
@Service("com.garnedor.document.common.service.impl.OssFileServiceImpl")
@ConditionalOnClass(name = "com.garnedor.hussar.support.oss.api.service.OssService")
@ConditionalOnBean(IFileService.class)
@Qualifier("oss")
public class OssFileServiceImpl implements IFileService {

    private static final Logger logger = LoggerFactory.getLogger(OssFileServiceImpl.class);

    /**
     * Injected only when an OssService bean exists; otherwise the field stays null.
     */
    @Autowired(required = false)
    private OssService ossService;
    /**
     * 文件上传
     *
     * @param multipartFile 文件信息
     * @return 文件信息
     */
    @Override
    public ApiResponse<AttachmentInfoDto> upload(MultipartFile multipartFile) {
        // Without the license, nothing is uploaded and a failure response is returned.
        ModuleVerify mv = new ModuleVerify();
        if (mv.verify("a775d647e0f64fdd8ad6db742f091ae4")){

            AttachmentInfoDto attachmentInfoDto = new AttachmentInfoDto();
            // The upload returns the stored file's id. The three checks below tell apart a missing
            // response, a failed one (its code and message are passed on) and a success without an
            // id.
            ApiResponse<Long> upload = this.ossService.backgroundUpload(multipartFile);
            if (upload == null) {
                return ApiResponse.fail("文件上传服务返回为空");
            }

            if (!upload.isSuccess()) {
                return ApiResponse.fail(upload.getCode(), null, upload.getMsg());
            }

            if (upload.getData() == null) {
                return ApiResponse.fail(upload.getCode(), null, "文件上传结果为空");
            }
            // Metadata is read back by the new id, replacing the empty DTO created above.
            attachmentInfoDto = this.getModelById(upload.getData());

            return ApiResponse.success(attachmentInfoDto);
        }else{
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
    }
    /***
     * 文件下载
     *
     * @param response response
     * @param fileId   文件在oss服务的id
     */

    @Override
    public void download(HttpServletResponse response, Long fileId) {
        // Without the license the method returns without writing anything to the response.
        ModuleVerify mv = new ModuleVerify();
        if (mv.verify("a775d647e0f64fdd8ad6db742f091ae4")){
            ApiResponse<FileInfoDto> apiResponse = this.downloadFileById(fileId);
            // Any failure in downloadFileById (empty id, missing file, failed OSS download) leaves
            // data empty and ends here as an exception.
            if (HussarUtils.isEmpty(apiResponse.getData())) {
                throw new HussarException("图片下载失败");
            }
            String fileName = apiResponse.getData().getFileName();
            byte[] data = apiResponse.getData().getFileContent();
            String fileType = apiResponse.getData().getFileType();
            long fileSize = apiResponse.getData().getFileSize();

            String contentType = DocumentCommonUtil.getContentTypeByFileType(fileType);
            response.setContentType(contentType);
            try {
                // URLEncoder writes spaces as "+", which becomes %20, then "(", ")" and "+" are
                // decoded back. Example: "report (v1)+a.docx" → "report+%28v1%29%2Ba.docx" →
                // "report%20(v1)+a.docx". Changing "+" first keeps real plus signs, still %2B at
                // that point, from turning into spaces.
                String downLoadFileName = URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20")
                        .replaceAll("%28", "(").replaceAll("%29", ")").replaceAll("%2B", "+");
                response.setHeader("Content-Disposition", "attachment; filename=" + downLoadFileName);
                // The length comes from the stored attachment size, not from the byte array
                // written below.
                response.setHeader("Content-Length", String.valueOf(fileSize));
                OutputStream outputStream = response.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                throw new HussarException("图片下载失败", e);
            }
        }else{
            return ;
        }
    }

    /**
     * 显示图片
     *
     * @param id       图片id
     * @param response 文件流
     */
    @Override
    public void showImage(Long id, HttpServletResponse response) {
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException("图片id不能为空");
        }
        // A provisional type that is replaced once the file extension is known.
        response.setContentType("text/html; charset=UTF-8");
        AttachmentInfoDto attachment = this.getModelById(id);
        if (attachment == null) {
            throw new HussarException("图片不存在");
        }
        // The extension is lowercased, so "Chart.JPEG" gives "jpeg" and image/jpeg. Extensions
        // other than png, jpg, jpeg and wmf are sent as application/octet-stream.
        String extension = FileUtil.getFileExtension(attachment.getAttachmentName()).toLowerCase();
        String contentType = "";
        switch (extension) {
            case "png":
                contentType = "image/png";
                break;
            case "jpg":
            case "jpeg":
                contentType = "image/jpeg";
                break;
            case "wmf":
                contentType = "image/wmf";
                break;
            default:
                contentType = "application/octet-stream";
        }
        response.setContentType(contentType);

        // The bytes are fetched through backgroundDownload, so the license check applies here as
        // well.
        byte[] image = this.backgroundDownload(id).getData();
        // try-with-resources closes the servlet stream after the image is written.
        try (OutputStream outputStream = response.getOutputStream()) {
            outputStream.write(image);
            outputStream.flush();
        } catch (IOException e) {
            throw new HussarException("图片展示失败", e);
        }
    }

    /**
     * Serves an image the same way as showImage, and adds Cache-Control and Expires headers so
     * browsers can keep it.
     */
    @Override
    public void showPictureToCache(Long id, HttpServletResponse response) {
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException("图片id不能为空");
        }
        response.setContentType("text/html; charset=UTF-8");
        AttachmentInfoDto attachment = this.getModelById(id);
        if (attachment == null) {
            throw new HussarException("图片不存在");
        }
        String extension = FileUtil.getFileExtension(attachment.getAttachmentName()).toLowerCase();
        String contentType = "";
        switch (extension) {
            case "png":
                contentType = "image/png";
                break;
            case "jpg":
            case "jpeg":
                contentType = "image/jpeg";
                break;
            case "wmf":
                contentType = "image/wmf";
                break;
            default:
                contentType = "application/octet-stream";
        }
        response.setContentType(contentType);
        // 设置图片的时效,缓存的时效
        response.setHeader("Cache-Control", "public, max-age=2592000");
        // 每个月显示期限更新 1个月=30天*3600秒/小时*24小时 = 2592000
        // 获取一个月后的时间
        Calendar calendar = Calendar.getInstance();
        // Expires is one calendar month from now (28 to 31 days), while max-age is a fixed 30
        // days.
        calendar.add(Calendar.MONTH, 1);
        // Locale.US keeps the day and month names in English as HTTP dates need; "z" prints the
        // server's time zone abbreviation.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        String tomorrow = dateFormat.format(calendar.getTime());
        // 设置过期时间，格式为RFC 1123
        response.setHeader("Expires", tomorrow);
        byte[] image = this.backgroundDownload(id).getData();
        try (OutputStream outputStream = response.getOutputStream()) {
            outputStream.write(image);
            outputStream.flush();
        } catch (IOException e) {
            throw new HussarException("图片展示失败", e);
        }
    }

    /**
     * Checks the license, then returns the OSS download response for the id as it is.
     */
    @Override
    public ApiResponse<byte[]> backgroundDownload(Long fileId) {
        ModuleVerify mv = new ModuleVerify();
        if (mv.verify("a775d647e0f64fdd8ad6db742f091ae4")){
            return this.ossService.backgroundDownload(fileId);
        }else{
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
    }

    /**
     * Always returns a DTO. When OSS has no record for the id, every field stays null instead of
     * the method returning null.
     */
    @Override
    public AttachmentInfoDto getModelById(Long fileId) {
        AttachmentManagerModelVo attachmentManagerModelVo = this.ossService.getByFileId(fileId);
        AttachmentInfoDto attachmentInfoDto = new AttachmentInfoDto();
        if (HussarUtils.isNotEmpty(attachmentManagerModelVo)) {
            attachmentInfoDto.setFileId(attachmentManagerModelVo.getId());
            attachmentInfoDto.setPath(attachmentManagerModelVo.getAttachmentDir());
            attachmentInfoDto.setBusinessId(attachmentManagerModelVo.getBusinessId());
            attachmentInfoDto.setAttachmentName(attachmentManagerModelVo.getAttachmentName());
            attachmentInfoDto.setAttachmentType(attachmentManagerModelVo.getAttachmentType());
        }
        return attachmentInfoDto;
    }

    /**
     * An empty id fails before OSS is called. The download uses the id from the fetched metadata.
     * On success, the name, size, type and bytes are combined into one DTO.
     */
    @Override
    public ApiResponse<FileInfoDto> downloadFileById(Long fileId) {
        FileInfoDto fileInfoDto = new FileInfoDto();
        if (HussarUtils.isNotEmpty(fileId)) {
            AttachmentManagerModelVo attachmentManagerModelVo = this.ossService.getByFileId(fileId);
            if (attachmentManagerModelVo == null) {
                return ApiResponse.fail("文件不存在");
            }
            ApiResponse<byte[]> response = this.ossService.backgroundDownload(attachmentManagerModelVo.getId());
            if (!response.isSuccess()) {
                return ApiResponse.fail(response.getCode(), null, response.getMsg());
            }
            fileInfoDto.setFileName(attachmentManagerModelVo.getAttachmentName());
            fileInfoDto.setFileSize(attachmentManagerModelVo.getAttachmentSize());
            fileInfoDto.setFileType(attachmentManagerModelVo.getAttachmentType());
            fileInfoDto.setFileContent(response.getData());
            return ApiResponse.success(fileInfoDto);
        }
        return ApiResponse.fail("参数不能为空");
    }

    /**
     * An empty id fails without calling OSS. Otherwise the OSS delete response is returned
     * unchanged.
     */
    @Override
    public ApiResponse<Object> deleteFile(Long fileId) {
        if (HussarUtils.isNotEmpty(fileId)) {
            return this.ossService.deleteFile(fileId);
        }
        return ApiResponse.fail("参数不能为空");
    }
}
