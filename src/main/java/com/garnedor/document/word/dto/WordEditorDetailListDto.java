/*
 * Groups a detail id, free-form parameters, data-binding strings, an options string and a list of
 * child entries. It is a list-shaped variant of WordEditorDetailsDto that keeps its children as
 * WordEditorDetailChildListModel items instead of one details object, and it has no bound-field
 * count.
 */
package com.garnedor.document.word.dto;

import java.util.List;
import java.util.Map;

public class WordEditorDetailListDto {

    private Long detailsId;


    /**
     * params is an untyped map, so its values arrive as whatever the caller put in; the reference
     * is stored and returned as is.
     */
    private Map<String, Object> params;

    private String databindDetails;

    private String wordDataSet;

    private String interFaceName;

    private String detailOptions;
    /**
     * Each child is a WordEditorDetailChildListModel, held in the order the list was given.
     */
    private List<WordEditorDetailChildListModel> wordEditorDetails;

    public List<WordEditorDetailChildListModel> getWordEditorDetails() {
        return wordEditorDetails;
    }

    public void setWordEditorDetails(List<WordEditorDetailChildListModel> wordEditorDetails) {
        this.wordEditorDetails = wordEditorDetails;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }

    public String getInterFaceName() {
        return interFaceName;
    }

    public void setInterFaceName(String interFaceName) {
        this.interFaceName = interFaceName;
    }

    public String getWordDataSet() {
        return wordDataSet;
    }

    public void setWordDataSet(String wordDataSet) {
        this.wordDataSet = wordDataSet;
    }

    public String getDatabindDetails() {
        return databindDetails;
    }

    public void setDatabindDetails(String databindDetails) {
        this.databindDetails = databindDetails;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Long getDetailsId() {
        return detailsId;
    }

    public void setDetailsId(Long detailsId) {
        this.detailsId = detailsId;
    }

}
