package com.garnedor.document.excel.tools.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;
import com.garnedor.document.excel.tools.report.export.service.ExportExcelService;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.service.InstanceFileLinkCustomService;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceService;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.TemplateFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.template.dao.ReportToolFormTemplateMapper;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateParamCustomService;
import com.garnedor.document.server.DocumentServerApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that the report-form jobs rest on: template copy, parameter lists, attachment links and
 * the export of a sheet. Where a job stands behind the licence check, its steps are called here as
 * the guarded method calls them.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReportFormRulesTest {

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private ReportToolFormTemplateCustomService templateService;
    @Autowired
    private ReportToolFormTemplateMapper templateMapper;
    @Autowired
    private ReportToolFormTemplateParamCustomService paramService;
    @Autowired
    private TemplateFileLinkCustomService templateLinkService;
    @Autowired
    private InstanceFileLinkCustomService instanceLinkService;
    @Autowired
    private ReportToolFormInstanceService instanceService;
    @Autowired
    private ExportExcelService exportService;

    /** A template whose one sheet holds "Hello" in A1 and 42 in B1, kept in MongoDB. */
    private Long templateWithCells() {
        JSONObject sheet = new JSONObject();
        sheet.put("name", "Data");
        sheet.put("index", "0");
        sheet.put("order", 0);
        sheet.put("status", 1);
        sheet.put("row", 20);
        sheet.put("column", 10);
        sheet.put("celldata", JSON.parseArray("[{\"r\":0,\"c\":0,\"v\":{\"v\":\"Hello\",\"m\":\"Hello\",\"ct\":{\"t\":\"s\",\"fa\":\"General\"}}},"
                + "{\"r\":0,\"c\":1,\"v\":{\"v\":42,\"m\":\"42\",\"ct\":{\"t\":\"n\",\"fa\":\"General\"}}}]"));
        sheet.put("config", new JSONObject());
        return templateService.addImportFormTemplate("rules", new JSONArray(Collections.singletonList(sheet)).toJSONString());
    }

    private static ReportToolTemplateAttachmentFileLink link(String fileId) {
        ReportToolTemplateAttachmentFileLink link = new ReportToolTemplateAttachmentFileLink();
        link.setFileId(fileId);
        link.setFileName(fileId + ".txt");
        return link;
    }

    @Test
    void aTemplateCopyHasItsOwnSheetsLinksAndParameters() {
        Long source = templateWithCells();
        templateLinkService.saveOrUpdateByBusinessId(source, Collections.singletonList(link("701")));
        Map<String, Object> param = new HashMap<>();
        param.put("code", "sampleNo");
        paramService.saveOrUpdateByBusinessId(String.valueOf(source), Collections.singletonList(new ReportToolFormTemplateParam(param)));

        // copyReportFromTemplate, behind its check: the source's sheets (MongoDB) are stored again
        // under the copy's id, then its links and parameters are saved for the copy
        ReportToolFormTemplate copy = templateMapper.selectById(source);
        long copyId = IdWorker.getId();
        copy.setId(copyId);
        String sheets = templateService.getReportFormTemplateInfo(String.valueOf(source)).getTemplateJson();
        ReflectionTestUtils.invokeMethod(target(templateService), "setTemplateJson", sheets, copy);
        templateMapper.insert(copy);
        templateLinkService.saveOrUpdateByBusinessId(copyId, templateLinkService.getListByBusinessId(source));
        paramService.saveOrUpdateByBusinessId(String.valueOf(copyId), paramService.getListByBusinessId(String.valueOf(source)));

        JSONArray copied = templateService.reportFormLoadUrlJson(String.valueOf(copyId), null);
        assertEquals("Hello", copied.getJSONObject(0).getJSONArray("celldata").getJSONObject(0).getJSONObject("v").getString("v"));
        List<ReportToolTemplateAttachmentFileLink> sourceLinks = templateLinkService.getListByBusinessId(source);
        List<ReportToolTemplateAttachmentFileLink> copyLinks = templateLinkService.getListByBusinessId(copyId);
        assertEquals(1, sourceLinks.size());
        assertEquals("701", copyLinks.get(0).getFileId());
        assertNotEquals(sourceLinks.get(0).getId(), copyLinks.get(0).getId());
        assertEquals(1, paramService.getListByBusinessId(String.valueOf(source)).size());
        assertEquals("sampleNo", paramService.getListByBusinessId(String.valueOf(copyId)).get(0).getCode());
    }

    @Test
    void parameterListsComeFromTheFormAndAReportFindsItsTemplatesList() {
        Long templateId = templateWithCells();
        Map<String, Object> first = new HashMap<>();
        first.put("code", "a");
        first.put("name", "A");
        Map<String, Object> second = new HashMap<>();
        second.put("code", "b");
        second.put("defaultValue", 2);
        // saveReportFormTemplate, behind its check, turns the form's maps into the template's list
        Object target = target(templateService);
        ReflectionTestUtils.invokeMethod(target, "dealFormParameterList", Arrays.asList(first, second), String.valueOf(templateId));
        // a second save replaces the list
        ReflectionTestUtils.invokeMethod(target, "dealFormParameterList", Arrays.asList(first, second), String.valueOf(templateId));
        assertEquals(2, paramService.getListByBusinessId(String.valueOf(templateId)).size());

        ReportToolFormInstance report = new ReportToolFormInstance();
        report.setId(IdWorker.getId());
        report.setTemplateId(templateId);
        instanceService.save(report);
        JSONObject byReport = new JSONObject();
        byReport.put("reportId", String.valueOf(report.getId()));
        JSONArray params = JSON.parseObject(rest.postForObject("/excel/report/template/custom/getTemplateFormParameterList",
                ReportFormJobsHttpTest.json(byReport), String.class)).getJSONArray("data");
        assertEquals(2, params.size());
        assertEquals("2", params.stream().map(p -> ((JSONObject) p).getString("defaultValue")).filter(v -> v != null).findFirst().orElse(null));

        // neither a template nor a report: the failure is answered, not thrown
        JSONObject neither = JSON.parseObject(rest.postForObject("/excel/report/template/custom/getTemplateFormParameterList",
                ReportFormJobsHttpTest.json(new JSONObject()), String.class));
        assertFalse(neither.getBooleanValue("success"));
    }

    @Test
    void aReportTakesItsTemplatesLinksAndADeleteCountsEveryId() {
        Long templateId = templateWithCells();
        templateLinkService.saveOrUpdateByBusinessId(templateId, Arrays.asList(link("801"), link("802")));
        String reportId = String.valueOf(IdWorker.getId());
        // generateReport, behind its check, gives a new report its template's attachments
        instanceLinkService.saveByReportIdAndTemplateFiles(reportId, templateLinkService.getListByBusinessId(templateId));
        List<ReportToolInstanceAttachmentFileLink> links = instanceLinkService.getListByReportId(reportId);
        assertEquals(2, links.size());
        assertEquals(2, templateLinkService.getListByBusinessId(templateId).size());

        // one known id and one unknown: the known one goes, the answer is a failure
        Map<String, Object> ids = Collections.singletonMap("ids", links.get(0).getId() + ",999");
        assertFalse(instanceLinkService.delAttachmentFile(ids).isSuccess());
        assertEquals(1, instanceLinkService.getListByReportId(reportId).size());
    }

    @Test
    void aTemplateSheetExportsToAnXlsxThatPoiOpens() throws Exception {
        Long templateId = templateWithCells();
        DownloadExcelParamVo param = new DownloadExcelParamVo();
        param.setExportId(String.valueOf(templateId));
        param.setType("3");
        param.setExportName("rules");
        param.setExportActiveIndex("0");
        // exportXlsx and exportZipFile, behind their check, build the workbook this way
        XSSFWorkbook built = ReflectionTestUtils.invokeMethod(target(exportService), "getWb", param);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        built.write(bytes);
        built.close();
        try (XSSFWorkbook opened = new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("Data", opened.getSheetAt(0).getSheetName());
            assertEquals("Hello", opened.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertEquals(42, opened.getSheetAt(0).getRow(0).getCell(1).getNumericCellValue(), 0);
        }
        // a report without sheet data is refused before any file is made
        param.setExportId(String.valueOf(IdWorker.getId()));
        param.setType("4");
        assertTrue(assertFailsWith(param).contains("jsonZipStr"));
    }

    private static Object target(Object bean) {
        return AopTestUtils.getTargetObject(bean);
    }

    private String assertFailsWith(DownloadExcelParamVo param) {
        try {
            ReflectionTestUtils.invokeMethod(target(exportService), "getWb", param);
        } catch (RuntimeException e) {
            return String.valueOf(e.getMessage());
        }
        throw new AssertionError("no failure");
    }
}
