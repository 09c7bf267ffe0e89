package com.garnedor.document.word.utils;

import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

/**
 * <p>
 * Description: typeInfo 辅助类
 * </p>
 *
 */
public class TypeUtils {

    /**
     * 按名称查找type编码
     *
     * @param typeName type名称
     * @return type编码，未找到时为 -1
     */
    public  static int getTypeCodeByName(String typeName){

        // Scans in enum declaration order and returns the first exact, case-sensitive name match.
        // A null typeName never equals a name, so it yields -1.
        for (DocumentType value : DocumentType.values()) {
            if(value.getTypeName().equals(typeName)){
                return value.getTypeCode();
            }
        }
        return -1;

    }


    /**
     * 创建typeInfo
     *
     * @param reportId 要生产typeInfo的模板id
     * @param reportName 模板名称
     * @param typeCode 模板类型
     * @param groupId 分组id
     * @param parentModelId 模板id(可空可不空)
     * @return typeInfo
     */
    public static WordDocTypeInfo createWordDocTypeInfo(Long reportId, String reportName, int typeCode, Long groupId,Long parentModelId){
        WordDocTypeInfo wordDocTypeInfo = new WordDocTypeInfo();
        wordDocTypeInfo.setReportId(reportId);
        wordDocTypeInfo.setReportName(reportName);
        wordDocTypeInfo.setReportType(typeCode);
        wordDocTypeInfo.setGroupId(groupId);
        // parentReportId is set only when HussarUtils.isNotEmpty accepts the value. Otherwise it
        // stays at the object's default.
        if (HussarUtils.isNotEmpty(parentModelId)){
            wordDocTypeInfo.setParentReportId(parentModelId);
        }
        return wordDocTypeInfo;
    }

    /**
     * 创建typeInfo
     *
     * @param reportId 要生产typeInfo的模板id
     * @param reportName 模板名称
     * @param typeCode 模板类型
     * @param groupId 分组id
     * @return typeInfo
     */
    public static WordDocTypeInfo createWordDocTypeInfo(Long reportId, String reportName, int typeCode, Long groupId){
        // Passes null, so the parent report id is never set through this overload.
        return createWordDocTypeInfo(reportId, reportName, typeCode, groupId,null);
    }
}
