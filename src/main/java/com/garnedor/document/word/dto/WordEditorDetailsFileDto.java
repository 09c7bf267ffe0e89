/*
 * Holds the same detail id, parameters, data-binding strings and bound-field count as
 * WordEditorDetailsDto, but carries an options string in place of any details object, as plain
 * properties with no validation.
 */
package com.garnedor.document.word.dto;

import java.util.Map;

public class WordEditorDetailsFileDto {

    private Long detailsId;

    private Map<String, Object> params;

    private String databindDetails;

    private String wordDataSet;

    private String interFaceName;

    /**
     * Primitive int, so it reads 0 when the caller never sets it.
     */
    private int databindFieldNum;

    /**
     * Kept as an opaque string; nothing here parses it.
     */
    private String detailOptions;

    public Long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(Long detailsId) {
        this.detailsId = detailsId;
    }

    /**
     * Returns the stored map itself, not a copy, so callers that change it change this object's
     * state.
     */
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

    public String getInterFaceName() {
        return interFaceName;
    }

    public void setInterFaceName(String interFaceName) {
        this.interFaceName = interFaceName;
    }

    public int getDatabindFieldNum() {
        return databindFieldNum;
    }

    public void setDatabindFieldNum(int databindFieldNum) {
        this.databindFieldNum = databindFieldNum;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }
}
