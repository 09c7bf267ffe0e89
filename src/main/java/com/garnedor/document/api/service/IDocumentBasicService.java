package com.garnedor.document.api.service;

import com.garnedor.document.api.dto.basic.DocumentDetailsVo;
import com.garnedor.document.api.dto.basic.DocumentSaveDetailsDto;
import com.garnedor.document.api.dto.basic.DocumentSaveDetailsVo;
import com.garnedor.document.api.dto.basic.ExcelSignatureVo;
import com.garnedor.document.api.dto.basic.SignatureDto;
import com.garnedor.document.api.dto.basic.WordDocTypeInfoQueryParamVo;
import com.garnedor.document.api.dto.basic.WordDocTypeInfoVo;
import com.garnedor.document.api.dto.basic.WordEditorDetailsDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsVo;
import com.garnedor.document.api.dto.common.PageDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * Document ids are not typed consistently. addBlankDocument, copyDocumentChangeName and
 * createReportDocument return Long ids, and most lookups take Long. batchDeleteDocument and
 * queryDocumentDetail take String ids, so callers convert between the two. Deletion through
 * batchDeleteDocument is permanent, so pass only ids meant to be removed. setSignaturesVisible
 * takes sheetNames as one String rather than a list. insertOrUpdateOnBFile receives the whole file
 * as a byte array, so the content is held in memory for the call.
 */
public interface IDocumentBasicService {

    /**
     *<p>
     * 新建空白docx文档
     * </p>
     *
     * @param docName 文档名称
     * @param docGroupId 文档分组(文件夹)id
     * @param sysCode sysCode
     * @return Long 文档id
     */
    ApiResponse<Long> addBlankDocument(String docName, String docGroupId, String sysCode);

    /**
     *<p>
     * 永久删除文件
     * </p>
     *
     * @param docIds 文档id列表
     * @return apiResult
     */
    ApiResponse<Boolean> batchDeleteDocument(List<String> docIds);

    /**
     * 复制文档并可修改名称
     *
     * @param docId 文档id
     * @param newDocName 新文档名称
     * @param docGroupId 文档分组(文件夹)id
     * @return 复制的文档id
     */
    ApiResponse<Long> copyDocumentChangeName(Long docId, String newDocName, String docGroupId);

    /**
     * <p>
     * 分组查询文档列表分页展示
     * </p>
     * @param pageParam 入参
     * @return PageDto<WordDocTypeInfoVo> 返回table组件数据
     */
    ApiResponse<PageDto<WordDocTypeInfoVo>> queryTableList(PageDto<WordDocTypeInfoQueryParamVo> pageParam);

    /**
     * <p>
     * 保存文档与书签
     * </p>
     * @param docForm 入参
     */
    ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto docForm);

    /**
     * <p>
     * 根据文档id获取文档信息，包括书签、文档名称等
     * </p>
     * @param docId 文档id
     * @return DocumentDetailsVo 文档信息
     */
    ApiResponse<DocumentDetailsVo> queryDocumentDetail(String docId);

    /**
     * <p>
     * 根据文档id查询文档与数据集及书签的关联关系
     * </p>
     * @param docId 入参
     * @return WordEditorDetailsVo
     */
    ApiResponse<WordEditorDetailsVo> getWordEditorDetailsByDocId(Long docId);

    /**
     * <p>
     * 保存新增或编辑的正式文档及数据集关联关系
     * </p>
     *
     * @param wordEditorDetailsDto 新增或编辑的正式文档详情
     * @return 新文档id
     */
    ApiResponse<Long> createReportDocument(WordEditorDetailsDto wordEditorDetailsDto);

    /**
     * <p>
     * 根据文档id获取文档签名列表
     * </p>
     *
     * @param docId 文档id
     * @return 签名列表
     */
    ApiResponse<List<SignatureDto>> getSignaturesByDocId(Long docId);

    /**
     *<p>
     * 根据docId和sheetNames设置签名可见性
     * </p> 
     */
    ApiResponse<Boolean> setSignaturesVisible(ExcelSignatureVo excelSignatureVo, String sheetNames);

    /**
     * 根据文档ID查询关联的数据集ID列表
     *
     * @param docId 文档ID
     * @return 关联的数据集ID列表
     */
    ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId);

    /**
     *<p>
     * 新增或更新数据与文件的关联信息
     * </p>
     *
     * @param editorDetailsVo 关联信息表单
     * @param bytes 文件字节
     */
    ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetailsVo editorDetailsVo, byte[] bytes);
}
