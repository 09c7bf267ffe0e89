/*
 * Looks up the page snapshot for a document by its document ID.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordEditorPageSnapshotResponseDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * <p>
 * 编辑器页数据查询服务
 * </p>
 */
public interface WordEditorPageSnapshotQueryService {

    ApiResponse<WordEditorPageSnapshotResponseDto> getByDocId(Long docId);
}
