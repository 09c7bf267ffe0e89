/*
 * Request object for merging several documents and generating one report from a template. It is
 * the argument type of both combineDocAndGenerateReportFromTemplate methods in
 * IDocumentCoreService. The map and list fields start as empty, non-null collections, isSave
 * starts true and isHidePagingSeal starts false, so a caller only sets what differs. Getters hand
 * out the live collections, so callers can fill them in place, while setters swap the whole
 * reference.
 */
package com.garnedor.document.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并文档以及生成报告请求入参
 */
public class CombineDocGenerateReportFromTemplateParam {
    /**生成报告的文档ID*/
    private Long targetDocId;
    /**待合并的文档ID映射*/
    private Map<String, String> mergeDocIds = new HashMap<>();
    /**生成报告的参数*/
    private Map<String, Object> inputParams = new HashMap<>();
    /**是否保存，默认为true*/
    private Boolean isSave = true;
    /**是否隐藏骑缝章，默认为false*/
    private Boolean isHidePagingSeal = false;
    /**隐藏的子文档列表*/
    private List<String> hiddenChildDocNames = new ArrayList<>();
    /**
     * docName and docGroupId have no default and stay null until set, unlike the other fields.
     */
    private String docName;
    private String docGroupId;

    public Long getTargetDocId() {
        return targetDocId;
    }

    public void setTargetDocId(Long targetDocId) {
        this.targetDocId = targetDocId;
    }

    public Map<String, String> getMergeDocIds() {
        return mergeDocIds;
    }

    /**
     * Passing null here replaces the empty default map with null.
     */
    public void setMergeDocIds(Map<String, String> mergeDocIds) {
        this.mergeDocIds = mergeDocIds;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void setInputParams(Map<String, Object> inputParams) {
        this.inputParams = inputParams;
    }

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

    public void setHiddenChildDocNames(List<String> hiddenChildDocNames) {
        this.hiddenChildDocNames = hiddenChildDocNames;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocGroupId() {
        return docGroupId;
    }

    public void setDocGroupId(String docGroupId) {
        this.docGroupId = docGroupId;
    }
}
