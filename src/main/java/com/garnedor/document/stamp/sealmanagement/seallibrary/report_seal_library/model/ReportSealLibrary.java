/*
 * Maps one row of REPORT_SEAL_LIBRARY to a MyBatis-Plus entity. Each @TableField names the column
 * its field is read from and written to, and Lombok generates the getters, setters and toString.
 * The @Alias lets MyBatis XML refer to the class by that short name. On insert, createTime and
 * delFlag are marked for fill, so a MyBatis-Plus meta-object handler sets them when the caller
 * leaves them out. Because delFlag carries @TableLogic, queries through this entity add a DEL_FLAG
 * = '0' condition, and its delete methods become an update that writes '1'.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;

import org.apache.ibatis.type.Alias;

/**
 * One seal of the library. Sizes and positions are in pixels when their unit type is 0, else in
 * centimetres. Seal type "2" is the cross-page seal. Rows are deleted by flag (DEL_FLAG "1").
 */
@Getter
@Setter
@ToString
@TableName("REPORT_SEAL_LIBRARY")
@Alias("edreport.sealmanagement.seallibrary.report_seal_library.ReportSealLibrary")
public class ReportSealLibrary implements BaseEntity {

    /**
     * id
     */
    @TableId("ID")
    private Long id;

    /**
     * 印章名称
     */
    @TableField("SEAL_NAME")
    private String sealName;

    /**
     * 印章类型
     */
    @TableField("SEAL_TYPE")
    private String sealType;

    /**
     * 印章图片路径
     */
    @TableField("SEAL_PATH")
    private String sealPath;

    /**
     * 高度
     */
    @TableField("SIZE_HEIGHT")
    private Double sizeHeight;

    /**
     * 宽度
     */
    @TableField("SIZE_WIDTH")
    private Double sizeWidth;

    /**
     * X坐标
     */
    @TableField("POSITION_X")
    private Double positionX;

    /**
     * Y坐标
     */
    @TableField("POSITION_Y")
    private Double positionY;

    /**
     * 高度单位类型
     */
    @TableField("SIZE_HEIGHT_UNIT_TYPE")
    private Integer sizeHeightUnitType;

    /**
     * 宽度单位类型
     */
    @TableField("SIZE_WIDTH_UNIT_TYPE")
    private Integer sizeWidthUnitType;

    /**
     * X坐标单位类型
     */
    @TableField("POSITION_X_UNIT_TYPE")
    private Integer positionXUnitType;

    /**
     * Y坐标单位类型
     */
    @TableField("POSITION_Y_UNIT_TYPE")
    private Integer positionYUnitType;

    /**
     * 扩展字段1-5
     */
    @TableField("PARAM1")
    private String param1;

    /**
     * PARAM2 to PARAM5 are the rest of the extension columns. They have no fill or strategy of
     * their own, so they follow the global field strategy on insert and update.
     */
    @TableField("PARAM2")
    private String param2;

    /**
     * Stored as text, so any number or date put here must be converted by whoever reads it.
     */
    @TableField("PARAM3")
    private String param3;

    @TableField("PARAM4")
    private String param4;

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
    @TableField(value = "CREATE_TIME", fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    /**
     * 删除标识
     */
    @TableLogic(value = "0", delval = "1")
    @TableField(value = "DEL_FLAG", fill = FieldFill.INSERT)
    private String delFlag;
}
