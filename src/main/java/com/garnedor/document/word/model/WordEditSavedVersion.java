/*
 * MyBatis-Plus entity for WORD_EDIT_SAVED_VERSION, holding a named version of a document. Beside
 * the content and options it stores the data-binding details, data set, interface name and
 * bound-field count. Most fields are nullable Strings or Longs. The bound-field count is a
 * primitive int.
 */
package com.garnedor.document.word.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

import io.swagger.annotations.ApiModelProperty;

/**
 * 编辑保存版本实体类
 *
 */
@TableName("WORD_EDIT_SAVED_VERSION")
public class WordEditSavedVersion extends HussarDelflagEntity {

    /**
     * 主键
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "ID", type = IdType.ASSIGN_ID)
    private Long id;

    /**
     * 文档id
     */
    @TableField("DOC_ID")
    private Long docId;

    /**
     * 历史版本名
     */
    @TableField("VERSION_NAME")
    private String historyName;


    /**
     * 内容
     */
    @TableField("DETAIL_CONTENT")
    private String detailContent;
    /**
     * 选项
     */
    @TableField("DETAIL_OPTIONS")
    private String detailOptions;

    /**
     * 绑定详细
     */
    @TableField("DATA_BIND_DETAILS")
    private String dataBindDetails;

    /**
     * 数据集
     */
    @TableField("WORD_DATA_SET")
    private String wordDataSet;

    /**
     * 接口名称
     */
    @TableField("INTERFACE_NAME")
    private String interFaceName;

    /**
     * 绑定字段数量
     */
    @TableField("DATA_BIND_FIELD_NUM")
    private int databindFieldNum;

    /**
     * A primitive int, so it starts at 0 and is never null, unlike every other field here; a
     * caller cannot tell "not set" from zero.
     */
    public int getDatabindFieldNum() {
        return databindFieldNum;
    }

    public void setDatabindFieldNum(int databindFieldNum) {
        this.databindFieldNum = databindFieldNum;
    }

    public String getDataBindDetails() {
        return dataBindDetails;
    }

    /**
     * Persisted in column DATA_BIND_DETAILS as a single String; this class does not parse it.
     */
    public void setDataBindDetails(String dataBindDetails) {
        this.dataBindDetails = dataBindDetails;
    }

    public String getWordDataSet() {
        return wordDataSet;
    }

    public void setWordDataSet(String wordDataSet) {
        this.wordDataSet = wordDataSet;
    }

    /**
     * Maps to column INTERFACE_NAME; the Java property is spelled interFaceName, so reflective or
     * JSON access must use that spelling.
     */
    public String getInterFaceName() {
        return interFaceName;
    }

    public void setInterFaceName(String interFaceName) {
        this.interFaceName = interFaceName;
    }

    /**
     * Null until insert, when MyBatis-Plus assigns it through ASSIGN_ID.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public void setDetailContent(String detailContent) {
        this.detailContent = detailContent;
    }

    public String getDetailOptions() {
        return detailOptions;
    }

    public void setDetailOptions(String detailOptions) {
        this.detailOptions = detailOptions;
    }

    /**
     * Backed by column VERSION_NAME rather than HISTORY_NAME, so query conditions written with
     * column names must use VERSION_NAME.
     */
    public String getHistoryName() {
        return historyName;
    }

    public void setHistoryName(String historyName) {
        this.historyName = historyName;
    }
}
