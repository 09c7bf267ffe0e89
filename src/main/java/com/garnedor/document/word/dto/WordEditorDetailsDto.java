/*
 * Holds one document's detail data, with the details as a typed WordEditorDetails model rather
 * than the raw JSONObject kept by WordEditorDetailsNewDto, from which it can be built.
 */
package com.garnedor.document.word.dto;

import com.garnedor.document.word.model.WordEditorDetails;

import java.util.Map;

public class WordEditorDetailsDto {

    private Long detailsId;

    private WordEditorDetails wordEditorDetails;

    private Map<String, Object> params;

    private String databindDetails;

    private String wordDataSet;

    private String interFaceName;
    /**
     * 数据绑定控件数量
     */
    private int databindFieldNum;
    /**
     * The no-argument constructor leaves every reference null and databindFieldNum at 0, for
     * callers that fill fields through setters.
     */
    public WordEditorDetailsDto() {
    }

    /**
     * Copies six fields from the source but not its JSONObject details, so getWordEditorDetails
     * returns null until it is set. params is the same map instance as the source's, so changes
     * through either object show in both. A null source throws NullPointerException on the first
     * getter.
     */
    public WordEditorDetailsDto(WordEditorDetailsNewDto wordEditorDetailsNewDto) {
        this.detailsId = wordEditorDetailsNewDto.getDetailsId();
        this.params = wordEditorDetailsNewDto.getParams();
        this.databindDetails = wordEditorDetailsNewDto.getDatabindDetails();
        this.wordDataSet = wordEditorDetailsNewDto.getWordDataSet();
        this.databindFieldNum = wordEditorDetailsNewDto.getDatabindFieldNum();
        this.interFaceName = wordEditorDetailsNewDto.getInterFaceName();
    }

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

    public WordEditorDetails getWordEditorDetails() {
        return wordEditorDetails;
    }

    public void setWordEditorDetails(WordEditorDetails wordEditorDetails) {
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

    public int getDatabindFieldNum() {
        return databindFieldNum;
    }

    public void setDatabindFieldNum(int databindFieldNum) {
        this.databindFieldNum = databindFieldNum;
    }
}
