/*
 * Saves one editor page from a details DTO plus three uploaded files, returning the saved details
 * view.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordEditorDetailsFileDto;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 编辑器页数据保存服务
 * </p>
 */
public interface WordEditorPageSaveService {

    /**
     * Main content, attribute map and section-property map arrive as three separate multipart
     * files alongside the DTO.
     */
    ApiResponse<WordEditorDetailsVo> saveWordEditorPageDetailsPart(
            WordEditorDetailsFileDto wordEditorDetails,
            MultipartFile mainFile,
            MultipartFile attrsMapFile,
            MultipartFile sectPrMapFile
    );
}
