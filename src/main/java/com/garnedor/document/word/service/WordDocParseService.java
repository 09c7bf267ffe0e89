package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordDocInfoDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * word文档解析服务类
 */
public interface WordDocParseService {
    /**
     * 解析文档
     *
     * @param wordDocInfoDto :
     * @return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<java.lang.Object>
     */
    ApiResponse<Object> parse(WordDocInfoDto wordDocInfoDto, MultipartFile multipartFile);
}
