/*
 * Handles preprocessing of rich-text Word reports before editing. Its only operation, adjusting
 * image widths, is passed straight to the document info service.
 */
package com.garnedor.document.common.service.impl;

import com.garnedor.document.common.service.IDocumentDealService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 预处理接口
 * @Description：处理富文本编辑器的预处理接口
 */
@Service("com.garnedor.document.common.service.impl.DocumentDealServiceImpl")
public class DocumentDealServiceImpl implements IDocumentDealService {

    @Resource
    private IDocumentInfoService documentInfoService;

    /**
     * word报告图片宽度预处理
     *
     * @param docId
     * @return
     */
    @Override
    public ApiResponse<Long> dealImageSize(Long docId) {
        // Passes the document id through and returns the info service's response unchanged.
        return this.documentInfoService.dealImageSize(docId);
    }
}
