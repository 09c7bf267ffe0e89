/*
 * Serializable style record whose fields use short names. Jackson derives each JSON property from
 * the getter or setter, so the JSON keys are the same short names. Every field is an object type,
 * with numbers as Integer and compound values as maps, so the class-level NON_NULL rule leaves out
 * anything never set.
 */
package com.garnedor.document.eln.back.vo.univer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;

import java.io.Serializable;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class IStyleDataVo implements Serializable {
    /**
     * Integer rather than int lets an unset value stay null and drop out of the JSON instead of
     * being written as 0.
     */
    private Integer vt;
    /**
     * NON_NULL drops only a null map; an empty map is still written out, as an empty object.
     */
    private Map<String, String> n;
    private Map<String, String> cl;
    private Integer bl;
    /**
     * pd and tr hold Short values, so each entry must fit in the range -32768 to 32767.
     */
    private Map<String, Short> pd;
    private Integer ht;
    private Map<String, String> bg;
    private Integer fs;
    private Map<String, Short> tr;
    private Integer va;
    private Integer tb;
    private String ff;
    /**
     * ol, st and ul take Object values, so entries have no fixed type and may be nested maps,
     * numbers or strings.
     */
    private Map<String, Object> ol;
    private Map<String, Object> st;
    private Map<String, Object> ul;
    private Integer it;
    /**
     * The border record comes from a shared package and is stored by reference, as are all the
     * maps here.
     */
    private BorderStyleDataVo bd;

    public void setUl(Map<String, Object> ul) {
        this.ul = ul;
    }

    public Map<String, String> getBg() {
        return this.bg;
    }

    public void setPd(Map<String, Short> pd) {
        this.pd = pd;
    }

    public Integer getHt() {
        return this.ht;
    }

    public void setTb(Integer tb) {
        this.tb = tb;
    }

    public void setIt(Integer it) {
        this.it = it;
    }

    public Integer getBl() {
        return this.bl;
    }

    public void setVa(Integer va) {
        this.va = va;
    }

    public void setBd(BorderStyleDataVo bd) {
        this.bd = bd;
    }

    public void setBl(Integer bl) {
        this.bl = bl;
    }

    public void setHt(Integer ht) {
        this.ht = ht;
    }

    public void setN(Map<String, String> n) {
        this.n = n;
    }

    public Map<String, String> getCl() {
        return this.cl;
    }

    public String getFf() {
        return this.ff;
    }

    public Map<String, Object> getUl() {
        return this.ul;
    }

    public Integer getFs() {
        return this.fs;
    }

    public void setCl(Map<String, String> cl) {
        this.cl = cl;
    }

    public Map<String, Object> getOl() {
        return this.ol;
    }

    public BorderStyleDataVo getBd() {
        return this.bd;
    }

    public void setFf(String ff) {
        this.ff = ff;
    }

    public Map<String, Short> getTr() {
        return this.tr;
    }

    public Map<String, Object> getSt() {
        return this.st;
    }

    public void setVt(Integer vt) {
        this.vt = vt;
    }

    public Integer getIt() {
        return this.it;
    }

    public Integer getVt() {
        return this.vt;
    }

    public void setFs(Integer fs) {
        this.fs = fs;
    }

    public void setOl(Map<String, Object> ol) {
        this.ol = ol;
    }

    public void setTr(Map<String, Short> tr) {
        this.tr = tr;
    }

    public Map<String, Short> getPd() {
        return this.pd;
    }

    public void setSt(Map<String, Object> st) {
        this.st = st;
    }

    public Integer getVa() {
        return this.va;
    }

    public Integer getTb() {
        return this.tb;
    }

    public void setBg(Map<String, String> bg) {
        this.bg = bg;
    }

    public Map<String, String> getN() {
        return this.n;
    }
}
