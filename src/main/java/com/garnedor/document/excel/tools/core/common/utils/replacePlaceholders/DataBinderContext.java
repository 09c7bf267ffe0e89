/*
 * Carries the inputs for binding data into one sheet: the sheet converted to JSON, the computed
 * result nd, the model parameters, the cached ComputedRes, the keepExp flag, main options and a
 * list used for recursive node removal. The version is static, so every instance shares it and
 * setVersion changes it for all of them at once. toJSONObject exports only part of this state.
 */
package com.garnedor.document.excel.tools.core.common.utils.replacePlaceholders;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * @description 数据上下文
 */

public class DataBinderContext {

    /**
     * 数据版本
     */
    private static int version = 2;

    /**
     * workbook 转 json 后的 sheet
     */
    private JSONObject sheet;

    /**
     * 当前sheet计算结果
     */
    private JSONObject nd;
    /**
     * 参数
     */
    private JSONObject model;

    /**
     * 执行缓存
     */
    private ComputedRes computedRes;

    /**
     * 保留表达式 ${} 在固定单元格
     */
    private boolean keepExp;

    /**
     * 主控选项
     */
    private JSONObject mainOpt;

    /**
     * 递归删除节点
     */
    private JSONArray delParamsList;
    /**
     * 获取当前版本
     * @return 当前版本
     */
    public static int getVersion() {
        return version;
    }

    /**
     * Changes the version seen by every instance and written by every later toJSONObject call, not
     * only this one's.
     */
    public static void setVersion(int version) {
        DataBinderContext.version = version;
    }

    public JSONObject getSheet() {
        return sheet;
    }

    public void setSheet(JSONObject sheet) {
        this.sheet = sheet;
    }

    public JSONObject getNd() {
        return nd;
    }

    public void setNd(JSONObject nd) {
        this.nd = nd;
    }

    public JSONObject getModel() {
        return model;
    }

    public void setModel(JSONObject model) {
        this.model = model;
    }

    public ComputedRes getComputedRes() {
        return computedRes;
    }

    public void setComputedRes(ComputedRes computedRes) {
        this.computedRes = computedRes;
    }

    public boolean isKeepExp() {
        return keepExp;
    }

    public void setKeepExp(boolean keepExp) {
        this.keepExp = keepExp;
    }

    public JSONObject getMainOpt() {
        return mainOpt;
    }

    public void setMainOpt(JSONObject mainOpt) {
        this.mainOpt = mainOpt;
    }

    public JSONArray getDelParamsList() {
        return delParamsList;
    }

    public void setDelParamsList(JSONArray delParamsList) {
        this.delParamsList = delParamsList;
    }

    /**
     * Leaves every reference null and keepExp false, so callers fill the fields through the
     * setters.
     */
    public DataBinderContext() {

    }
    // 构造函数 - 不带 nd
    public DataBinderContext(JSONObject sheet, JSONObject model) {
        this.sheet = sheet;
        this.model = model;
    }
    // 构造函数 - 带 nd
    public DataBinderContext(JSONObject sheet, JSONObject nd, JSONObject model) {
        this.sheet = sheet;
        this.nd = nd;
        this.model = model;
    }
    /**
     * Only this constructor sets keepExp and mainOpt, and the others leave them false and null; no
     * constructor sets computedRes or delParamsList.
     */
    public DataBinderContext(JSONObject sheet, JSONObject nd, JSONObject model, boolean keepExp, JSONObject mainOpt) {
        this.sheet = sheet;
        this.nd = nd;
        this.model = model;
        this.keepExp = keepExp;
        this.mainOpt = mainOpt;
    }

    /**
     * Writes the static version together with sheet, nd, model, keepExp and mainOpt; computedRes
     * and delParamsList are left out, so they are absent from this JSON form.
     */
    public JSONObject toJSONObject() {
        JSONObject res = new JSONObject();
        res.put("version",version);
        res.put("sheet", sheet);
        res.put("nd", nd);
        res.put("model", model);
        res.put("keepExp", keepExp);
        res.put("mainOpt", mainOpt);
        return res;
    }
}
