/*
 * Splits a page count into consecutive group sizes for a cross-page seal. Input is validated
 * first. A bean implementing ISplitSealByPageHookService then computes the split if the Spring
 * context yields one; otherwise the built-in even division is used.
 */
package com.garnedor.document.stamp.sealmanagement.document.splitseal.service.impl;

import com.garnedor.document.stamp.sealmanagement.document.splitseal.dto.req.SplitSealByPagesDTO;
import com.garnedor.document.stamp.sealmanagement.document.splitseal.hook.service.ISplitSealByPageHookService;
import com.garnedor.document.stamp.sealmanagement.document.splitseal.service.ISplitSealService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.transdict.service.support.SpringContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * splitSeal
 * </p>
 */
@Service
public class SplitSealServiceImpl implements ISplitSealService {

    Logger logger = LoggerFactory.getLogger(SplitSealServiceImpl.class);

    @Override
    public List<Integer> splitSealByPages(SplitSealByPagesDTO splitSealByPagesDTO) {
        Integer totalPages = splitSealByPagesDTO.getTotalPages();
        Integer everyHoldPageNum = splitSealByPagesDTO.getEveryHoldPageNum();
        // Rejects null, zero and negative values before anything divides by everyHoldPageNum, and
        // the caller gets an empty list.
        if (totalPages == null || everyHoldPageNum == null || everyHoldPageNum <= 0 || totalPages <= 0) {
            logger.error("参数不合理，为空或者小于0");
            return Collections.emptyList();
        }

        // 获取自定义实现Bean
        ISplitSealByPageHookService splitSealByPageHookService = null;
        try {
            splitSealByPageHookService  = SpringContextUtil.getBeanByClass(ISplitSealByPageHookService.class);
        } catch (Exception e) {
            logger.warn("获取接口{}的钩子实现Bean时，发生异常: {}，使用默认方法", ISplitSealByPageHookService.class.getSimpleName(), e.getMessage());
            // Any exception from the bean lookup falls back to the default split instead of
            // failing the request.
            return splitSealByPage(totalPages, everyHoldPageNum);
        }

        if (HussarUtils.isNotEmpty(splitSealByPageHookService)) {
            logger.info("成功获取钩子实现Bean: {}", splitSealByPageHookService.getClass().getName());

            // The hook's result is returned as is, and the default split is not applied to it.
            return splitSealByPageHookService.splitSealByPage(totalPages, everyHoldPageNum);
        } else {
            logger.warn("骑缝章分章钩子实现Bean为空,使用默认方法");
        }

        return splitSealByPage(totalPages, everyHoldPageNum);
    }

    /**
     * 骑缝章拆章每次拆分X页
     *
     * @param totalPages 拆分总页数
     * @param everyHoldPageNum 每X页拆分一个印章
     * @return 返回List集合拆分结果
     */
    private List<Integer> splitSealByPage(Integer totalPages, Integer everyHoldPageNum) {
        List<Integer> result = new ArrayList<>();
        // Whole groups come first, then one shorter group for the remainder: 10 pages by 3 gives
        // [3, 3, 3, 1], 6 by 3 gives [3, 3], and 2 by 5 gives just [2].
        int fullGroups = totalPages / everyHoldPageNum;
        for (int i = 0; i < fullGroups; i++) {
            result.add(everyHoldPageNum);
        }
        int remainder = totalPages % everyHoldPageNum;
        if (remainder > 0) {
            result.add(remainder);
        }
        return result;
    }
}
