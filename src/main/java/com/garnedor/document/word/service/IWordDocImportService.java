package com.garnedor.document.word.service;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 文档导入 服务类
 * </p>
 *
 */
public interface IWordDocImportService {

    /**
     * <p>
     * 导入word文档的格式
     * </p>
     *
     * @param file  文件
     * @param docId 文档ID
     * @return 导入的文档ID
     */
    ApiResponse<Long> importDoc(MultipartFile file, Long docId, String isSave);

    /**
     * 更新 已有的报告历史的文档信息类型
     */
    void importHistoryModelInfoType();
}
