/*
 * Request body for merging child documents into a target document and producing a report. The
 * collections start empty and the flags start as isSave true and isHidePagingSeal false, so a
 * request that omits these fields reads defaults rather than null. Each setter replaces the field
 * outright, so a null passed in remains null.
 */
package com.garnedor.document.word.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并文档并生成报告请求
 */
public class CombineDocGenerateReportRequest {

    /**
     * 合并文档的ID列表（key为子文档名称，value为子文档ID）
     */
    private Map<String, String> mergeDocIds = new HashMap<>();

    /**
     * 目标主文档ID
     */
    private Long targetDocId;

    /**
     * 输入参数
     */
    private Map<String, Object> inputParams = new HashMap<>();

    /**
     * 是否保存文档
     */
    private Boolean isSave = true;

    /**
     * 是否隐藏骑缝章
     */
    private Boolean isHidePagingSeal = false;

    /**
     * 需要隐藏的子文档名称列表
     */
    private List<String> hiddenChildDocNames = new ArrayList<>();

    public Map<String, String> getMergeDocIds() {
        return mergeDocIds;
    }

    /**
     * Keys are child document names and values are child IDs as strings, unlike targetDocId, which
     * is a Long.
     */
    public void setMergeDocIds(Map<String, String> mergeDocIds) {
        this.mergeDocIds = mergeDocIds;
    }

    public Long getTargetDocId() {
        return targetDocId;
    }

    public void setTargetDocId(Long targetDocId) {
        this.targetDocId = targetDocId;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }

    /**
     * Returns the Boolean wrapper, which a caller must null-check if the setter was given null.
     */
    public Boolean getIsSave() {
        return isSave;
    }

    public void setIsSave(Boolean isSave) {
        this.isSave = isSave;
    }

    public Boolean getIsHidePagingSeal() {
        return isHidePagingSeal;
    }

    public void setIsHidePagingSeal(Boolean isHidePagingSeal) {
        this.isHidePagingSeal = isHidePagingSeal;
    }

    public List<String> getHiddenChildDocNames() {
        return hiddenChildDocNames;
    }

    /**
     * Names listed here refer to the keys of mergeDocIds.
     */
    public void setHiddenChildDocNames(List<String> hiddenChildDocNames) {
        this.hiddenChildDocNames = hiddenChildDocNames;
    }
}
