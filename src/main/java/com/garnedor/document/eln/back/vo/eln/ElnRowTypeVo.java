/*
 * Pairs a row copy type with the row's json index; the constructor sets both and each setter can
 * replace one.
 */
package com.garnedor.document.eln.back.vo.eln;

public class ElnRowTypeVo {
    private String type;
    private Integer cIdx;

    public Integer getcIdx() {
        return cIdx;
    }

    public void setcIdx(Integer cIdx) {
        this.cIdx = cIdx;
    }

    public ElnRowTypeVo(String type, Integer cIdx) {
        this.type = type;
        this.cIdx = cIdx;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
