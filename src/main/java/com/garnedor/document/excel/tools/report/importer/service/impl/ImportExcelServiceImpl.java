/*
 * Imports an uploaded .xlsx workbook as a report-tool document. The file is validated, parsed into
 * LuckySheet objects, serialized to JSON, compressed with ZipUtil and saved through setDb. setDb
 * picks the instance store or the template store by type, and after a non-zero id it registers the
 * document in the common table through WordExcelCommonService. Validation failures throw
 * HussarException to the caller, while common-table failures show up only as that service's false
 * result.
 */
package com.garnedor.document.excel.tools.report.importer.service.impl;

import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.core.common.utils.ZipUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.ReportToolImportExcelUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.report.external.service.WordExcelCommonService;
import com.garnedor.document.excel.tools.report.importer.service.ImportExcelService;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceCustomService;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateCustomService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("document.excel.tools.report.importer.service.impl.ImportExcelServiceImpl")
public class ImportExcelServiceImpl implements ImportExcelService {

    /**
    * ExcelUtil
    */
    @Autowired
    private ReportToolImportExcelUtil excelUtil;

    /**
    * ReportToolFormTemplateCustomService
    */
    @Autowired
    private ReportToolFormTemplateCustomService toolFormTemplateCustomService;

    /**
    * ReportToolFormInstanceCustomService
    */
    @Autowired
    private ReportToolFormInstanceCustomService toolFormInstanceCustomService;

    /**
    * 公共表服务
    */
    @Autowired
    private WordExcelCommonService wordExcelCommonService;


    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(ImportExcelServiceImpl.class);




    /*
    * @Description:导入Excel
    * @param: [file, docName, groupId, type]
    * @return: com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<java.lang.Long>
    */
    @Override
    public ApiResponse<Long> importExcel(MultipartFile file, String docName, String groupId, String type) throws Exception {
        logger.info("importExcel 导入excel 开始");
        String json = null;
        // When HussarUtils.isNotEmpty reports no file, parsing is skipped and json stays null, yet
        // setDb still creates a record with that null content.
        if(HussarUtils.isNotEmpty(file))
        {
            // Size is checked before type, so an empty file named .xls reports the size error;
            // either check throws before anything is stored.
            checkFileSize(file);
            checkFileType(file);
            List<LuckySheet> luckySheets = this.excelUtil.importExcel(file);
            // The compressed JSON string, not the raw JSON, is what the stores receive.
            json = ZipUtil.zipReport(JsonUtil.asJSONString(luckySheets));
        }
        logger.info("importExcel 解析完成");
        Long id = setDb(type, json, docName, groupId);

        logger.info("importExcel 导入excel 结束");
        return ApiResponse.success(id);
    }

    private static void checkFileSize(MultipartFile file) {
        // A zero-byte upload fails either test and gets the same message.
        if (file.isEmpty() || file.getSize() == 0L) {
            throw new HussarException("上传失败，文件大小不能为 0 kb");
        }
    }

    private static void checkFileType(MultipartFile file) {
        // The suffix test is case-sensitive, so report.XLSX and report.xls are both rejected; a
        // missing original filename throws NullPointerException from requireNonNull, not
        // HussarException.
        if (!Objects.requireNonNull(file.getOriginalFilename()).endsWith(".xlsx")) {
            throw new HussarException("上传失败，文件格式错误");
        }
    }

    private Long setDb(String type, String json, String docName, String groupId){
        logger.info("setDb 导入excel 开始");
        Long id = 0L;
        // Only the exact string "4" selects a report instance; null, "4 " or any other value goes
        // to the template branch.
        if (type != null && type.equals("4")) {
            id = this.toolFormInstanceCustomService.addImportFormReport(docName, json);
            // A zero id means the store created nothing, so the common table is skipped and 0 is
            // returned; the boolean from the common-table update is not checked, so the new id is
            // returned even when that step fails.
            if (id != 0) {
                logger.info("setDb 导入excel 往报告表塞入数据结束");
                this.wordExcelCommonService.updateDocumentByReport(String.valueOf(id), docName, groupId);
                logger.info("setDb updateDocumentByReport 导入excel 往公共表塞入数据结束");
            }
        } else {
            id = this.toolFormTemplateCustomService.addImportFormTemplate(docName, json);
            if (id != 0) {
                logger.info("setDb 导入excel 往模板表塞入数据结束");
                this.wordExcelCommonService.updateDocumentByTemplate(String.valueOf(id), docName, groupId);
                logger.info("setDb updateDocumentByTemplate 导入excel 往公共表塞入数据结束");
            }
        }
        logger.info("setDb 导入excel 结束");
        return id;
    }

}
