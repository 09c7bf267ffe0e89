package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordDocSplitItemWithoutContentDto;
import com.garnedor.document.word.dto.WordSplitDocAddDTO;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.document.word.vo.WordSplitDocQueryVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * word文档拆分处理 服务类
 * </p>
 */
public interface IWordSplitService {

    /**
     * 拆分为新的文档
     *
     * @param wordSplitDocAddDTO 拆分DTO
     */
    ApiResponse<Boolean> addSplitDocuments(WordSplitDocAddDTO wordSplitDocAddDTO);

    /**
     * 根据文件拆分为新的文档
     *
     * @param fileName 文件名
     * @param wordDocSplitItemWithoutContentDtos 拆分项
     * @param file 文件
     */
    ApiResponse<Boolean> addSplitDocumentsByFile(String fileName, List<WordDocSplitItemWithoutContentDto> wordDocSplitItemWithoutContentDtos,
                                                 MultipartFile file);

    /**
     * 根据父文档ID删除
     *
     * @param parentDocId 父文档ID
     * @return 操作结果
     */
    ApiResponse<Boolean> deleteSplitDocuments(String parentDocId);

    /**
     * 查询父文档下所有的拆分文档
     *
     * @param parentDocId 父文档ID
     * @return 拆分文档列表
     */
    ApiResponse<List<WordSplitDocQueryVo>> querySplitDocuments(String parentDocId);


    /**
     * 根据文档ID查询其拆分的详细信息，组装成WordEditorDetailsVO的格式 用来初始化设计器数据
     * @param docId 文档ID
     * @return WordEditorDetailsVO
     */
    ApiResponse<WordEditorDetailsVo> getWordSplitDetail(String docId);
}
