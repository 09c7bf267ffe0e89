/*
 * Turns a report template's filter settings into a flat list of query conditions, then adjusts
 * that list with values supplied by the caller. analysisTemplateParameter goes through each top
 * filter and builds conditions whose match is DEFAULT_DATASET_MATCH. It passes each preset value
 * through getSessionValue, which swaps system placeholders for the logged-in user's data. Input
 * parameters then replace values by fieldKey, and conditions under dataSetParam in customParams
 * are appended last. toLongList supports getSessionValue by turning a role list into Long values.
 */
package com.garnedor.document.excel.tools.core.analysis.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.excel.tools.core.analysis.vo.ExcelSuperQueryConditionVo;
import com.garnedor.document.excel.tools.core.common.constants.CommonConstants;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.core.common.vo.OverallStructureVo;
import com.garnedor.document.excel.tools.core.common.vo.filter.BottomField;
import com.garnedor.document.excel.tools.core.common.vo.filter.BottomFilter;
import com.garnedor.document.excel.tools.core.common.vo.filter.CenterFilters;
import com.garnedor.document.excel.tools.core.common.vo.filter.TopFilter;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateParameterAnalysisUtil {

    /**
     * 条件解析
     * @param templateJson 报告模板
     * @param inputParams 输入框参数
     * @param customParams 自定义参数
     * @return 超级查询参数
     */
    public static List<ExcelSuperQueryConditionVo> analysisTemplateParameter(String templateJson, Map<String, Object> inputParams, Map<String, Object> customParams) {
        List<ExcelSuperQueryConditionVo> superQueryConditionVoList = new ArrayList<>();
        OverallStructureVo overallStructureVo = JsonUtil.convertValue(templateJson, new TypeReference<OverallStructureVo>(){});
        // If the template binds to nothing, the method returns an empty list at once, so
        // inputParams and customParams are not applied either.
        if (HussarUtils.isEmpty(overallStructureVo)){
            return superQueryConditionVoList;
        }
        List<TopFilter> filter = overallStructureVo.getFilter();
        /*
         * 报告模板是否配置了条件
         */
        if (HussarUtils.isNotEmpty(filter)){
            // A top filter adds conditions only when both its filters wrapper and the inner bottom
            // filter are present; otherwise it is skipped without error.
            for (TopFilter topFilter : filter){
                CenterFilters filters = topFilter.getFilters();
                if (HussarUtils.isEmpty(filters) ){
                    continue;
                }
                BottomFilter bottomFilter = filters.getFilter();
                if (HussarUtils.isEmpty(bottomFilter) ){
                    continue;
                }
                List<BottomField> fields = filters.getFields();
                /*
                 * 多个字段时每个字段各生成一个条件
                 */
                if (HussarUtils.isNotEmpty(fields) && fields.size() > 1){
                    // Each field gets its own condition, with its own data source and selected
                    // field, while fieldKey, rule and value come from the shared bottom filter.
                    // For example, three fields give three conditions with one fieldKey, so a
                    // single input parameter later overrides all three.
                    for (BottomField bf : fields){
                        ExcelSuperQueryConditionVo excelSuperQueryConditionVo = new ExcelSuperQueryConditionVo();
                        excelSuperQueryConditionVo.setMatch(CommonConstants.DEFAULT_DATASET_MATCH);
                        excelSuperQueryConditionVo.setDataSetId(bf.getDataSourceId());
                        excelSuperQueryConditionVo.setField(bf.getSelectedField());
                        excelSuperQueryConditionVo.setFieldKey(bottomFilter.getFieldKey());
                        excelSuperQueryConditionVo.setRule(bottomFilter.getRule());
                        excelSuperQueryConditionVo.setVal(getSessionValue(bottomFilter.getValue()));
                        superQueryConditionVoList.add(excelSuperQueryConditionVo);
                    }
                } else {
                    /*
                     * 单个字段时使用顶层字段生成条件
                     */
                    ExcelSuperQueryConditionVo excelSuperQueryConditionVo = new ExcelSuperQueryConditionVo();
                    // Zero or one field ends up here: the data source comes from the bottom filter
                    // and the field from the top filter, so a lone entry in fields is not read.
                    excelSuperQueryConditionVo.setMatch(CommonConstants.DEFAULT_DATASET_MATCH);
                    excelSuperQueryConditionVo.setDataSetId(bottomFilter.getDataSourceId());
                    excelSuperQueryConditionVo.setField(topFilter.getField());
                    excelSuperQueryConditionVo.setFieldKey(bottomFilter.getFieldKey());
                    excelSuperQueryConditionVo.setRule(bottomFilter.getRule());
                    excelSuperQueryConditionVo.setVal(getSessionValue(bottomFilter.getValue()));
                    superQueryConditionVoList.add(excelSuperQueryConditionVo);
                }
            }
        }

        /*
         * 输入框参数覆盖模板中的预解析参数
         */
        if (HussarUtils.isNotEmpty(inputParams)){
            // Only conditions built from the template are overridden, because custom conditions
            // are appended afterwards; an input value that HussarUtils.isNotEmpty rejects leaves
            // the preset value in place.
            for (ExcelSuperQueryConditionVo excelSuperQueryConditionVo : superQueryConditionVoList){
                if (HussarUtils.isNotEmpty(inputParams.get(excelSuperQueryConditionVo.getFieldKey()))){
                    excelSuperQueryConditionVo.setVal(inputParams.get(excelSuperQueryConditionVo.getFieldKey()));
                }
            }
        }

        /*
         * 处理自定义参数中的数据集参数
         */
        if (HussarUtils.isNotEmpty(customParams) && HussarUtils.isNotEmpty(customParams.containsKey("dataSetParam"))){
            // Custom conditions are added as converted, keeping their own match and value rather
            // than the defaults set above.
            List<ExcelSuperQueryConditionVo> customDataSetParamList = JsonUtil.convertValue(customParams.get("dataSetParam"), new TypeReference<List<ExcelSuperQueryConditionVo>>(){});
            if (HussarUtils.isNotEmpty(customDataSetParamList)){
                superQueryConditionVoList.addAll(customDataSetParamList);
            }
        }
        return superQueryConditionVoList;
    }

    /**
     * 解析系统参数
     * @param value 参数
     * @return 系统参数值
     */
    public static Object getSessionValue(String value) {
        Object paramValue = null;
        // With no logged-in user the string comes back unchanged, so a placeholder such as
        // default_user_name reaches the query literally.
        UserDetails userDetails = HussarSecurityUtils.getLoginUserDetails();
        if (userDetails == null || value == null) {
            return value;
        }
        Map<String, Object> extendUserMap = userDetails.getExtendUserMap();
        // A null value is returned as null before the switch, since a switch on a null String
        // throws NullPointerException.
        switch(value){
            case "default_user_id":
                paramValue = userDetails.getUserId();
                break;
            case "default_user_name":
                paramValue = userDetails.getUserName();
                break;
            case "default_organ_id":
                paramValue = userDetails.getDeptId();
                break;
            case "default_organ_name":
                paramValue = extendUserMap.get("deptName");
                break;
            case "default_organ_code":
                paramValue = extendUserMap.get("deptCode");
                break;
            case "default_user_role":
                paramValue = toLongList(extendUserMap.get("rolesList"));
                break;
            // default_permissions resolves to null, because paramValue keeps its initial value.
            case "default_permissions":
                break;
            default:
                paramValue = value;
                break;
        }
        return paramValue;
    }

    /**
     * Returns null when HussarUtils.isNotEmpty rejects the input, an empty list when the object is
     * not a List, and otherwise a Long for each element; other types are parsed from their string
     * form, so "12" becomes 12L and "abc" throws NumberFormatException.
     */
    private static List<Long> toLongList(Object obj) {
        List<Long> list = new ArrayList<>();
        if (!HussarUtils.isNotEmpty(obj)) {
            return null;
        }
        if( obj instanceof List) {
            List<?> list2 = (List<?>) obj;
            for(Object object:list2){
                if( object instanceof Long) {
                    list.add((Long)object);
                }else {
                    list.add(Long.valueOf(object.toString()));
                }
            }
        }
        return list;
    }
}
