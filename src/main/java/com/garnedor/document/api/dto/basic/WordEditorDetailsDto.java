/*
 * Serializable carrier used as the body of createReportDocument: it wraps a WordEditorDetailsVo
 * together with a free-form parameter map, data binding strings, an interface name and a field
 * count. The getters and setters only read and assign fields, with no validation or copying, so
 * the map and nested object are shared by reference with whoever set them.
 */
package com.garnedor.document.api.dto.basic;

import java.io.Serializable;
import java.util.Map;

public class WordEditorDetailsDto implements Serializable {

    /**
     * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long detailsId;
    private WordEditorDetailsVo wordEditorDetails;
    /**
     * Stored as given, so later changes to the caller's map are visible through getParams.
     */
    private Map<String, Object> params;
    private String databindDetails;
    private String wordDataSet;
    private String interFaceName;
    /**
     * A primitive int, so it reads 0 when never set, while the other fields read null.
     */
    private int databindFieldNum;

    public Long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(Long detailsId) {
        this.detailsId = detailsId;
    }

    public WordEditorDetailsVo getWordEditorDetails() {
        return wordEditorDetails;
    }

    public void setWordEditorDetails(WordEditorDetailsVo wordEditorDetails) {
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
}
