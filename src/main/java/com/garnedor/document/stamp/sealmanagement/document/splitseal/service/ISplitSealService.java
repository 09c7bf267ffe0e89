package com.garnedor.document.stamp.sealmanagement.document.splitseal.service;

import com.garnedor.document.stamp.sealmanagement.document.splitseal.dto.req.SplitSealByPagesDTO;

import java.util.List;

/**
 * <p>
 * splitSeal
 * </p>
 */
public interface ISplitSealService {

    /**
     * 骑缝章拆章每次拆分X页
     *
     * @param splitSealByPagesDTO 拆分总页数 totalPages 以及 每X页拆分一个印章 everyHoldPageNum
     * @return 返回List集合拆分结果
     */
    List<Integer> splitSealByPages(SplitSealByPagesDTO splitSealByPagesDTO);
}
