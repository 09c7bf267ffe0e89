/*
 * Mutable bean describing one cell: its value, formula and display text, font and alignment
 * settings, merge and comment references, and a nested ct holder for type and inline runs. The
 * no-argument constructor leaves ct null, while StringCellStrategy reads getCt() without a check,
 * so ct must be assigned before such a strategy runs.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.cell;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.garnedor.document.excel.tools.core.common.utils.deserializer.FontDeserializer;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

public class CellDataValue implements BaseEntity {
    /**
     * 单元格类型
     */
    private CellDataCt ct;
    /**
     * 单元格背景颜色
     */
    private String bg;
    /**
     * 单元格字体
     */
    @JsonDeserialize(using = FontDeserializer.class)
    private Integer ff;
    /**
     * 字体颜色
     */
    private String fc;
    /**
     * 是否加粗
     */
    private Integer bl;
    /**
     * 是否斜体
     */
    private Integer it;
    /**
     * 字体大小
     */
    private int fs;
    /**
     * 是否有中划线
     */
    private Integer cl;
    /**
     * 是否有下划线
     */
    private int un;
    private String vt;
    /**
     * 水平位置
     */
    private String ht;
    /**
     * 合并单元格时，该值为合并参照单元格
     */
    private CellDataMc mc;
    /**
     * 垂直位置
     */
    private int tr;
    /**
     * 文本旋转角度
     */
    private int rt;
    /**
     * 文本是否自动换行
     */
    private String tb;
    /**
     * 单元格内文本除公式之外的值
     */
    private String v;
    /**
     * 单元格内文本
     */
    private String m;
    /**
     * 单元格内公式
     */
    private String f;
    /**
     * 单元格批注
     */
    private CellComment ps;
    /**
     * 单元格唯一键
     */
    private String cgid;

    public CellDataValue() {
    }

    public CellDataValue(String v) {
        this.v = v;
    }

    /**
     * String.valueOf turns the number into text, so new CellDataValue(5) stores "5"; a null
     * Integer becomes the four-character string "null".
     */
    public CellDataValue(Integer v) {
        this.v = String.valueOf(v);
    }

    /**
     * Returns the held instance itself, so callers such as StringCellStrategy change it in place.
     */
    public CellDataCt getCt() {
        return ct;
    }

    public void setCt(CellDataCt ct) {
        this.ct = ct;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    /**
     * During Jackson deserialization ff is read through FontDeserializer instead of plain Integer
     * binding; this getter returns whatever that produced, or null when unset.
     */
    public Integer getFf() {
        return ff;
    }

    public void setFf(Integer ff) {
        this.ff = ff;
    }

    public String getFc() {
        return fc;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public Integer getBl() {
        return bl;
    }

    public void setBl(Integer bl) {
        this.bl = bl;
    }

    public Integer getIt() {
        return it;
    }

    public void setIt(Integer it) {
        this.it = it;
    }

    /**
     * fs, un, tr and rt are primitive ints, so they default to 0 and are never null, whereas ff,
     * bl, it and cl are Integers and stay null when unset.
     */
    public int getFs() {
        return fs;
    }

    public void setFs(int fs) {
        this.fs = fs;
    }

    public Integer getCl() {
        return cl;
    }

    public void setCl(Integer cl) {
        this.cl = cl;
    }

    public int getUn() {
        return un;
    }

    public void setUn(int un) {
        this.un = un;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getHt() {
        return ht;
    }

    public void setHt(String ht) {
        this.ht = ht;
    }

    public CellDataMc getMc() {
        return mc;
    }

    public void setMc(CellDataMc mc) {
        this.mc = mc;
    }

    public int getTr() {
        return tr;
    }

    public void setTr(int tr) {
        this.tr = tr;
    }

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public String getTb() {
        return tb;
    }

    public void setTb(String tb) {
        this.tb = tb;
    }

    /**
     * v holds the text only for plain single-line strings; StringCellStrategy leaves it unset when
     * it writes inline runs.
     */
    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public CellComment getPs() {
        return ps;
    }

    public void setPs(CellComment ps) {
        this.ps = ps;
    }

    public String getCgid() {
        return cgid;
    }

    public void setCgid(String cgid) {
        this.cgid = cgid;
    }


}
