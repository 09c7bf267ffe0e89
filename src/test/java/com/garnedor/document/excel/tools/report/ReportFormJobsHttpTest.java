package com.garnedor.document.excel.tools.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.ZipUtil;
import com.garnedor.document.server.DocumentServerApplication;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The report-form jobs through HTTP. Report forms are made the way the program makes them
 * (a blank document of the form's type); the paths behind the licence check answer its refusal.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReportFormJobsHttpTest {

    static final String REFUSAL = "授权验证失败，请申请智能报告模块授权！";

    @Autowired
    private TestRestTemplate rest;

    static HttpEntity<String> json(Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new HttpEntity<>(JSON.toJSONString(body), headers);
    }

    private JSONObject post(String path, Object body) {
        return JSON.parseObject(rest.postForObject(path, json(body), String.class));
    }

    private String form(String path, String... pairs) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        return rest.postForObject(path, form, String.class);
    }

    /** A blank report form of the given document type, made through the common document API. */
    private String blank(String type) {
        return JSON.parseObject(form("/document/common/base/custom/addBlankDocument", "documentName", "R-" + type, "type", type))
                .getString("data");
    }

    @Test
    void exportAnswersTheLicenceRefusalWithAnEmptyBody() {
        String reportId = blank("reportToolFromInstance");
        JSONObject param = new JSONObject();
        param.put("exportId", reportId);
        param.put("type", "4");
        param.put("exportName", "r1");
        for (String path : new String[]{"downloadExcelFile", "downloadExcelZipFile"}) {
            ResponseEntity<byte[]> answer = rest.postForEntity("/excel/report/instance/exportExcel/" + path, json(param), byte[].class);
            assertEquals(200, answer.getStatusCodeValue());
            assertTrue(answer.getBody() == null || answer.getBody().length == 0, path);
        }
    }

    @Test
    void testRowsAndTheGuardedDataStructure() {
        JSONArray rows = post("/excel/report/external/test/testRestList", null).getJSONArray("data");
        assertEquals(4, rows.size());
        assertEquals("3", rows.getJSONObject(3).getString("检测结果"));
        JSONObject structure = JSON.parseObject(rest.getForObject("/excel/report/template/external/getTemplateDynamicDataStructure?templateId=1", String.class));
        assertEquals(REFUSAL, structure.getString("msg"));
    }

    @Test
    void reportSheetsLoadAndTheGuardedPathsRefuse() {
        String reportId = blank("reportToolFromInstance");
        String base = "/excel/report/instance/custom/";
        JSONArray sheets = JSON.parseArray(form(base + "reportFormLoadUrlJson", "gridKey", reportId));
        assertEquals("Sheet1", sheets.getJSONObject(0).getString("name"));
        assertTrue(JSON.parseObject(form(base + "reportFormLoadSheetUrlJson", "gridKey", reportId, "index", "0")).containsKey("0"));
        assertEquals(1, ((JSONArray) ZipUtil.unZipReport(form(base + "reportFormLoadUrlStr", "gridKey", reportId))).size());
        JSONObject byId = new JSONObject();
        byId.put("reportId", reportId);
        assertEquals(REFUSAL, post(base + "getReportInfo", byId).getString("msg"));
        assertEquals(REFUSAL, post(base + "generateReport", byId).getString("msg"));
    }

    @Test
    void attachmentsAreAddedListedDeletedAndDraggedFromAComponent() {
        String reportId = blank("reportToolFromInstance");
        String base = "/excel/report/instance/attachmentFileLink/custom/";
        JSONObject file = new JSONObject();
        file.put("reportId", reportId);
        file.put("fileId", "501");
        file.put("fileName", "a.txt");
        assertTrue(post(base + "addAttachmentFile", file).getBooleanValue("success"));
        JSONObject byReport = new JSONObject();
        byReport.put("reportId", reportId);
        JSONArray links = post(base + "getAttachmentFileList", byReport).getJSONArray("data");
        assertEquals("a.txt", links.getJSONObject(0).getString("fileName"));
        assertTrue(post(base + "delAttachmentFile", Collections.singletonMap("ids", links.getJSONObject(0).getString("id"))).getBooleanValue("success"));
        assertTrue(post(base + "getAttachmentFileList", byReport).getJSONArray("data").isEmpty());

        // a component's attachments dragged into a template
        String componentId = blank("reportToolFormComponentTemplate");
        String templateId = blank("reportToolFormTemplate");
        JSONObject compFile = new JSONObject();
        compFile.put("componentId", componentId);
        compFile.put("fileId", "502");
        compFile.put("fileName", "c.txt");
        assertTrue(post("/excel/report/template/component/attachmentFileLink/custom/addCompAttachmentFile", compFile).getBooleanValue("success"));
        String tempBase = "/excel/report/template/attachmentFileLink/custom/";
        JSONObject drag = new JSONObject();
        drag.put("componentId", componentId);
        drag.put("templateId", templateId);
        assertTrue(post(tempBase + "templateComponentDrag", drag).getBooleanValue("success"));
        JSONArray templateLinks = post(tempBase + "getTempAttachmentFileList", Collections.singletonMap("templateId", templateId)).getJSONArray("data");
        assertEquals("c.txt", templateLinks.getJSONObject(0).getString("fileName"));
    }

    @Test
    void componentTemplatesAreSavedPagedCopiedAndDeleted() {
        String base = "/excel/report/template/component/custom/";
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("name", "comp-template");
        parts.add("code", "comp");
        parts.add("json", "[{\"name\":\"S\",\"index\":\"0\"}]");
        parts.add("imgZipBlob", new ByteArrayResource(new byte[]{1, 2, 3}) {
            @Override
            public String getFilename() {
                return "img.png";
            }
        });
        JSONObject saved = JSON.parseObject(rest.postForObject(base + "saveReportFormCompTemplate", parts, String.class));
        String id = saved.getJSONObject("data").getString("businessId");
        // the same name again is refused
        assertFalse(JSON.parseObject(rest.postForObject(base + "saveReportFormCompTemplate", parts, String.class)).getBooleanValue("success"));

        JSONObject query = new JSONObject();
        query.put("current", 1);
        query.put("size", 10);
        query.put("name", "comp-");
        JSONObject page = post(base + "hussarQueryPage", query).getJSONObject("data");
        assertEquals(1, page.getIntValue("count"));
        assertEquals("[{\"name\":\"S\",\"index\":\"0\"}]", post(base + "getReportFormCompTemplateInfo", Collections.singletonMap("id", id)).getJSONObject("data").getString("json"));

        String copyId = JSON.parseObject(form(base + "copyReportFormCompTemplate", "templateComponentId", id)).getJSONObject("data").getString("templateComponentId");
        assertNotEquals(id, copyId);
        assertTrue(JSON.parseObject(form(base + "del", "ids", id + "," + copyId)).getBooleanValue("data"));
        assertEquals(0, post(base + "hussarQueryPage", query).getJSONObject("data").getIntValue("count"));
    }

    @Test
    void templatesLoadListTheirParametersAndAreDeleted() {
        String templateId = blank("reportToolFormTemplate");
        String base = "/excel/report/template/custom/";
        assertEquals("Sheet1", JSON.parseArray(form(base + "reportFormLoadUrlJson", "gridKey", templateId)).getJSONObject(0).getString("name"));
        assertTrue(JSON.parseObject(ZipUtil.unZipReportToStr(form(base + "reportFormLoadSheetUrlStr", "gridKey", templateId, "index", "0",
                "parentSheet", "", "oldSheetName", "a", "newSheetName", "b"))).containsKey("0"));
        JSONObject byId = new JSONObject();
        byId.put("templateId", templateId);
        assertTrue(post(base + "getTemplateFormParameterList", byId).getJSONArray("data").isEmpty());
        assertEquals(REFUSAL, post(base + "saveReportFormTemplate", byId).getString("msg"));
        assertEquals(REFUSAL, post(base + "copyReportFromTemplate", byId).getString("msg"));
        assertTrue(post(base + "batchDelReportFormTemplateById", Collections.singletonList(templateId)).getBooleanValue("success"));
        // a second delete finds nothing
        assertFalse(post(base + "batchDelReportFormTemplateById", Collections.singletonList(templateId)).getBooleanValue("success"));
    }
}
