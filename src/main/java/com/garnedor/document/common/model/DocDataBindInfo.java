/*
 * MyBatis-Plus entity mapped to table WORD_DATA_BIND_INFO; each row holds one data binding for a
 * document and inherits from HussarDelflagEntity. Each field is tied to its column by its
 * annotation, so renaming a Java field leaves the mapping intact, but changing an annotation value
 * points the field at a different column. The binding details, returned data fields and interface
 * name are kept as plain strings. DocumentDataBindService saves and reads these rows.
 */
package com.garnedor.document.common.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;

/**
 * 文档数据绑定信息,表名:WORD_DATA_BIND_INFO
 */
@TableName("WORD_DATA_BIND_INFO")
public class DocDataBindInfo extends HussarDelflagEntity {

    /**
     * ASSIGN_ID lets MyBatis-Plus generate the key on insert when dataBindId is null, so callers
     * need not set it.
     */
    @TableId(value = "DATA_BIND_ID", type = IdType.ASSIGN_ID)
    private Long dataBindId;

    @TableField(value = "DOC_ID")
    private Long docId;

    /**
     * 数据绑定详情
     */
    @TableField(value = "DATA_BIND_DETAILS")
    private String dataBindDetails;

    /**
     * 报告接口返回的数据字段
     */
    @TableField(value = "WORD_DATA_SET")
    private String wordDataSet;

    /**
     * 接口名称
     */
    @TableField(value = "INTERFACE_NAME")
    private String interFaceName;

    /**
     * 数据绑定字段数量
     */
    @TableField(value = "DATA_BIND_FIELD_NUM")
    private int databindFieldNum;

    /**
     * 获取接口名称
     */
    public String getInterFaceName() {
        return interFaceName;
    }

    /**
     * 设置接口名称
     */
    public void setInterFaceName(String interFaceName) {
        this.interFaceName = interFaceName;
    }

    public Long getDataBindId() {
        return dataBindId;
    }

    public void setDataBindId(Long dataBindId) {
        this.dataBindId = dataBindId;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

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

    /**
     * Primitive int, so an unset count reads as 0 rather than null.
     */
    public int getDatabindFieldNum() {
        return databindFieldNum;
    }

    public void setDatabindFieldNum(int databindFieldNum) {
        this.databindFieldNum = databindFieldNum;
    }
}
