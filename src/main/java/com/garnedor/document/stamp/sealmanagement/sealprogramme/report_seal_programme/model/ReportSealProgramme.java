/*
 * Maps REPORT_SEAL_PROGRAMME through MyBatis-Plus, with Lombok generating the accessors. Most
 * columns follow the global field strategy on update. crossSealPosY is marked IGNORED, so every
 * update by entity writes it even when it is null; setting it to null and then updating is how a
 * stored Y position gets removed. The creator and updater columns carry no FieldFill marker,
 * unlike the seal library entity, so no insert or update fill is requested for them, and no
 * @TableLogic is declared on this class.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

import org.apache.ibatis.type.Alias;

/**
 * A seal programme: the page settings, the PDF it was laid out on and its cross-page seal. Its
 * stamp records (REPORT_SEAL_STAMP_RECORD) point to it by SEAL_PROGRAMME_ID.
 */
@Getter
@Setter
@ToString
@TableName("REPORT_SEAL_PROGRAMME")
@Alias("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgramme")
public class ReportSealProgramme implements BaseEntity {

    /**
     * id
     */
    @TableId("ID")
    private Long id;

    /**
     * 方案名称
     */
    @TableField("PROGRAMME_NAME")
    private String programmeName;

    /**
     * 方案编号
     */
    @TableField("PROGRAMME_NO")
    private String programmeNo;

    /**
     * 纸张规格
     */
    @TableField("PAGE_SIZE")
    private String pageSize;

    /**
     * 纸张方向
     */
    @TableField("PAGE_ORIENTATION")
    private String pageOrientation;

    /**
     * PDF文件id
     */
    @TableField("PDF_ID")
    private String pdfId;

    /**
     * PDF文件名称
     */
    @TableField("PDF_NAME")
    private String pdfName;

    /**
     * PDF文件路径
     */
    @TableField("PDF_PATH")
    private String pdfPath;

    /**
     * 是否盖骑缝章 "1" 是 "0" 否
     */
    @TableField("IS_CROSS_SEAL")
    private String isCrossSeal;

    /**
     * 骑缝章id
     */
    @TableField("CROSS_SEAL_ID")
    private Long crossSealId;

    /**
     * 骑缝章Y坐标，不盖骑缝章时清空
     */
    @TableField(value = "CROSS_SEAL_POS_Y", updateStrategy = FieldStrategy.IGNORED)
    private Double crossSealPosY;

    /**
     * 扩展字段1-5
     */
    @TableField("PARAM1")
    private String param1;

    /**
     * PARAM2 to PARAM5 complete the string extension columns. Unlike CROSS_SEAL_POS_Y they keep
     * the global update strategy, so under the usual not-null default a null here does not clear
     * the column.
     */
    @TableField("PARAM2")
    private String param2;

    @TableField("PARAM3")
    private String param3;

    @TableField("PARAM4")
    private String param4;

    /**
     * Last of the extension columns; ReportSealProgrammeInfo copies all five.
     */
    @TableField("PARAM5")
    private String param5;

    /**
     * 创建人id
     */
    @TableField("CREATE_ID")
    private String createId;

    /**
     * 创建人名称
     */
    @TableField("CREATE_NAME")
    private String createName;

    /**
     * 创建时间
     */
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    /**
     * 修改人id
     */
    @TableField("UPDATE_ID")
    private String updateId;

    /**
     * 修改人名称
     */
    @TableField("UPDATE_NAME")
    private String updateName;

    /**
     * 修改时间
     */
    @TableField("UPDATE_TIME")
    private LocalDateTime updateTime;
}
