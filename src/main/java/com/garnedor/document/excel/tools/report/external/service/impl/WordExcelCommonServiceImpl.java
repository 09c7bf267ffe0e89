/*
 * Keeps the shared document-type records in step with report-tool templates, report instances and
 * component templates. Each write goes through WordTypeInfoServiceImpl.addOrUpdateWordDocTypeInfo
 * with the matching DocumentType code. The update methods take the group from the caller. The copy
 * methods first look up the source id's record and inherit its group, and for reports also a
 * missing name. Every method parses its own string ids and turns any exception into a logged false
 * rather than throwing.
 */
package com.garnedor.document.excel.tools.report.external.service.impl;

import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.excel.tools.core.common.constants.CommonConstants;
import com.garnedor.document.excel.tools.report.external.service.WordExcelCommonService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 外部接口服务实现类
 * </p>
 */
@Service("com.garnedor.document.excel.tools.report.external.service.impl.WordExcelCommonServiceImpl")
public class WordExcelCommonServiceImpl implements WordExcelCommonService {

    /**
     * 文档相关服务
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(WordExcelCommonServiceImpl.class);

    /**
     * 更新文档信息
     *
     * @param templateId 模板id
     * @param documentName 文档名称
     * @param groupId 文档分组
     * @return 更新结果
     */
    @Override
    public boolean updateDocumentByTemplate(String templateId, String documentName, String groupId) {
        // Parsing sits inside the try, so a bad id such as "abc" or null ends as a
        // NumberFormatException logged below and a false result, not as an exception to the
        // caller.
        try {
            logger.info("updateDocumentByTemplate report-tool-logger-更新文档信息开始");
            Long templateIdLong = Long.parseLong(templateId);
            // A blank or null group falls back to CommonConstants.L_1, "12" becomes 12L, and a
            // non-blank, non-numeric value such as "x" makes the whole call return false.
            Long groupIdLong = StringUtils.isBlank(groupId) ? CommonConstants.L_1 : Long.parseLong(groupId);
            // The result's data is cast to Long and used only in the log line; data of another
            // type would raise ClassCastException and, through the catch, return false.
            Long id = (Long) wordTypeInfoService.addOrUpdateWordDocTypeInfo(templateIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode(), groupIdLong).getData();
            logger.info("updateDocumentByTemplate report-tool-logger-更新文档信息结束:公共表主键{}", id);
            return true;
        } catch (Exception e){
            logger.error("updateDocumentByTemplate report-tool-logger-更新文档信息异常", e);
            return false;
        }
    }

    /**
     * 复制文档信息
     *
     * @param templateId 模板id
     * @param documentName 文档名称
     * @param oldTemplateId 模板id
     * @return 更新结果
     */
    @Override
    public boolean copyDocumentByTemplate(String templateId, String documentName, String oldTemplateId) {
        try {
            logger.info("copyDocumentByTemplate report-tool-logger-更新文档信息开始");
            // This default group is kept when the source template has no common record.
            Long groupIdLong = CommonConstants.L_1;
            Long oldTemplateIdLong = Long.parseLong(oldTemplateId);
            // The source record is read before the new one is written, so the copy lands in the
            // same group as its source; if several records come back, only the first one's group
            // is taken.
            List<WordDocTypeInfo> wordDocTypeInfoList = wordTypeInfoService.queryList(oldTemplateIdLong);
            if (CollectionUtils.isNotEmpty(wordDocTypeInfoList)) {
                groupIdLong = wordDocTypeInfoList.get(0).getGroupId();
            }

            // The new id is parsed only after the lookup, so a bad new id still costs one query
            // before the call returns false.
            Long templateIdLong = Long.parseLong(templateId);
            Long id = (Long) wordTypeInfoService.addOrUpdateWordDocTypeInfo(templateIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode(), groupIdLong).getData();
            logger.info("copyDocumentByTemplate report-tool-logger-更新文档信息结束:公共表主键{}", id);
            return true;
        } catch (Exception e){
            logger.error("copyDocumentByTemplate report-tool-logger-更新文档信息异常", e);
            return false;
        }
    }

    /**
     * 更新文档信息
     *
     * @param reportId 报告表id
     * @param documentName 文档名称
     * @param groupId 文档分组
     * @return 更新结果
     */
    @Override
    public boolean updateDocumentByReport(String reportId, String documentName, String groupId) {
        try {
            logger.info("updateDocumentByReport report-tool-logger-更新文档信息开始");
            Long reportIdLong = Long.parseLong(reportId);
            Long groupIdLong = StringUtils.isBlank(groupId) ? CommonConstants.L_1 : Long.parseLong(groupId);
            // The existing record for this same report id is read only to fill in a missing name.
            List<WordDocTypeInfo> wordDocTypeInfoList = wordTypeInfoService.queryList(reportIdLong);
            if (CollectionUtils.isNotEmpty(wordDocTypeInfoList)) {
                // A blank documentName is replaced by the stored report name, so saving with an
                // empty name keeps the old one; with no stored record, the blank name is passed on
                // unchanged.
                documentName = StringUtils.isBlank(documentName) ? wordDocTypeInfoList.get(0).getReportName() : documentName;
            }
            // Report instances are filed under the FORM_INSTANCE type code, unlike the template
            // methods.
            Long id = (Long) wordTypeInfoService.addOrUpdateWordDocTypeInfo(reportIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode(), groupIdLong).getData();
            logger.info("updateDocumentByReport report-tool-logger-更新文档信息结束:公共表主键{}", id);
            return true;
        } catch (Exception e){
            logger.error("updateDocumentByReport report-tool-logger-更新文档信息异常", e);
            return false;
        }
    }

    /**
     * 复制文档信息
     *
     * @param reportId 报告表id
     * @param documentName 文档名称
     * @param oldReportId 报告表id
     * @return 更新结果
     */
    @Override
    public boolean copyDocumentByReport(String reportId, String documentName, String oldReportId) {
        try {
            logger.info("copyDocumentByReport report-tool-logger-更新文档信息开始");
            // The group, and the name when none is given, come from the source report's first
            // record; without such a record the group stays CommonConstants.L_1 and the name stays
            // as passed.
            Long groupIdLong = CommonConstants.L_1;
            Long oldReportIdLong = Long.parseLong(oldReportId);
            List<WordDocTypeInfo> wordDocTypeInfoList = wordTypeInfoService.queryList(oldReportIdLong);
            if (CollectionUtils.isNotEmpty(wordDocTypeInfoList)) {
                groupIdLong = wordDocTypeInfoList.get(0).getGroupId();
                documentName = StringUtils.isBlank(documentName) ? wordDocTypeInfoList.get(0).getReportName() : documentName;
            }
            Long reportIdLong = Long.parseLong(reportId);
            Long id = (Long)wordTypeInfoService.addOrUpdateWordDocTypeInfo(reportIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode(), groupIdLong).getData();
            logger.info("copyDocumentByReport report-tool-logger-更新文档信息结束:公共表主键{}", id);
            return true;
        } catch (Exception e){
            logger.error("copyDocumentByReport report-tool-logger-更新文档信息异常", e);
            return false;
        }
    }

    /**
     * 更新文档信息
     *
     * @param componentId 组件表id
     * @param documentName 文档名称
     * @param groupId 文档分组
     * @return 更新结果
     */
    @Override
    public boolean updateDocumentByComponentTemplate(String componentId, String documentName, String groupId) {
        try {
            logger.info("updateDocumentByComponentTemplate report-tool-logger-更新文档信息开始");
            Long componentIdLong = Long.parseLong(componentId);
            Long groupIdLong = StringUtils.isBlank(groupId) ? CommonConstants.L_1 : Long.parseLong(groupId);
            // Component templates use their own type code and otherwise follow
            // updateDocumentByTemplate, with no lookup of an existing record.
            Long id = (Long)wordTypeInfoService.addOrUpdateWordDocTypeInfo(componentIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeCode(), groupIdLong).getData();
            logger.info("updateDocumentByComponentTemplate report-tool-logger-更新文档信息结束:公共表主键{}", id);
            return true;
        } catch (Exception e){
            logger.error("updateDocumentByComponentTemplate report-tool-logger-更新文档信息异常", e);
            return false;
        }
    }
}
