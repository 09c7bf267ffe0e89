/*
 * Exposes the seal-splitting calculation over HTTP. A JSON body with totalPages and
 * everyHoldPageNum is passed to ISplitSealService, and its list of group sizes is returned.
 */
package com.garnedor.document.stamp.sealmanagement.document.splitseal.controller;

import com.garnedor.document.stamp.sealmanagement.document.splitseal.dto.req.SplitSealByPagesDTO;
import com.garnedor.document.stamp.sealmanagement.document.splitseal.service.ISplitSealService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * splitSeal
 * </p>
 */
@RestController
@RequestMapping("/stamp/sealmanagement/splitseal")
public class SplitSealController {

    @Autowired
    private ISplitSealService splitSealService;

    /**
     * 骑缝章拆章每次拆分X页
     *
     * @param splitSealByPagesDTO 拆分总页数 totalPages 以及 每X页拆分一个印章 everyHoldPageNum
     * @return 返回List集合拆分结果
     */
    @PostMapping("/splitSealByPages")
    public ApiResponse<List<Integer>> splitSealByPages(@RequestBody SplitSealByPagesDTO splitSealByPagesDTO) {
        // Always wraps the list as a success, so with the shown service, null or non-positive
        // input shows up as an empty list rather than a failure; e.g. 10 pages by 4 gives [4, 4,
        // 2].
        return ApiResponse.success(splitSealService.splitSealByPages(splitSealByPagesDTO));
    }
}
