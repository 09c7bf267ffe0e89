/*
 * Shared helpers for the document module: mapping DocumentType codes to names, picking a content
 * type from a file extension, locating an attachment's stored file, and fetching or creating the
 * import progress object kept in the platform cache under "import_progress".
 */
package com.garnedor.document.common.util;

import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.dto.DocumentErrorDto;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;

import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * 文档公共工具
 */
public final class DocumentCommonUtil {

    /**
     * 导入进度缓存名称
     */
    private static final String IMPORT_PROGRESS_CACHE_NAME = "import_progress";

    private DocumentCommonUtil() {
    }

    /**
     * 文档类型编码转为 DocumentFactory 使用的类型名称
     *
     * @param code 文档类型编码
     * @return 类型名称，未匹配时为空字符串
     */
    public static String getTypeNameByCode(int code) {
        // Linear scan over DocumentType; if two constants share a code, the first in declaration
        // order wins.
        for (DocumentType documentType : DocumentType.values()) {
            if (documentType.getTypeCode() == code) {
                return documentType.getTypeName();
            }
        }
        return "";
    }

    /**
     * 按文件类型（扩展名）取响应内容类型
     */
    public static String getContentTypeByFileType(String fileType) {
        if (HussarUtils.isEmpty(fileType)) {
            return MediaType.APPLICATION_OCTET_STREAM_VALUE;
        }
        // A leading dot is dropped and "file." prefixed because MediaTypeFactory resolves by file
        // name, e.g. ".png" becomes "file.png" and yields image/png; unknown extensions fall back
        // to application/octet-stream.
        String extension = fileType.startsWith(".") ? fileType.substring(1) : fileType;
        return MediaTypeFactory.getMediaType("file." + extension)
                .map(MediaType::toString)
                .orElse(MediaType.APPLICATION_OCTET_STREAM_VALUE);
    }

    /**
     * 附件在本地存储中的文件路径
     */
    public static String getFilePath(AttachmentInfoDto attachmentInfoDto) {
        // Joined with forward slashes, e.g. path "files/doc" and name "a.png" give
        // "files/doc/a.png".
        return FileUtil.posixPath(attachmentInfoDto.getPath(), attachmentInfoDto.getAttachmentName());
    }

    /**
     * 取导入进度缓存中的进度对象；缓存中没有时新建一个并放入缓存，之后对它的修改即为缓存中的进度
     *
     * @param importCacheKey 导入缓存key
     * @return 导入进度
     */
    @SuppressWarnings("unchecked")
    public static ImportStatusVo<Map<String, DocumentErrorDto>> getImportStatusVo(String importCacheKey) {
        // A cached value of any other type is ignored and replaced below by a new, empty progress
        // object under the same key.
        Object cached = HussarCacheUtil.get(IMPORT_PROGRESS_CACHE_NAME, importCacheKey);
        if (cached instanceof ImportStatusVo) {
            return (ImportStatusVo<Map<String, DocumentErrorDto>>) cached;
        }
        ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = new ImportStatusVo<>();
        HussarCacheUtil.put(IMPORT_PROGRESS_CACHE_NAME, importCacheKey, importStatusVo);
        return importStatusVo;
    }
}
