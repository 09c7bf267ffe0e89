/*
 * Mutable bean describing one list-type template row block, covering its namespace, row span,
 * variables and styles, with child blocks in tr forming a tree. It has no logic beyond getters and
 * setters, and nothing checks that sr does not exceed er.
 */
package com.garnedor.document.excel.tools.core.common.utils.replacePlaceholders;

import com.alibaba.fastjson.JSONArray;

public class TemplateRowList {
    /**
     * Static, so setType changes the type for every instance at once.
     */
    private static String type = "list";
    private String ns; //模板行对应的命名空间
    private int sr; //模板行开始行
    private int er; //模板行结束行
    private int nrn; //模板行开始行的下一行
    private JSONArray vars; //当前模板内使用的变量
    private JSONArray ss; // 样式
    private int rs; // 当前模板的延申行数
    /**
     * Child blocks of the same shape, allowing nesting; null until set.
     */
    private TemplateRowList[] tr;

    public static String getType() {
        return type;
    }

    public static void setType(String type) {
        TemplateRowList.type = type;
    }

    public String getNs() {
        return ns;
    }

    public void setNs(String ns) {
        this.ns = ns;
    }

    public int getSr() {
        return sr;
    }

    public void setSr(int sr) {
        this.sr = sr;
    }

    public int getEr() {
        return er;
    }

    public void setEr(int er) {
        this.er = er;
    }

    public int getNrn() {
        return nrn;
    }

    public void setNrn(int nrn) {
        this.nrn = nrn;
    }

    public JSONArray getVars() {
        return vars;
    }

    public void setVars(JSONArray vars) {
        this.vars = vars;
    }

    public JSONArray getSs() {
        return ss;
    }

    public void setSs(JSONArray ss) {
        this.ss = ss;
    }

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }

    public TemplateRowList[] getTr() {
        return tr;
    }

    public void setTr(TemplateRowList[] tr) {
        this.tr = tr;
    }
}
