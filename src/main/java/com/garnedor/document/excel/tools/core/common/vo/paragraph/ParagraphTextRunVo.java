/*
 * Carries one styled span of a paragraph's text: a start position st, an end position ed and a
 * style map ts. All three are boxed or reference types, so any may be null, and the setters do no
 * range checks, so nothing here enforces st <= ed.
 */
package com.garnedor.document.excel.tools.core.common.vo.paragraph;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.Map;

/**
 * <p>
 * 行内文本内容
 * </p>
 */
public class ParagraphTextRunVo implements BaseEntity {

    /**
     * 开始位置
     */
    private Integer st;

    /**
     * 结束位置
     */
    private Integer ed;

    /**
     * 样式
     */
    private Map<String, Object> ts;

    public Integer getSt() {
        return st;
    }

    public void setSt(Integer st) {
        this.st = st;
    }

    public Integer getEd() {
        return ed;
    }

    public void setEd(Integer ed) {
        this.ed = ed;
    }

    public Map<String, Object> getTs() {
        return ts;
    }

    public void setTs(Map<String, Object> ts) {
        this.ts = ts;
    }
}
