/*
 * Service for WordDocTypeInfo records that link a report id to a Word document type, extending
 * HussarService for that entity. Records can be listed for one report id or for a list of them,
 * added, added or updated through four overloads, and deleted by report id.
 */
package com.garnedor.document.common.service;

import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * word清单报告与word文档类型的关系表信息
 *
 * 提供 word清单报告与word文档类型 表的CRUD操作接口和业务逻辑
 *
 */
public interface IWordTypeInfoService extends HussarService<WordDocTypeInfo> {

    /**
     * 查询report_table_id的word文档类型
     */
    List<WordDocTypeInfo> queryList(Long reportTableId);



    /**
     * 添加
     */
    int insert(WordDocTypeInfo wordDocTypeInfo);

    /**
     * 添加word清单报告与文档类型的关系表信息
     *
     */
    ApiResponse<Long> addWordTypeInfo(Long reportTableId, String docType, int docTypeId);

    /**
     * 添加或修改word清单报告与文档类型的关系表信息
     *
     */
    ApiResponse<Long> addOrUpdateWordDocTypeInfo(Long reportId, String tableName, int docTypeId);
    /**
     * Same as the three-argument form plus a docId, so the record can be tied to a specific
     * document.
     */
    public ApiResponse<Long> addOrUpdateWordDocTypeInfo(Long reportId, String tableName, int docTypeId, Long docId);

    /**
     * 添加或修改word清单报告与文档类型的关系表信息
     *
     */
    ApiResponse<Long> addOrUpdateWordDocTypeInfo(WordDocTypeInfo wordDocTypeInfo);

    /**
     * 根据报告id删除对应文档类型
     *
     */
    boolean deleteByReportId(Long reportId);

    List<WordDocTypeInfo> getListByReportIds(List<Long> reportIds);

    WordDocTypeInfo getInfoByReportId(Long reportId);

}
