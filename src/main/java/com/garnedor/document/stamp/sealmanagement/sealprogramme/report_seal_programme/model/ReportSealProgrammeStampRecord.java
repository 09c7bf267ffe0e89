/*
 * Maps one row of REPORT_SEAL_STAMP_RECORD to a MyBatis-Plus entity, with each field bound to its
 * column by name. A row points to its programme through sealProgrammeId and to a seal through
 * sealId. Which pages get stamped is kept as plain strings, with no parsing at this layer.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import lombok.Getter;
import lombok.Setter;

import org.apache.ibatis.type.Alias;

/**
 * The Alias string lets MyBatis mapper XML refer to this class by that name instead of its
 * qualified class name. TableName ties the entity to the REPORT_SEAL_STAMP_RECORD table.
 */
@Getter
@Setter
@TableName("REPORT_SEAL_STAMP_RECORD")
@Alias("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeStampRecord")
public class ReportSealProgrammeStampRecord implements BaseEntity {


    /**
     * id
     */
    @TableId("ID")
    private Long id;

    /**
     * 盖章方案
     */
    @TableField("SEAL_PROGRAMME_ID")
    private Long sealProgrammeId;

    /**
     * 印章id
     */
    @TableField("SEAL_ID")
    private Long sealId;

    /**
     * 盖章X坐标
     */
    @TableField("SEAL_POS_X")
    private Double sealPosX;

    /**
     * 盖章Y坐标
     */
    @TableField("SEAL_POS_Y")
    private Double sealPosY;

    /**
     * 每页都盖章
     */
    @TableField("SEAL_IS_PER_PAGE")
    private String sealIsPerPage;

    /**
     * 指定盖章的页码,逗号隔开
     */
    @TableField("SEAL_PAGE_NUM")
    private String sealPageNum;

    /**
     * 指定跳过盖章的页码,逗号隔开
     */
    @TableField("SEAL_SKIP_PAGE_NUM")
    private String sealSkipPageNum;
}
