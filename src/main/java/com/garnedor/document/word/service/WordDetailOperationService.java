package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordEditorDetailListDto;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.dto.WordEditorDetailsFileDto;
import com.garnedor.document.word.vo.WordEditorDetailResponseVo;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * word详细信息操作服务类
 */
public interface WordDetailOperationService {

    /***
     *  获取详细信息
     * @param wordEditorDetailsDto
     * @return ApiResponse<WordEditorDetailsVo>
     */
    ApiResponse<WordEditorDetailsVo> getWordEditorDetail(WordEditorDetailsDto wordEditorDetailsDto);


    /**
     * 保存详细信息
     *
     * @param wordEditorDetailsDto :
     * @return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<com.garnedor.document.word.vo.WordEditorDetailsVo>
     */
    ApiResponse<WordEditorDetailsVo> saveWordEditorDetail(WordEditorDetailsDto wordEditorDetailsDto);


    /**
     * 以文件形式保存部分详细信息
     *
     * @param wordEditorDetailsFileDto :
     * @return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<com.garnedor.document.word.vo.WordEditorDetailsVo>
     */
    ApiResponse<WordEditorDetailsVo> saveWordEditorDetailsPart(WordEditorDetailsFileDto wordEditorDetailsFileDto, MultipartFile content);

    /**
     * 批量保存详细信息
     *
     * @param wordEditorDetailListDto :
     * @return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<java.util.List < com.garnedor.document.word.vo.WordEditorDetailResponseVo>>
     */
    ApiResponse<List<WordEditorDetailResponseVo>> saveWordEditorDetails(WordEditorDetailListDto wordEditorDetailListDto);
}
