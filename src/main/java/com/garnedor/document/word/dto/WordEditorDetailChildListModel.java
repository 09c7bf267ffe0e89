/*
 * Holds one child entry of WordEditorDetailListDto as three string properties with no validation,
 * all null until set.
 */
package com.garnedor.document.word.dto;

public class WordEditorDetailChildListModel {

    private String detailContent;

    private String modelName;

    private String checkedTitleIds;

    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * The checked title ids are held as one string, not a list; splitting them is left to whoever
     * reads it.
     */
    public String getCheckedTitleIds() {
        return checkedTitleIds;
    }

    public void setCheckedTitleIds(String checkedTitleIds) {
        this.checkedTitleIds = checkedTitleIds;
    }

}
