/*
 * Wraps one page of a stamp query: a result code, the total as a boxed Long and the Tzgl records
 * for the page. count stays null if it is never assigned, and the list is returned as the same
 * reference that was set.
 */
package com.garnedor.document.common.vo;

import com.garnedor.document.common.model.Tzgl;
import java.util.List;

/**
 * 图章分页查询结果
 */
public class TzglPageVO {

    /**
     * 结果编码
     */
    private String code;

    /**
     * 总数
     */
    private Long count;

    /**
     * 图章列表
     */
    private List<Tzgl> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public List<Tzgl> getData() {
        return data;
    }

    public void setData(List<Tzgl> data) {
        this.data = data;
    }
}
