package com.garnedor.document.common.service;

import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 *
 * 文档基础操作
 */
public interface IDocumentBaseService {
    /**保存word详情信息*/
    ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetailsDto);
}
