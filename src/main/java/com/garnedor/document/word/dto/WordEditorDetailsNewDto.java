/*
 * Holds one document's detail data with the details as a fastjson JSONObject instead of a typed
 * model, plus the detail id, parameters, data-binding strings and bound-field count.
 * WordEditorDetailsDto's copy constructor reads every field here except that JSONObject.
 */
package com.garnedor.document.word.dto;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class WordEditorDetailsNewDto {

    private Long detailsId;

    /**
     * Kept untyped so any JSON object shape is accepted; turning it into WordEditorDetails is left
     * outside this class.
     */
    private JSONObject wordEditorDetails;

    private Map<String, Object> params;

    private String databindDetails;

    private String wordDataSet;

    private String interFaceName;
    /**
     * 数据绑定控件数量
     */
    private int databindFieldNum;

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

    public JSONObject getWordEditorDetails() {
        return wordEditorDetails;
    }

    public void setWordEditorDetails(JSONObject wordEditorDetails) {
        this.wordEditorDetails = wordEditorDetails;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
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

    /**
     * Defaults to 0 when never set, and that 0 is what the copy into WordEditorDetailsDto carries
     * over.
     */
    public int getDatabindFieldNum() {
        return databindFieldNum;
    }

    public void setDatabindFieldNum(int databindFieldNum) {
        this.databindFieldNum = databindFieldNum;
    }
}
