/*
 * Holds the data for one saved version of a document body as plain getter and setter properties
 * with no validation. Every String may be null, while docId and databindFieldNum default to 0
 * because they are primitives.
 */
package com.garnedor.document.word.dto;

public class WordEditSavedVersionDto {
    /**
     * 保存的正文内容
     */
    private String versionContent;

    /**
     * 正文options内容
     */
    private String versionOptions;

    /**
     * 保存的标题
     */
    private String versionName;

    /**
     * 保存正文/附件的文档id
     */
    private long docId;

    /**
     * 保存数据绑定的信息
     */
    private String dataBindDetails;

    /**
     * 保存系统数据集的信息
     */
    private String wordDataSet;
    /**
     * 接口名
     */
    private String interfaceName;
    /**
     * 数据绑定控件数量
     */
    private int databindFieldNum;

    /**
     * Being an int, it reads 0 when never set, which cannot be told apart from a document with no
     * bound fields.
     */
    public int getDatabindFieldNum() {
        return databindFieldNum;
    }

    public void setDatabindFieldNum(int databindFieldNum) {
        this.databindFieldNum = databindFieldNum;
    }

    /**
     * The data-binding details and the data set are kept as raw strings; nothing here parses or
     * checks their format.
     */
    public String getDataBindDetails() {
        return dataBindDetails;
    }

    public void setDataBindDetails(String dataBindDetails) {
        this.dataBindDetails = dataBindDetails;
    }

    public String getWordDataSet() {
        return wordDataSet;
    }

    public void setWordDataSet(String wordDataSet) {
        this.wordDataSet = wordDataSet;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public String getVersionOptions() {
        return versionOptions;
    }

    public void setVersionOptions(String versionOptions) {
        this.versionOptions = versionOptions;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * docId is a primitive long, so an unset id reads as 0 rather than null, unlike the Long ids
     * used by the detail DTOs.
     */
    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }
}
