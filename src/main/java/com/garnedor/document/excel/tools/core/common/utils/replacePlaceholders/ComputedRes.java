/*
 * Holds the reusable results of analysing one sheet template, so later runs can skip recomputing
 * them: placeholder delimiters, header and footer row ranges, and JSON arrays of row, image, merge
 * and table descriptors. Every field is set on its own through its setter, and toJSONObject
 * exports all of them under keys equal to the field names. Int fields read 0 and arrays read null
 * until they are set.
 */
package com.garnedor.document.excel.tools.core.common.utils.replacePlaceholders;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * @description 多次执行计算结果缓存
 */
public class ComputedRes {
    /**
     * 版本
     */
    private int version;
    /**
     * 占位符起始字符
     */
    private String phVarStart;
    /**
     * 占位符终止字符
     */
    private String phVarEnd;
    /**
     * 起始字符长度
     */
    private int phVarStartLen;

    /**
     * 页眉起始行
     */
    private int pageHeaderStartRow;
    /**
     * 页眉结束行
     */
    private int pageHeaderEndRow;
    /**
     * 页脚起始行
     */
    private int pageFooterStartRow;
    /**
     * 页脚结束行
     */
    private int pageFooterEndRow;
    /**
     * 重复行
     */
    private JSONArray rp;
    /**
     * 动态底部行
     */
    private JSONArray rds;
    /**
     * 数字行
     */
    private JSONArray nrs;
    /**
     * 图片
     */
    private JSONArray imgs;

    /**
     * 合并单元格列表
     */
    private JSONArray rcSpan;
    /**
     * 表格
     */
    private JSONArray trs;
    /**
     * 软表格
     */
    private JSONArray coms;
    /**
     * repeat= "true" 行
     */
    private JSONArray rtr;

    public int getVersion() {
        return version;
    }

    /**
     * This version belongs to the instance, unlike the static version in DataBinderContext;
     * nothing in this class links the two.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public String getPhVarStart() {
        return phVarStart;
    }

    public void setPhVarStart(String phVarStart) {
        this.phVarStart = phVarStart;
    }

    public String getPhVarEnd() {
        return phVarEnd;
    }

    public void setPhVarEnd(String phVarEnd) {
        this.phVarEnd = phVarEnd;
    }

    public int getPhVarStartLen() {
        return phVarStartLen;
    }

    /**
     * Not derived from phVarStart; callers must set both so they agree, for example a start of ${
     * needs a length of 2.
     */
    public void setPhVarStartLen(int phVarStartLen) {
        this.phVarStartLen = phVarStartLen;
    }

    /**
     * Header and footer bounds are plain ints, with no check that a start row is not after its end
     * row.
     */
    public int getPageHeaderStartRow() {
        return pageHeaderStartRow;
    }

    public void setPageHeaderStartRow(int pageHeaderStartRow) {
        this.pageHeaderStartRow = pageHeaderStartRow;
    }

    public int getPageHeaderEndRow() {
        return pageHeaderEndRow;
    }

    public void setPageHeaderEndRow(int pageHeaderEndRow) {
        this.pageHeaderEndRow = pageHeaderEndRow;
    }

    public int getPageFooterStartRow() {
        return pageFooterStartRow;
    }

    public void setPageFooterStartRow(int pageFooterStartRow) {
        this.pageFooterStartRow = pageFooterStartRow;
    }

    public int getPageFooterEndRow() {
        return pageFooterEndRow;
    }

    public void setPageFooterEndRow(int pageFooterEndRow) {
        this.pageFooterEndRow = pageFooterEndRow;
    }

    public JSONArray getRp() {
        return rp;
    }

    public void setRp(JSONArray rp) {
        this.rp = rp;
    }

    public JSONArray getRds() {
        return rds;
    }

    public void setRds(JSONArray rds) {
        this.rds = rds;
    }

    public JSONArray getNrs() {
        return nrs;
    }

    public void setNrs(JSONArray nrs) {
        this.nrs = nrs;
    }

    public JSONArray getImgs() {
        return imgs;
    }

    public void setImgs(JSONArray imgs) {
        this.imgs = imgs;
    }

    public JSONArray getRcSpan() {
        return rcSpan;
    }

    public void setRcSpan(JSONArray rcSpan) {
        this.rcSpan = rcSpan;
    }

    public JSONArray getTrs() {
        return trs;
    }

    public void setTrs(JSONArray trs) {
        this.trs = trs;
    }

    public JSONArray getComs() {
        return coms;
    }

    public void setComs(JSONArray coms) {
        this.coms = coms;
    }

    public JSONArray getRtr() {
        return rtr;
    }

    public void setRtr(JSONArray rtr) {
        this.rtr = rtr;
    }

    /**
     * Builds a new JSONObject holding all sixteen fields; arrays that were never set are put as
     * null, and the array objects placed in the result are the ones held here, so changing them
     * through the result changes this cache too.
     */
    public JSONObject toJSONObject() {
        JSONObject res = new JSONObject();
        res.put("version", version);
        res.put("phVarStart", phVarStart);
        res.put("phVarEnd", phVarEnd);
        res.put("phVarStartLen", phVarStartLen);
        res.put("pageHeaderStartRow", pageHeaderStartRow);
        res.put("pageHeaderEndRow", pageHeaderEndRow);
        res.put("pageFooterStartRow", pageFooterStartRow);
        res.put("pageFooterEndRow", pageFooterEndRow);
        res.put("rp",rp);
        res.put("rds",rds);
        res.put("nrs",nrs);
        res.put("imgs",imgs);
        res.put("rcSpan",rcSpan);
        res.put("trs",trs);
        res.put("coms",coms);
        res.put("rtr",rtr);
        return res;
    }
}
