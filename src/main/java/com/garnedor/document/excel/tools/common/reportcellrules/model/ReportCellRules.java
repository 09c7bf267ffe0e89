/*
 * Entity for one row of the excel_cell_rules table, mapped by MyBatis-Plus through the TableName,
 * TableId and TableField annotations, each field to an upper-case column. A row ties a business id
 * and a component data source id to two text fields of combined cell ranges. On every save,
 * ReportCellRulesServiceImpl fills id, businessId and createTime, and fills createId and
 * createName when a user was set, so callers only supply dataSourceId and the two cell fields.
 */
package com.garnedor.document.excel.tools.common.reportcellrules.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 储存所有组件的行列规则表，用来合并lockrows和lockcols和mergerows和mergecols的
 * </p>
 */
@Alias("excel.tools.common.reportcellrules.model.ReportCellRules")
@TableName("excel_cell_rules")
public class ReportCellRules implements BaseEntity{

    private static final long serialVersionUID = 1L;

    /**
     * Primary key column ID; any value a caller sets is replaced by an IdWorker-generated id when
     * the rule is saved through saveOrUpdateByBusinessId.
     */
    @TableId("ID")
    private Long id;

    /**
     * 业务id
     */
    @TableField("BUSINESS_ID")
    private String businessId;

    /**
     * 组件dataSourceId
     */
    @TableField("DATA_SOURCE_ID")
    private String dataSourceId;

    /**
     * lockrows和lockcols的合并
     */
    @TableField("MAIN_CELLS")
    private String mainCells;

    /**
     * mergerows和mergecols的合并
     */
    @TableField("MERGE_CELLS")
    private String mergeCells;

    /**
     * 创建人id
     */
    @TableField("CREATE_ID")
    private Long createId;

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


    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    /**
     * Also used as an optional filter by getListByCondition.
     */
    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getMainCells() {
        return mainCells;
    }

    public void setMainCells(String mainCells) {
        this.mainCells = mainCells;
    }

    public String getMergeCells() {
        return mergeCells;
    }

    public void setMergeCells(String mergeCells) {
        this.mergeCells = mergeCells;
    }

    public Long getCreateId() {
        return createId;
    }

    public void setCreateId(Long createId) {
        this.createId = createId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    /**
     * Local date-time with no zone, taken from the server clock at save time.
     */
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Prints all eight fields; text fields are wrapped in single quotes and null values print
        // as null.
        return "ReportCellRules{" +
        "id=" + id +
        ", businessId='" + businessId + '\'' +
        ", dataSourceId='" + dataSourceId + '\'' +
        ", mainCells='" + mainCells + '\'' +
        ", mergeCells='" + mergeCells + '\'' +
        ", createId=" + createId +
        ", createName='" + createName + '\'' +
        ", createTime=" + createTime +
        '}';
    }
}
