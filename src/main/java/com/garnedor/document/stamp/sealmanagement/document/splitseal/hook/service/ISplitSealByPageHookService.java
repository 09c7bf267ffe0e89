package com.garnedor.document.stamp.sealmanagement.document.splitseal.hook.service;

import java.util.List;

/**
 * <p>
 * 骑缝章自定义拆分页码实现规则。
 * </p>
 */
public interface ISplitSealByPageHookService {

    /**
     * 骑缝章拆章每次拆分X页
     *
     * @param totalPages 拆分总页数
     * @param everyHoldPageNum 每X页拆分一个印章
     * @return 返回List集合拆分结果
     */
    List<Integer> splitSealByPage(Integer totalPages, Integer everyHoldPageNum);
}
