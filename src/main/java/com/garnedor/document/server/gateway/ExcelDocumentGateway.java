package com.garnedor.document.server.gateway;

import com.garnedor.document.api.dto.basic.ExcelSignatureVo;
import com.garnedor.document.api.dto.basic.SignatureDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * Excel 文档平台能力最小 Gateway。
 *
 * <p>当前收敛 `IExcelCommonService` 与 `IExcelDataSetService` 的现有入口能力。</p>
 */
public interface ExcelDocumentGateway {

    /**
     * 根据文档ID获取签章列表。
     */
    ApiResponse<List<SignatureDto>> getSignaturesByDocId(Long docId);

    /**
     * 设置签章可见性。
     */
    ApiResponse<Boolean> setSignaturesVisible(ExcelSignatureVo signatureVisibility, String exParam);

    /**
     * 根据文档ID获取关联的数据集主键集合。
     */
    ApiResponse<List<Long>> getDataSetIdsByDocId(Long docId);
}
