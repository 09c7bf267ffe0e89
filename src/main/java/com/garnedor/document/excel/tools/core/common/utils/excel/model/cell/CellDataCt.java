/*
 * Holds the t, fa and s values of a cell's ct object; StringCellStrategy sets fa to General and
 * then either sets t to s with the text kept in the value, or sets t to inlineStr with runs in s.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.cell;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.List;

/**
 * excelSheet-cellData-v-ct属性
 *
 */
public class CellDataCt implements BaseEntity {

    /**
     * inlineStr为文本，n为数字，d为日期
     */
    private String t;
    private String fa;
    /**
     * 文本格式
     */
    private List<CellInlineText> s;

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getFa() {
        return fa;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public List<CellInlineText> getS() {
        return s;
    }

    public void setS(List<CellInlineText> s) {
        this.s = s;
    }
}
