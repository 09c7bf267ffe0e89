/*
 * Request object for merging documents into one report, used by combineDocAndGenerateReport in
 * IDocumentCoreService. It carries the same fields and defaults as
 * CombineDocGenerateReportFromTemplateParam, without docName and docGroupId: empty non-null
 * collections, isSave true and isHidePagingSeal false.
 */
package com.garnedor.document.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合并文档以及生成报告请求入参
 */
public class CombineDocGenerateReportParam {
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

    public Long getTargetDocId() {
        return targetDocId;
    }

    public void setTargetDocId(Long targetDocId) {
        this.targetDocId = targetDocId;
    }

    /**
     * Returns the live map, so entries added through it go straight into the request.
     */
    public Map<String, String> getMergeDocIds() {
        return mergeDocIds;
    }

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

    public void setIsHidePagingSeal(Boolean isHidePagingSeal) {
        this.isHidePagingSeal = isHidePagingSeal;
    }

    public Boolean getIsHidePagingSeal() {
        return isHidePagingSeal;
    }

    /**
     * Writes the same isSave field as setIsSave, so whichever of the two is called last wins.
     */
    public void setSave(Boolean save) {
        isSave = save;
    }

    public List<String> getHiddenChildDocNames() {
        return hiddenChildDocNames;
    }

    public void setHiddenChildDocNames(List<String> hiddenChildDocNames) {
        this.hiddenChildDocNames = hiddenChildDocNames;
    }

    /**
     * Static and stateless: it returns its argument unchanged and reads no field.
     */
    public static String import_(String s) {
        return s;
    }
}
