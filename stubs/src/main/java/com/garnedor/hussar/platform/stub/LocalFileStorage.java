/*
 * Part of the host platform stand-in (com.garnedor.hussar): file storage in a local folder
 * (hussar.oss.path). Each file is kept as <folder>/<file id>/<original name>.
 */
package com.garnedor.hussar.platform.stub;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.oss.api.service.OssService;
import com.garnedor.hussar.support.oss.core.support.service.AttachmentManagerService;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;
import org.springframework.web.multipart.MultipartFile;

import java.io.File;
import java.io.IOException;

public class LocalFileStorage implements OssService, AttachmentManagerService {
    private final File root;

    public LocalFileStorage(String rootPath) {
        this.root = FileUtil.mkdir(new File(rootPath).getAbsoluteFile());
    }

    @Override
    public ApiResponse<Long> backgroundUpload(MultipartFile file) {
        long fileId = IdUtil.getSnowflakeNextId();
        String name = FileUtil.getName(file.getOriginalFilename() == null ? file.getName() : file.getOriginalFilename());
        File target = new File(new File(root, String.valueOf(fileId)), name);
        try {
            FileUtil.mkParentDirs(target);
            file.transferTo(target.getAbsoluteFile());
        } catch (IOException e) {
            return ApiResponse.fail("文件上传失败：" + e.getMessage());
        }
        return ApiResponse.success(fileId);
    }

    @Override
    public ApiResponse<byte[]> backgroundDownload(Long fileId) {
        File file = find(fileId);
        return file == null ? ApiResponse.fail("文件不存在") : ApiResponse.success(FileUtil.readBytes(file));
    }

    @Override
    public AttachmentManagerModelVo getByFileId(Long fileId) {
        File file = find(fileId);
        if (file == null) {
            return null;
        }
        AttachmentManagerModelVo vo = new AttachmentManagerModelVo();
        vo.setId(fileId);
        vo.setAttachmentName(file.getName());
        vo.setAttachmentType(FileUtil.extName(file));
        vo.setAttachmentSize(file.length());
        vo.setAttachmentDir(file.getParentFile().getAbsolutePath());
        vo.setFileName(file.getName());
        vo.setPath(file.getAbsolutePath());
        return vo;
    }

    @Override
    public ApiResponse<Boolean> isExist(Long fileId) {
        return ApiResponse.success(find(fileId) != null);
    }

    @Override
    public ApiResponse<Object> deleteFile(Long fileId) {
        File file = find(fileId);
        if (file == null) {
            return ApiResponse.fail("文件不存在");
        }
        FileUtil.del(file.getParentFile());
        return ApiResponse.success();
    }

    private File find(Long fileId) {
        if (fileId == null) {
            return null;
        }
        File[] files = new File(root, String.valueOf(fileId)).listFiles(File::isFile);
        return files == null || files.length == 0 ? null : files[0];
    }
}
