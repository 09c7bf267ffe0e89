/*
 * Saves edited Word report details by finding the report type and handing the request to the
 * handler that DocumentFactory returns for that type. A module license check and a non-empty
 * argument come first. The type comes from the stored type info when the DTO has a docId, and from
 * the DTO's own docType field when it does not.
 */
package com.garnedor.document.common.service.impl;

import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.factory.DocumentFactory;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.IDocumentBaseService;
import com.garnedor.document.common.util.DocumentCommonUtil;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @Description : 报告基础服务，按报告类型分发保存操作
 **/
@Service("com.garnedor.document.common.service.impl.DocumentBaseServiceImpl")
public class DocumentBaseServiceImpl implements IDocumentBaseService {

    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * 保存编辑报告详情
     * @param documentSaveDetailsDto
     * @return
     */

    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetailsDto) {
        // The license check gates the whole save; when it fails, nothing is looked up and a
        // failure response is returned.
        ModuleVerify mv = new ModuleVerify();
        if (mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            if (HussarUtils.isNotEmpty(documentSaveDetailsDto)) {
                String docId = documentSaveDetailsDto.getDocId();
                if (HussarUtils.isNotEmpty(docId)) {
                    if (HussarUtils.isNotEmpty(docId) && StringUtils.isNumeric(docId)) {
                        // Example: docId "123" passes the digit check and becomes 123,
                        // queryList(123) loads its type rows, and the first row's reportType code
                        // is mapped to a type name that picks the handler.
                        Long id = Long.parseLong(docId);
                        List<WordDocTypeInfo> infoList = this.wordTypeInfoService.queryList(id);
                        if (HussarUtils.isNotEmpty(infoList) && !infoList.isEmpty()) {
                            String docType = DocumentCommonUtil.getTypeNameByCode(((WordDocTypeInfo)infoList.get(0)).getReportType());
                            return DocumentFactory.get(docType).saveWordEditorDetail(documentSaveDetailsDto);
                        }
                    }

                    // Reached when docId has non-digit characters or no type rows exist for it, so
                    // both cases report an unsupported report type.
                    return ApiResponse.fail("不支持的报告类型！");
                } else {
                    if (HussarUtils.isNotEmpty(documentSaveDetailsDto.getDocType())) {
                        String docType = DocumentCommonUtil.getTypeNameByCode(documentSaveDetailsDto.getDocType());
                        return DocumentFactory.get(docType).saveWordEditorDetail(documentSaveDetailsDto);
                    } else {
                        // Without a docId or a docType, no handler can be chosen and the caller
                        // receives null rather than an ApiResponse.
                        return null;
                    }
                }
            } else {
                return ApiResponse.fail("保存失败，未传递保存参数！");
            }
        } else {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
    }
}
