/*
 * Gives a page of seal records by asking SealFactory for the handler registered under the custom
 * seal type. The handler registered under the Word model type is used when that fails.
 */
package com.garnedor.document.common.service.impl;

import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.factory.SealFactory;
import com.garnedor.document.common.service.ISealService;
import com.garnedor.document.common.vo.TzglPageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.springframework.stereotype.Service;

/**
 * @Description  印控接口
 */
@Service("com.garnedor.document.common.service.impl.SealServiceImpl")
public class SealServiceImpl implements ISealService {


    /**
     * 按照分页参数，查询符合条件的印章记录分页返回
     * @return 前端需要参数对象
     */
    @Override
    public ApiResponse<TzglPageVO> hussarQueryPage() {

        // Any exception from looking up or querying the custom seal handler switches to the Word
        // model handler. An exception from that handler propagates to the caller.
        try{
            SealFactory.get(DocumentType.SEAL_CUSTOM.getTypeName());
            return SealFactory.get(DocumentType.SEAL_CUSTOM.getTypeName()).hussarQuery();
        }catch (Exception e){
            return SealFactory.get(DocumentType.WORD_MODEL.getTypeName()).hussarQuery();
        }
    }
}
