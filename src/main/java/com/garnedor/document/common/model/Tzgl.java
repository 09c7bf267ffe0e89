/*
 * MyBatis-Plus entity for table WORD_STAMP_MANAGEMENT, where each row describes one seal image:
 * its name and type, its height and width, a default x and y position, and the path of the
 * picture. Fields map to columns through @TableField and the key through @TableId, while
 * @ApiModelProperty labels each field for Swagger model docs. All numeric values are boxed Double,
 * so any of them may be null.
 */
package com.garnedor.document.common.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * Registers the MyBatis type alias tzgl.tzgl.Tzgl, which mapper XML can use in place of the full
 * class name.
 */
@Alias("tzgl.tzgl.Tzgl")
@TableName("WORD_STAMP_MANAGEMENT")
public class Tzgl implements BaseEntity {
    /**
     * Fixed serialization version id; changing it stops instances serialized under the old value
     * from being read back.
     */
    private static final long serialVersionUID = 1L;

    /**业务主键*/
    @ApiModelProperty(value="业务主键")
    @TableId("BUSINESS_ID")
    private Long businessId;

    /**图章名称*/
    @ApiModelProperty(value="图章名称")
    @TableField("SEAL_NAME")
    private String sealName;

    /**图章类型*/
    @ApiModelProperty(value="图章类型")
    @TableField("SEAL_TYPE")
    private String sealType;

    /**图章高度*/
    @ApiModelProperty(value="图章高度")
    @TableField("SIZE_HEIGHT")
    private Double sizeHeight;

    /**图章宽度*/
    @ApiModelProperty(value="图章宽度")
    @TableField("SIZE_WIDTH")
    private Double sizeWidth;

    /**默认x坐标*/
    @ApiModelProperty(value="默认x坐标")
    @TableField("POSITION_X")
    private Double positionX;

    /**默认y坐标*/
    @ApiModelProperty(value="默认y坐标")
    @TableField("POSITION_Y")
    private Double positionY;

    /**图片路径*/
    @ApiModelProperty(value="图片路径")
    @TableField("SEAL_PATH")
    private String sealPath;

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }

    public Double getSizeHeight() {
        return sizeHeight;
    }

    public void setSizeHeight(Double sizeHeight) {
        this.sizeHeight = sizeHeight;
    }

    public Double getSizeWidth() {
        return sizeWidth;
    }

    public void setSizeWidth(Double sizeWidth) {
        this.sizeWidth = sizeWidth;
    }

    public Double getPositionX() {
        return positionX;
    }

    public void setPositionX(Double positionX) {
        this.positionX = positionX;
    }

    public Double getPositionY() {
        return positionY;
    }

    public void setPositionY(Double positionY) {
        this.positionY = positionY;
    }

    public String getSealPath() {
        return sealPath;
    }

    public void setSealPath(String sealPath) {
        this.sealPath = sealPath;
    }

    @Override
    public String toString() {
        // Concatenates every field into a tzgl{...} string, and null fields print as null, so a
        // row with no path ends with sealPath=null}.
        return "tzgl{" +
                "businessId=" + businessId +
                ", sealName=" + sealName +
                ", sealType=" + sealType +
                ", sizeHeight=" + sizeHeight +
                ", sizeWidth=" + sizeWidth +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                ", sealPath=" + sealPath +
                "}";
    }
}
