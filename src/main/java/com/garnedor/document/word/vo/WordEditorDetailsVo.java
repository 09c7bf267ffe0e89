/*
 * Bundles a details id, a WordEditorDetails object, a map of extension values and three strings
 * for bind details, a data set and an interface name. It has no logic: every accessor reads or
 * replaces a field directly, with no validation or copying.
 */
package com.garnedor.document.word.vo;

import com.garnedor.document.word.model.WordEditorDetails;

import java.util.Map;

/**
 * WORD明细表
 *
 */
public class WordEditorDetailsVo {

    /**
     * ID
     */

    private Long detailsId;


    /**
     * The setter stores the given reference, so later changes to that object are seen through this
     * one.
     */
    private WordEditorDetails wordEditorDetail;

    /**
     * 扩展结果
     */
    private Map<String, Object> extendResult;

    /**
     * 绑定明细
     */
    private String databindDetails;

    /**
     * WORD文档内数据集
     */
    private String wordDataSet;

    /**
     * 内容多模板 数据迁移 接口名
     */
    private String interFaceName;

    public String getInterFaceName() {
        return interFaceName;
    }

    public void setInterFaceName(String interFaceName) {
        this.interFaceName = interFaceName;
    }

    public Long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(Long detailsId) {
        this.detailsId = detailsId;
    }

    public WordEditorDetails getWordEditorDetail() {
        return wordEditorDetail;
    }

    public void setWordEditorDetail(WordEditorDetails wordEditorDetail) {
        this.wordEditorDetail = wordEditorDetail;
    }

    /**
     * Returns the same map that is held here, so callers that change it also change this object's
     * contents.
     */
    public Map<String, Object> getExtendResult() {
        return extendResult;
    }

    public void setExtendResult(Map<String, Object> extendResult) {
        this.extendResult = extendResult;
    }

    public String getDatabindDetails() {
        return databindDetails;
    }

    public void setDatabindDetails(String databindDetails) {
        this.databindDetails = databindDetails;
    }

    public String getWordDataSet() {
        return wordDataSet;
    }

    public void setWordDataSet(String wordDataSet) {
        this.wordDataSet = wordDataSet;
    }
}
