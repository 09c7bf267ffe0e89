/*
 * Value object for one border: an int style s and a colour map cl. Two instances are equal when
 * the style and the map entries match, and hashCode uses the same fields. Changing a field after
 * the object is used as a hash key therefore breaks lookups.
 */
package com.garnedor.document.excel.tools.core.common.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.Map;
import java.util.Objects;

/**
 * 边框样式 边框颜色 对象
 *
 */
public class BorderDataVo implements BaseEntity {

    /**
     * 边框样式
     */
    private int s;

    /**
     * 边框颜色
     */
    private Map<String, String> cl;

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public Map<String, String> getCl() {
        return cl;
    }

    public void setCl(Map<String,String> cl) {
        this.cl = cl;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BorderDataVo that = (BorderDataVo) o;
        return s == that.s && Objects.equals(cl, that.cl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(s, cl);
    }
}
