/*
 * Exposes stored report snapshots through the shared document interface, so a report instance can
 * be queried, created, copied, imported, saved, exported, downloaded and deleted like other
 * document types. Methods that take an id first pass it through checkDocId, then hand persistence
 * to the statement base service, group links to the word type info service, file production and
 * retrieval to the exporter and OSS file service, and report generation to the core service.
 * Several interface methods only log or return fixed values. The class keeps no mutable state of
 * its own; every field is an injected service.
 */
package com.garnedor.document.excel.tools.word.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.excel.tools.core.common.reportEnum.FrontendEnum;
import com.garnedor.document.excel.tools.core.common.reportEnum.ResultEnum;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.excel.tools.core.common.utils.InitDataUtil;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.file.service.IOssFileService;
import com.garnedor.document.excel.tools.hook.service.IExcelPreHookNameHookService;
import com.garnedor.document.excel.tools.statement.service.IExcelCoreService;
import com.garnedor.document.excel.tools.statement.service.IExcelStatementBaseService;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.service.IExcelExporterService;
import com.garnedor.hussar.application.excel.service.IExcelImportService;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 对外 公用的文档api实现类
 * 本类中实现的业务，实际为 报表 的对外对用的方法，公文服务没有这种方法
 */

@Service("com.garnedor.document.excel.tools.word.service.impl.ExcelInstanceWordServiceImpl")
@HussarTokenDs
public class ExcelInstanceWordServiceImpl implements CommonDocumentInterface {

    private static final Logger logger = LoggerFactory.getLogger(ExcelInstanceWordServiceImpl.class);

    @Resource
    private IExcelStatementBaseService excelStatementBaseService;

    @Resource
    private IExcelWordCommonService excelWordCommonService;

    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    @Resource
    private IExcelExporterService excelExporterService;

    /**
     * The field has the same name as its interface type; Java resolves a simple name to the
     * variable first, so calls such as IOssFileService.fileDownload go to this injected instance,
     * not to a static method.
     */
    @Resource
    private IOssFileService IOssFileService;

    @Resource
    private IExcelImportService excelImportService;

    @Resource
    private IExcelCoreService excelCoreService;

    /**
     * Supplies the hook name that importDocument hands to the spreadsheet import parser.
     */
    @Autowired
    private IExcelPreHookNameHookService preNameHookService;

    /**
     * 检查docId
     *
     * @param docId 文档id
     */
    public void checkDocId(Long docId) {
        // A null id stops the call with IllegalArgumentException carrying the frontend message;
        // callers that do not catch it pass it upward, including deleteDocument, whose check sits
        // outside its try block.
        if (docId == null) {
            throw new IllegalArgumentException(FrontendEnum.RETURN_ID_NULL.getDescription());
        }
    }


    /**
     * Plain alias of queryOffice, so both entry points return the same result.
     */
    public DocumentDetailsVo queryDocumentDetail(Long reportId) {
        return queryOffice(reportId);
    }

    /**
     * 获取office文档内容
     *
     * @param reportId 实例id
     * @return DocumentDetailsVo
     */
    @Override
    public DocumentDetailsVo queryOffice(Long reportId) {
        logger.info("queryOffice 启动");
        checkDocId(reportId);
        logger.info("调用报表的查询方法，返回基础数据信息");

        // The lookup can return null; the branch below handles that case without throwing.
        SysReportSnapshot reportInfo = excelStatementBaseService.getExcelStatementById(reportId);
        DocumentDetailsVo documentDetailsVo = new DocumentDetailsVo();
        documentDetailsVo.setId(reportId);
        documentDetailsVo.setType(DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode());
        // Group links are loaded before the null check, so the query runs even when the snapshot
        // is missing.
        List<WordDocTypeInfo> wordDocTypeInfos = wordTypeInfoService.queryList(reportId);
        // extendResult always holds docId. modelName is added only when the snapshot exists, and
        // groupId only when at least one link is also found. With two links, only the first link's
        // group id is reported.
        Map<String, Object> extendResult = new HashMap<>(16);
        extendResult.put("docId", reportId);
        // A missing snapshot still yields a VO, with an explanatory message placed in content
        // instead of design data, and with no document name.
        if (reportInfo == null) {
            //没有查询到数据时
            documentDetailsVo.setContent("报表未从数据库查询出数据，请排查主键是否在报表表存在");
        } else {
            documentDetailsVo.setContent(reportInfo.getDesignInformation());
            documentDetailsVo.setDocumentName(reportInfo.getSnapshotName());
            extendResult.put("modelName", reportInfo.getSnapshotName());
            if (HussarUtils.isNotEmpty(wordDocTypeInfos)) {
                extendResult.put("groupId", wordDocTypeInfos.get(0).getGroupId());
            }
        }
        // 拓展返回结果
        documentDetailsVo.setExtendResult(extendResult);
        return documentDetailsVo;
    }

    /**
     * 创建空白文档
     *
     * @param documentName 名称
     * @param type         类型
     * @return 文档id
     */
    public Long addBlankDocument(String documentName, String type) {
        logger.info("报告只能生成 无空白创建 启动");
        // This two-argument overload creates nothing and returns 0L; the three-argument overload
        // further down performs the actual creation.
        return 0L;
    }


    /**
     * 根据文档id复制文档
     *
     * @param reportId 源文档id
     * @param docName    复制的新名称
     * @param groupId  新的分组id
     * @return 新文档id
     */
    public Long copyDocument(Long reportId, String docName, String groupId) {
        checkDocId(reportId);
        SysReportSnapshot sysReportSnapshotById = excelStatementBaseService.getExcelStatementById(reportId);
        if (sysReportSnapshotById == null) {
            logger.error("根据文档id查询文档信息失败，请排查文档id是否正确");
            // A missing source returns -1L, the failure value the copy controllers check.
            return -1L;
        } else {
            // The copy carries over the source's reportId, design JSON and description. The name
            // becomes docName when that is not empty; otherwise the source name is reused.
            SnapShotVo sysReportById = new SnapShotVo();
            sysReportById.setReportId(sysReportSnapshotById.getReportId());
            if (HussarUtils.isNotEmpty(docName)) {
                sysReportById.setSnapshotName(docName);
            } else {
                sysReportById.setSnapshotName(sysReportSnapshotById.getSnapshotName());
            }
            sysReportById.setDesignInformation(sysReportSnapshotById.getDesignInformation());
            sysReportById.setDescription(sysReportSnapshotById.getDescription());
            // A null result from the copy call leads to the null return below, which is distinct
            // from the -1L returned for a missing source.
            Long newReportId = excelStatementBaseService.copyExcelStatement(sysReportById);
            if (newReportId != null) {
                logger.info("调用报表的复制方法，返回新报告主键:{}", newReportId);
                // Registers the new copy with the word common service, passing the new id, the
                // resolved name, the source id and the target group, with both ids as strings.
                excelWordCommonService.copyDocumentByReport(newReportId.toString(), sysReportById.getSnapshotName(),
                    String.valueOf(reportId), groupId);
                return newReportId;
            }
            return null;
        }
    }

    public void downloadDocument(HttpServletResponse httpServletResponse, Long reportId) {

    }

    public void previewPDF(HttpServletResponse httpServletResponse, Long reportId) {

    }

    public ApiResponse<Long> importDocument(MultipartFile file, Long groupId, String docName) {
        try {
            logger.info("调用报表的导入方法开始");
            // The group id is normalized to a string before anything is parsed, and that string is
            // used when the record is stored.
            String groupIdString = CheckUtil.checkGroupIdString(groupId);
            String preHookName = preNameHookService.getPreHookName();
            // The upload is parsed into workbook data, and that data is then serialized to JSON as
            // the snapshot's design information.
            IWorkbookData workbookData = excelImportService.handleExcelImport(file, preHookName);
            logger.info("调用报表的导入方法结束");
            //组装snapShotVo
            SnapShotVo sysReportById = new SnapShotVo();
            sysReportById.setSnapshotName(docName);
            // Only this creation path assigns a snowflake id up front; the other add paths leave
            // reportId unset on the VO.
            sysReportById.setReportId(IdUtil.getSnowflakeNextId());
            sysReportById.setDesignInformation(JsonUtil.asJSONString(workbookData));
            //调用报表新增方法入库并返回主键
            Long reportId = excelStatementBaseService.addExcelStatement(sysReportById, groupIdString);
            return ApiResponse.success(reportId);
        } catch (Exception e) {
            // Any failure during parsing, serialization or storage is turned into a failed
            // ApiResponse whose text ends with the exception message, so no exception leaves this
            // method.
            return ApiResponse.fail(ResultEnum.RETURN_IMPORT_FILE_ERROR.getDescription() + e.getMessage());
        }
    }

    public void exportDocument(HttpServletResponse httpServletResponse, Long reportId) {
        checkDocId(reportId);
        // Exports the snapshot to a stored file and receives that file's id, which the OSS service
        // then streams into the servlet response. downDocument(response, id) follows the same
        // steps.
        Long fileId = excelExporterService.exportSnapshotSheet(reportId, new ArrayList<>(), new ArrayList<>());
        logger.info("exportDocument 获取报表excel文档方法结束，返回文件id{}", fileId);
        IOssFileService.fileDownload(httpServletResponse, fileId);
    }


    public DocDataBindInfo getBindConfig(GenerateReportParam generateReportParam) {
        return null;
    }

    public Long generateReport(Long reportId, JSONObject jsonObject) {
        return 0L;
    }

    public Long generateReportIncrement(Long reportId, JSONObject jsonObject) {
        return 0L;
    }

    public JSONObject executeJsGenerateReportJson(Long id, String data, boolean fullReplace) {
        return null;
    }

    public DocumentSplitVo getDocumentById(Long docId) {
        return null;
    }

    public Long addBlankDocument(String documentName, String type, String groupId) {
        // A blank type is only logged; creation continues either way.
        if (StringUtils.isBlank(type)) {
            logger.error("type 参数空");
        }

        // Blank or null names become the default untitled label.
        String reportName = StringUtils.isBlank(documentName) ?
            "无标题文档" : documentName;
        SnapShotVo snapShotVo = new SnapShotVo();
        snapShotVo.setSnapshotName(reportName);
        // New blank documents start from the initial workbook JSON built by InitDataUtil, not from
        // empty content.
        snapShotVo.setDesignInformation(InitDataUtil.initJsonData());
        Long reportId = excelStatementBaseService.addExcelStatement(snapShotVo, groupId);
        logger.info("添加空白文档addBlankDocument,调用报表的新增方法 addSnapshot 结束，返回的报表主键:{}", reportId);
        return reportId;
    }

    public boolean deleteDocument(Long reportId) {
        checkDocId(reportId);
        try {
            // Group links are removed before the snapshot row. The result is the base service's
            // boolean, or false when either step throws.
            wordTypeInfoService.deleteByReportId(reportId);
            return excelStatementBaseService.delExcelStatement(Collections.singletonList(reportId));
        } catch (Exception e) {
            logger.error("deleteDocument 删除文档 报表表 异常", e);
            return false;
        }
    }

    public void downDocument(HttpServletResponse httpServletResponse, Long reportId) {
        checkDocId(reportId);
        Long fileId = excelExporterService.exportSnapshotSheet(reportId, new ArrayList<>(), new ArrayList<>());
        logger.info("downDocument 获取报表excel文档方法结束，返回文件id{}", fileId);
        IOssFileService.fileDownload(httpServletResponse, fileId);
    }

    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap, String docId) {
        logger.info("insertOrUpdateDocument 请期待下个版本");
    }

    public void createDocumentRelationFile(String documentPath, Long docId) {
        logger.info("createDocumentRelationFile 请期待下个版本");
    }

    public Long importDocumentData(String unZipPath, String cacheKey, DocImportCtx docImportCtx) throws IOException {
        logger.info("importDocumentData 请期待下个版本");
        return null;
    }

    public Long dealImageSize(Long docId) {
        logger.info("dealImageSize 暂不处理");
        return 0L;
    }


    /**
     * 增量生成报告
     * @param generateReportParam 生成报告需要拼装的数据
     * @return ApiResponse
     */
    public ApiResponse<Object> generateReport(GenerateReportParam generateReportParam) {
        // Both generateReport overloads that take GenerateReportParam call the incremental
        // generator, so full and incremental requests follow the same path.
        return excelCoreService.incrementGenerateExcelReport(generateReportParam);
    }

    /**
     * 增量生成报告
     * @param generateReportParam 生成报告需要拼装的数据
     * @return ApiResponse
     */
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        return excelCoreService.incrementGenerateExcelReport(generateReportParam);
    }

    /**
     * 模板创建报告
     * @param generateReportParam 生成报告需要拼装的数据
     * @return ApiResponse
     */
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        // Template creation goes through generateReport and so ends in the same incremental
        // generator.
        return generateReport(generateReportParam);
    }

    /**
     * 保存文档
     *
     * @param documentSaveDetailsDto 保存文档参数传递实体
     * @return 保存文档结果实体
     */
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetailsDto) {
        // Three outcomes: a blank docId creates a record; a docId with no stored row also creates
        // one, under a fresh id rather than the given one; a found row is updated in place. For
        // example, docId "123" with no stored row returns a new id, not "123".
        DocumentSaveDetailsVo result = new DocumentSaveDetailsVo();
        // 文档id
        String docId = documentSaveDetailsDto.getDocId();
        // 分组id
        String groupId = CheckUtil.checkGroupIdGetString(documentSaveDetailsDto.getGroupId());
        // 文档名称
        String docName = documentSaveDetailsDto.getDocName();
        // 文档类型
        int type = documentSaveDetailsDto.getDocType();
        // 前端传递的参数
        Map<String, Object> excelParam = documentSaveDetailsDto.getParam();
        // 根据docId判断。如果docId为空走新增
        if (StringUtils.isBlank(docId)) {
            SnapShotVo addReportSnapshot = new SnapShotVo();
            // 判断是否传入内容
            if (ObjectUtils.isNotEmpty(excelParam) && excelParam.containsKey("content")) {
                // 获取内容
                String content = (String) excelParam.get("content");
                addReportSnapshot.setDesignInformation(content);
            }
            docName = HussarUtils.isBlank(docName) ? "无标题文档" : docName;
            // 文档名称
            addReportSnapshot.setSnapshotName(docName);
            // 执行新增逻辑
            Long addId = excelStatementBaseService.addExcelStatement(addReportSnapshot, groupId);
            result.setDocId(addId.toString());
        } else {
            // docId不为空时走查询，并更改名称和内容
            SysReportSnapshot byId = excelStatementBaseService.getExcelStatementById(Long.parseLong(docId));
            if (byId == null) {
                SnapShotVo updateAddReport = new SnapShotVo();
                // 判断是否传入内容
                if (ObjectUtils.isNotEmpty(excelParam) && excelParam.containsKey("content")) {
                    // 获取内容
                    String content = (String) excelParam.get("content");
                    updateAddReport.setDesignInformation(content);
                }
                docName = HussarUtils.isBlank(docName) ? "无标题文档" : docName;
                updateAddReport.setSnapshotName(docName);
                Long addId = excelStatementBaseService.addExcelStatement(updateAddReport, groupId);
                // The add result is checked for null here, leaving docId null in the response.
                result.setDocId(addId == null ? null : addId.toString());
            } else {
                // Without a content key, the stored design information stays unchanged; only the
                // name may change.
                if (ObjectUtils.isNotEmpty(excelParam) && excelParam.containsKey("content")) {
                    // 获取内容
                    String content = (String) excelParam.get("content");
                    byId.setDesignInformation(content);
                }
                // docName为空时沿用已查的名称
                docName = HussarUtils.isBlank(docName) ? byId.getSnapshotName() : docName;
                byId.setSnapshotName(docName);
                // 执行更新逻辑
                excelStatementBaseService.editExcelStatement(byId);
                result.setDocId(docId);
            }
        }
        // The response echoes the resolved name, so on creation a blank input comes back as the
        // default label.
        result.setDocName(docName);
        result.setDocType(type);
        result.setGroupId(groupId);
        return ApiResponse.success(result);
    }

    /**
     * 下载文档
     *
     * @param docId docId
     * @return 文档中包含的信息
     */
    public DocumentDownloadStreamDTO downDocument(Long docId) {
        DocumentDownloadBytesDTO download = downDocumentBytes(docId);
        // Wraps the byte download in an in-memory stream, with null passed through when the byte
        // download returns null.
        return download == null ? null
                : new DocumentDownloadStreamDTO(new ByteArrayInputStream(download.getFileContent()), download.getFileName(), download.getFileSuffix());
    }

    /**
     * 下载文档
     *
     * @param docId docId
     * @return 文档中包含的信息
     */
    public DocumentDownloadBytesDTO downDocumentBytes(Long docId) {
        checkDocId(docId);
        // Exports first to obtain a file id; that id then fetches the bytes (as a string) and the
        // attachment metadata (as a Long).
        Long fileId = excelExporterService.exportSnapshotSheet(docId, new ArrayList<>(), new ArrayList<>());
        // 数据流
        byte[] data = IOssFileService.getFileBytes(String.valueOf(fileId));

        AttachmentManagerModelVo attachmentManagerModelVo = IOssFileService.getByfFileId(fileId);
        String fileName = attachmentManagerModelVo.getFileName();
        String suffix = attachmentManagerModelVo.getAttachmentType();

        // The content type is fixed to the xlsx spreadsheet MIME type, while the name and suffix
        // come from the stored attachment record.
        return new DocumentDownloadBytesDTO(data, fileName,suffix,
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }
}
