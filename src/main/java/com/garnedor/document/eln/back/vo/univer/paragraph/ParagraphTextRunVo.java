/*
 * Serializable text run holding a style map ts and two boxed Integer bounds, st and ed, which stay
 * null rather than 0 when unset.
 */
package com.garnedor.document.eln.back.vo.univer.paragraph;

import java.io.Serializable;
import java.util.Map;

public class ParagraphTextRunVo implements Serializable {
    private Map<String,Object> ts;
    private Integer st;
    private Integer ed;



    public void setTs(Map<String, Object> ts) {
        this.ts = ts;
    }

    public Map<String, Object> getTs() {
        return ts;
    }

    public Integer getSt() {
        return st;
    }

    public void setSt(Integer st) {
        this.st = st;
    }

    public void setEd(Integer ed) {
        this.ed = ed;
    }

    public Integer getEd() {
        return ed;
    }
}
