/*
 * Bundles the arguments for extracting fill items from one template row: the adjacent row contents
 * r1, whether the row is used in a list, words to ignore, the record pointer rIdx into nd, the
 * row's offset in the sheet, the start and end columns sc and ec, and the enclosing
 * DataBinderContext. keepExp and model are stored here as fields separate from those inside opt,
 * and nothing keeps the two copies in step.
 */
package com.garnedor.document.excel.tools.core.common.utils.replacePlaceholders;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * @description 填充项提取参数
 */
public class FillItemRowOption {

    /**
     * 相邻的行内容
     */
    private JSONArray r1;
    /**
     * 是否为列表使用(inList)
     */
    private boolean inList;
    /**
     * 忽略的模板变量
     */
    private String[] ignoreWords;
    /**
     * 在 nd 中的记录指针
     */
    private int rIdx;

    /**
     * 模板行在sheet中的实际行偏移
     */
    private int rowOffset;

    /**
     * 上下文
     */
    private DataBinderContext opt;
    /**
     * 单元格起始列
     */
    private int sc;

    /**
     * 单元格终止列
     */
    private int ec;

    /**
     * 保留原始模板中的占位符
     */
    private boolean keepExp;

    /**
     * 命名空间
     */
    private String ns;
    /**
     * 模型
     */
    private JSONObject model;

    public JSONArray getR1() {
        return r1;
    }

    public void setR1(JSONArray r1) {
        this.r1 = r1;
    }

    public boolean isInList() {
        return inList;
    }

    public void setInList(boolean inList) {
        this.inList = inList;
    }

    public String[] getIgnoreWords() {
        return ignoreWords;
    }

    /**
     * The array reference is stored as given, so later changes the caller makes to its elements
     * are seen here.
     */
    public void setIgnoreWords(String[] ignoreWords) {
        this.ignoreWords = ignoreWords;
    }

    public int getrIdx() {
        return rIdx;
    }

    public void setrIdx(int rIdx) {
        this.rIdx = rIdx;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    public void setRowOffset(int rowOffset) {
        this.rowOffset = rowOffset;
    }

    public DataBinderContext getOpt() {
        return opt;
    }

    public void setOpt(DataBinderContext opt) {
        this.opt = opt;
    }

    public int getSc() {
        return sc;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    public int getEc() {
        return ec;
    }

    public void setEc(int ec) {
        this.ec = ec;
    }

    public boolean isKeepExp() {
        return keepExp;
    }

    public void setKeepExp(boolean keepExp) {
        this.keepExp = keepExp;
    }

    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public JSONObject getModel() {
        return model;
    }

    public void setModel(JSONObject model) {
        this.model = model;
    }

    /**
     * Leaves references null, ints 0 and flags false, for filling through the setters.
     */
    public FillItemRowOption() {

    }

    /**
     * Arguments follow field order; rIdx and rowOffset, and also sc and ec, are adjacent ints, so
     * swapping either pair still compiles.
     */
    public FillItemRowOption(JSONArray r1,
                             boolean inList,
                             String[] ignoreWords,
                             int rIdx,
                             int rowOffset,
                             DataBinderContext opt,
                             int sc,
                             int ec,
                             boolean keepExp,
                             String ns,
                             JSONObject model) {
        this.r1 = r1;
        this.inList = inList;
        this.ignoreWords = ignoreWords;
        this.rIdx = rIdx;
        this.rowOffset = rowOffset;
        this.opt = opt;
        this.sc = sc;
        this.ec = ec;
        this.keepExp = keepExp;
        this.ns = ns;
        this.model = model;
    }
}
