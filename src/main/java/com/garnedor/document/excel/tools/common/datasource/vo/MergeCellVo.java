/*
 * Links one report data source to its cell merge rule and to the montage key that identifies its
 * batch query result. The static lookups scan a list of these vos in order: one turns a montage
 * key back into a source name, and the other turns a source name into its merge rule.
 */
package com.garnedor.document.excel.tools.common.datasource.vo;

import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 功能描述： 返回的合并单元格实体类数据
 */

public class MergeCellVo {

    /**
     * 数据源ID
     */
    private String dataSourceId;

    /**
     * 单元格合并规则
     */
    private ReportCellRules cellRules;

    /**
     * 数据源名称
     */
    private String dataSourceName;

    /**
     * 拼接数据用于解析，数据类型 ：SQL类(SQL:名称:id),非SQL类（接口地址:类型:名称:id）
     */
    private String montageName;

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public ReportCellRules getCellRules() {
        return cellRules;
    }

    public void setCellRules(ReportCellRules cellRules) {
        this.cellRules = cellRules;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getMontageName() {
        return montageName;
    }

    public void setMontageName(String montageName) {
        this.montageName = montageName;
    }

    /**
     * montageName stays null here and is set only for SQL and REST sources, so other sources never
     * match a montage lookup.
     */
    public MergeCellVo(String dataSourceId,String dataSourceName,ReportCellRules cellRules){
        this.dataSourceId = dataSourceId;
        this.dataSourceName = dataSourceName;
        this.cellRules = cellRules;
    }

    /**
     * Returns the name of the first vo whose montage key equals the given one, or an empty string
     * when the list is empty or nothing matches.
     */
    public static String getDataSourceNameByMontage(List<MergeCellVo> list, String montageName){
        String name = "";
        if(CollectionUtils.isEmpty(list)){
            return "";
        }
        for(MergeCellVo vo : list){
            // 单组件等类型的数据源没有拼接名称
            if(vo.getMontageName() != null && vo.getMontageName().equals(montageName)){
                return vo.getDataSourceName();
            }
        }

        return name;
    }

    /**
     * Returns the merge rule of the first vo with an equal name, or null. Every vo scanned before
     * a match must have a non-null name, since equals is called on it.
     */
    public static ReportCellRules getCellRulesByDataSourceName(List<MergeCellVo> list, String dataSourceName){
        if(CollectionUtils.isEmpty(list)){
            return null;
        }
        for(MergeCellVo vo : list){
            if(vo.getDataSourceName().equals(dataSourceName)){
                return vo.getCellRules();
            }
        }
        return null;
    }

}
