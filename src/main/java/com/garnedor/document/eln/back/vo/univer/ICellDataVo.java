/*
 * Serializable cell record. Its short accessor names p, s, v, t, custom and f become its JSON
 * property names under Jackson. The class-level NON_NULL rule drops unset object fields from
 * output, but t is a primitive int, so it is always written, as 0 when never set.
 */
package com.garnedor.document.eln.back.vo.univer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garnedor.document.eln.back.vo.univer.paragraph.ICellDataPVo;

import java.io.Serializable;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ICellDataVo implements Serializable {
    private ICellDataPVo p;
    private Object s;
    private String v;
    private int t;
    private Map<String, Object> custom;
    /**
     * Jackson reaches this field only through getF and setF, so it is read and written as property
     * f, not formula.
     */
    private String formula;

    public void setF(String f) {
        this.formula = f;
    }

    public Map<String, Object> getCustom() {
        return this.custom;
    }

    public ICellDataPVo getP() {
        return this.p;
    }

    public void setT(int t) {
        this.t = t;
    }

    public String getV() {
        return this.v;
    }

    public String getF() {
        return this.formula;
    }

    public Object getS() {
        return this.s;
    }

    public void setS(Object s) {
        this.s = s;
    }

    public int getT() {
        return this.t;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    public void setP(ICellDataPVo p) {
        this.p = p;
    }

    public void setV(String v) {
        this.v = v;
    }
}
