/*
 * Provides the SEAL_CUSTOM seal query for the shared seal factory. At startup the bean registers
 * itself in SealFactory. hussarQuery then loads every seal library through
 * ReportSealLibraryCustomService. An optional extension service may adjust the query parameters
 * before the load and the page result after it. Failures and missing or mistyped data become
 * failed responses rather than exceptions.
 */
package com.garnedor.document.stamp.sealmanagement.document.common.service.impl;

import com.garnedor.document.common.CommonSealInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.factory.SealFactory;
import com.garnedor.document.common.vo.TzglPageVO;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryCustomService;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryExtendService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 查询印章管理实现类
 * </p>
 */
@Lazy(value = false)
@Service
public class SealManageCommonServiceImpl implements CommonSealInterface, InitializingBean {

    /** 新表report_seal_library的查询实现类 */
    @Autowired
    private ReportSealLibraryCustomService reportSealLibraryCustomService;
    /** 所有的查询获取印章，都会先调用该接口 */
    @Autowired(required = false)
    private ReportSealLibraryExtendService reportSealLibraryExtendService;

    @Override
    public ApiResponse<TzglPageVO> hussarQuery() {
        // Stays null if the lookup throws, and the check below turns that into a failed response.
        ApiResponse<Map<String, Object>> sealListObj = null;
        try {
            // 获取Map所有的印章库
            Map<String, Object> param = new HashMap<>();
            // The extension bean is optional and may be absent. When present, it can put filter
            // entries into the otherwise empty parameter map.
            if (reportSealLibraryExtendService != null) {
                reportSealLibraryExtendService.beforeGetAllSealLibraryByParams(param);
            }
            sealListObj = reportSealLibraryCustomService.getSealLibraryListBySealType(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sealListObj == null) {
            return ApiResponse.fail("数据不存在");
        }
        Map<String, Object> dataMap = sealListObj.getData();
        Object sealListData = dataMap.get("sealList");
        if (sealListData == null) {
            return ApiResponse.fail("数据不存在");
        }
        if (!(sealListData instanceof List)) {
            return ApiResponse.fail("数据类型错误");
        }
        TzglPageVO tzglPageVO = new TzglPageVO();
        tzglPageVO.setCode("0");
        // Count is the full list size, e.g. three libraries give count 3, and the list itself
        // becomes the page data.
        tzglPageVO.setCount(Long.valueOf(((List<?>) sealListData).size()));
        tzglPageVO.setData((List) sealListData);
        // Runs after the page object is filled, so the hook sees and can change the final code,
        // count and data.
        if (reportSealLibraryExtendService != null) {
            reportSealLibraryExtendService.afterHussarQuery(tzglPageVO);
        }
        return ApiResponse.success(tzglPageVO);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // 保存该印章生成器
        SealFactory.add(DocumentType.SEAL_CUSTOM.getTypeName(), this);
    }
}
