/*
 * Generic wrapper for paged requests, where T is whatever filter object the caller chooses.
 */
package com.garnedor.document.word.bean;

/**
 * 分页查询请求体：页码、每页条数与查询条件
 */
public class PageRequestBody<T> {

    /**
     * 页码
     */
    private int pageNum;

    /**
     * 每页条数
     */
    private int pageSize;

    /**
     * 查询条件
     */
    private T params;

    /**
     * Primitive int, so a request that omits it yields 0 rather than null.
     */
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public T getParams() {
        return params;
    }

    public void setParams(T params) {
        this.params = params;
    }
}
