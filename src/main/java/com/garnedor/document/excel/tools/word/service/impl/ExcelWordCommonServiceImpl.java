/*
 * Records Excel report-tool documents in the shared word document type table and exports their
 * metadata. Each save method parses its string IDs to longs, settles a group ID and name, and
 * calls addOrUpdateWordDocTypeInfo with a type code set by the method: form template for both
 * template methods, form instance for both report methods, and component template for the
 * component method. The copy methods first read the record of the old ID and take its group, and
 * for reports its name, when the caller gives none. Save methods catch any exception, log it and
 * return false, so callers learn of failure only through the boolean. The download method writes
 * the document record and a group list as JSON files into a given folder.
 */
package com.garnedor.document.excel.tools.word.service.impl;

import com.alibaba.fastjson.JSON;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.common.service.WordModelGroupInfoService;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.common.util.FileUtil;
import com.garnedor.document.excel.tools.core.common.constants.CommonConstants;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Excel公共业务层接口实现类
 */
@Lazy(false)
@Service("com.garnedor.document.excel.tools.word.service.impl.ExcelWordCommonServiceImpl")
public class ExcelWordCommonServiceImpl implements IExcelWordCommonService {

    /**
     * Reads and writes the document type records; every method of this class goes through it.
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * Used only by downloadDocumentDataFile, to fetch the group list for export.
     */
    @Resource
    private WordModelGroupInfoService wordModelGroupInfoService;

    private static final Logger logger = LoggerFactory.getLogger(ExcelWordCommonServiceImpl.class);

    /**
     * 制作模板保存文档基本信息
     *
     * @param templateId 模板ID
     * @param documentName 模板名称
     * @param groupId 分组ID
     * @return 是否通过模板更新文档信息
     */
    @Override
    public boolean updateDocumentByTemplate(String templateId, String documentName, String groupId) {
        try {
            // A null or non-numeric templateId throws NumberFormatException here, which the catch
            // turns into a false result before anything is saved.
            Long templateIdLong = Long.parseLong(templateId);
            Long groupIdLong = CheckUtil.checkGroupIdGetLong(groupId);
            // The returned data is cast to Long and only logged; success is reported whenever no
            // exception is thrown, whatever this value is.
            Long id = (Long) wordTypeInfoService
                    .addOrUpdateWordDocTypeInfo(templateIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode(), groupIdLong).getData();
            logger.info("updateDocumentByTemplate report-tool-logger-更新文档信息结束:公共表主键{}",id);
            return true;
        } catch (Exception e) {
            logger.error("updateDocumentByTemplate report-tool-logger-更新文档信息异常",e);
            return false;
        }
    }

    /**
     * 复制模板保存基本信息
     *
     * @param templateId 模板ID
     * @param documentName 文档名称
     * @param oldTemplateId 旧模板标识
     * @param groupId 分组ID
     * @return 更新模板是否通过
     */
    @Override
    public boolean copyDocumentByTemplate(String templateId, String documentName, String oldTemplateId, String groupId) {
        try {
            // Default group, kept when no record exists for the old template; in that case a
            // passed groupId is ignored.
            Long groupIdLong =CommonConstants.L_1;
            Long oldTemplateIdLong = Long.parseLong(oldTemplateId);
            WordDocTypeInfo wordDocTypeInfo = wordTypeInfoService.getInfoByReportId(oldTemplateIdLong);
            if(HussarUtils.isNotEmpty(wordDocTypeInfo)){
                // Example: groupId null with an old record in group 42 puts the copy in group 42,
                // while groupId "7" puts it in group 7; here the value is parsed with
                // Long.valueOf, not through CheckUtil as in the update methods.
                groupIdLong= HussarUtils.isNotEmpty(groupId)?Long.valueOf(groupId): wordDocTypeInfo.getGroupId();
            }
            // The new ID is parsed only after the old record is read, so a bad templateId fails
            // after that read but before any write.
            Long templateIdLong = Long.parseLong(templateId);
            Long id = (Long) wordTypeInfoService
                    .addOrUpdateWordDocTypeInfo(templateIdLong, documentName,DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode(), groupIdLong).getData();
            logger.info("copyDocumentByTemplate report-tool-logger-更新文档信息结束:公共表主键{}",id);
            return true;
        } catch (Exception e) {
            logger.error("copyDocumentByTemplate report-tool-logger-更新文档信息异常",e);
            return false;
        }
    }

    /**
     *  保存实例文档基本信息
     *
     * @param reportId 报表ID
     * @param documentName 文档名称
     * @param groupId 分组ID
     * @return 跟新文档信息是否通过
     */
    @Override
    public boolean updateDocumentByReport(String reportId, String documentName, String groupId) {
        try {
            Long reportIdLong = Long.parseLong(reportId);
            Long groupIdLong = CheckUtil.checkGroupIdGetLong(groupId);
            // Reads the record of the same ID being saved, only to keep its stored name when
            // documentName is null, empty or whitespace, so a call with a blank name leaves the
            // name as it was.
            WordDocTypeInfo wordDocTypeInfo = wordTypeInfoService.getInfoByReportId(reportIdLong);
            if(HussarUtils.isNotEmpty(wordDocTypeInfo)){
                documentName= StringUtils.isBlank(documentName)?wordDocTypeInfo.getReportName():documentName;
            }
            Long id = (Long) wordTypeInfoService
                    .addOrUpdateWordDocTypeInfo(reportIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode(), groupIdLong).getData();
            logger.info("updateDocumentByReport report-tool-logger-更新文档信息结束:公共表主键{}",id);
            return true;
        } catch (Exception e) {
            logger.error("updateDocumentByReport report-tool-logger-更新文档信息异常",e);
            return false;
        }
    }

    /**
     * 复制实例报保存文档基本信息
     *
     * @param reportId 报表ID
     * @param documentName 文档名称
     * @param oldReportId 旧报表木标识
     * @param groupId 分组ID
     * @return 复制实例文档信息是否通过
     */
    @Override
    public boolean copyDocumentByReport(String reportId, String documentName, String oldReportId, String groupId) {
        try {
            // As with template copies, the default group is used and groupId ignored when the old
            // report has no record; documentName is then passed on as given, even if blank.
            Long groupIdLong = CommonConstants.L_1;
            Long oldReportIdLong = Long.parseLong(oldReportId);
            WordDocTypeInfo wordDocTypeInfo = wordTypeInfoService.getInfoByReportId(oldReportIdLong);
            if(HussarUtils.isNotEmpty(wordDocTypeInfo)){
                groupIdLong= HussarUtils.isNotEmpty(groupId)?Long.valueOf(groupId): wordDocTypeInfo.getGroupId();
                documentName= StringUtils.isBlank(documentName)?wordDocTypeInfo.getReportName():documentName;
            }
            Long reportIdLong = Long.parseLong(reportId);
            Long id = (Long) wordTypeInfoService
                    .addOrUpdateWordDocTypeInfo(reportIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode(), groupIdLong).getData();
            logger.info("copyDocumentByReport report-tool-logger-更新文档信息结束:公共表主键{}",id);
            return true;
        } catch (Exception e) {
            logger.error("copyDocumentByReport report-tool-logger-更新文档信息异常",e);
            return false;
        }
    }

    /**
     * @param componentId   子模板ID
     * @param documentName  子文档名称
     * @param groupId       分组ID
     * @return 更新子模板文档信息是否通过
     */
    public boolean updateDocumentByComponentTemplate(String componentId, String documentName, String groupId) {
        try {
            // Same flow as updateDocumentByTemplate, but stored under the component template type
            // code.
            Long componentIdLong = Long.parseLong(componentId);
            Long groupIdLong = CheckUtil.checkGroupIdGetLong(groupId);
            Long id = (Long) wordTypeInfoService
                    .addOrUpdateWordDocTypeInfo(componentIdLong, documentName, DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeCode(), groupIdLong).getData();
            logger.info("updateDocumentByComponentTemplate report-tool-logger-更新文档信息结束:公共表主键{}",id);
            return true;
        } catch (Exception e) {
            logger.error("updateDocumentByComponentTemplate report-tool-logger-更新文档信息异常",e);
            return false;
        }
    }

    /**
     * 下载关联文档信息
     *
     * @param documentPath 文档物理地址
     * @param docId 文档ID
     */
    @Override
    public void downloadDocumentDataFile(String documentPath, Long docId) {
        // Default group, used for the group export when the document has no record.
        Long groupIdLong = CommonConstants.L_1;
        // Queries with a one-element list; only the first result's group is used, while all
        // results are written to the file.
        List<WordDocTypeInfo> wordDocTypeInfos = wordTypeInfoService.getListByReportIds(Collections.singletonList(docId));
        if(HussarUtils.isNotEmpty(wordDocTypeInfos)){
            groupIdLong = wordDocTypeInfos.get(0).getGroupId();
            // The record file is written only when a record exists.
            FileUtil.writeJsonToFile(JSON.toJSONString(wordDocTypeInfos), documentPath, "wordTypeInfo.json");
        }

        // Runs even when no record was found, then with the default group ID; no exception is
        // caught in this method, so read or write errors reach the caller, and the group file is
        // skipped when the list is empty.
        List<WordModelGroupInfo> groupInfoList = wordModelGroupInfoService.getAllParentGroupInfoList(groupIdLong);
        if (HussarUtils.isNotEmpty(groupInfoList)) {
            if (HussarUtils.isNotEmpty(groupInfoList)) {
                FileUtil.writeJsonToFile(JSON.toJSONString(groupInfoList), documentPath, "documentGroup.json");
            }
        }
    }
}
