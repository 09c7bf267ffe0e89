/*
 * Holds paging state together with a typed records list, which serves either as query input or as
 * result rows.
 */
package com.garnedor.document.api.dto.common;

import java.io.Serializable;
import java.util.List;

/**
 * 分页：查询条件或结果行放在records中；current、size与MyBatis-Plus的Page一样默认为1、10
 */
public class PageDto<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 当前页
     */
    private long current = 1;

    /**
     * 每页条数
     */
    private long size = 10;

    /**
     * 总条数
     */
    private long total;

    /**
     * 记录
     */
    private List<T> records;

    /**
     * current starts at 1 and size at 10 only through the field initializers, and the setters
     * accept zero or negative values without checks.
     */
    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTotal() {
        return total;
    }

    /**
     * total defaults to 0 and is set by whoever fills the page; it is not derived from records.
     */
    public void setTotal(long total) {
        this.total = total;
    }

    public List<T> getRecords() {
        return records;
    }

    public void setRecords(List<T> records) {
        this.records = records;
    }
}
