/*
 * Request body for splitting a seal across pages: the total page count and how many pages each
 * seal piece covers. Both are boxed and may arrive null, which the split service rejects.
 */
package com.garnedor.document.stamp.sealmanagement.document.splitseal.dto.req;

/**
 * <p>
 * 拆章功能每X页拆分一个印章，参数
 * </p>
 */
public class SplitSealByPagesDTO {

    /** 拆分总页数 */
    private Integer totalPages;

    /** 每X页拆分一个印章 */
    private Integer everyHoldPageNum;

    public Integer getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }

    public Integer getEveryHoldPageNum() {
        return everyHoldPageNum;
    }

    public void setEveryHoldPageNum(Integer everyHoldPageNum) {
        this.everyHoldPageNum = everyHoldPageNum;
    }
}
