/*
 * Drives the custom data source endpoints over HTTP against a running server on a random port,
 * checking each through the JSON envelope it answers with. The helpers post a JSON body to an
 * endpoint under PATH and parse the reply, build a SQL source, and list a template's sources split
 * into base, extension and signature image groups. The first test runs one chain in order: seed a
 * dictionary row, save two sources, list them, run one on example parameters, copy them to a
 * second template, then delete one. The other tests cover updating by id, the refusals of the
 * example data endpoint, and a REST source answered by the server itself.
 */
package com.garnedor.document.excel.tools.common.datasource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The data sources of a report template saved, listed with the dictionary's images, tried on
 * example data, dragged from a component into a template, and deleted.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DataSourceCustomControllerTest {

    private static final String PATH = "/excel/report/common/dataSource/custom/";

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Sends the body as a JSON string with a JSON content type and parses the raw reply, so a test
     * can read success, msg, code and data whatever the endpoint returns.
     */
    private JSONObject post(String method, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(PATH + method,
                new HttpEntity<>(JSON.toJSONString(body), headers), String.class));
    }

    /**
     * Every source built here is of type sql and has no baseExtendType, so unless the caller adds
     * one it is listed among the extension sources.
     */
    private static JSONObject source(String templateId, String name, String content) {
        JSONObject source = new JSONObject();
        source.put("templateId", templateId);
        source.put("type", "sql");
        source.put("name", name);
        source.put("content", content);
        return source;
    }

    /**
     * The reply's data holds baseData, extendData and signImgData arrays; signImgData is filled
     * from the dictionary rows of the types named in dictType.
     */
    private JSONObject list(String templateId) {
        JSONObject param = new JSONObject();
        param.put("templateId", templateId);
        param.put("dictType", Arrays.asList("sign_img_str", ""));
        return post("getDataSourceList", param).getJSONObject("data");
    }

    @Test
    void dataSourcesAreSavedListedTriedDraggedAndDeleted() {
        // Seeds the dictionary row that the listing returns under signImgData for the type
        // sign_img_str.
        jdbcTemplate.update("INSERT INTO SYS_DIC_SINGLE (ID, DIC_TYPE, DIC_VALUE, DIC_LABEL, SORT) VALUES (9101, 'sign_img_str', '${sign}', '签名', 1)");
        // The ${templateId} placeholder is filled from exampleParameter when the source is tried
        // below.
        JSONObject base = source("T", "names", "SELECT NAME FROM excel_template_data_source WHERE TEMPLATE_ID = ${templateId}");
        base.put("baseExtendType", "base");
        // Marking this source as base puts it in baseData rather than extendData.
        assertTrue(post("saveDataSource", base).getBooleanValue("success"));
        assertTrue(post("saveDataSource", source("T", "other", "SELECT 1 AS ONE")).getBooleanValue("success"));

        JSONObject listed = list("T");
        assertEquals("names", listed.getJSONArray("baseData").getJSONObject(0).getString("name"));
        // a source saved without baseExtendType is an extension source
        assertEquals("other", listed.getJSONArray("extendData").getJSONObject(0).getString("name"));
        assertEquals("签名", listed.getJSONArray("signImgData").getJSONObject(0).getString("label"));

        // the SQL runs on the program's own database with the example parameters in place
        JSONObject example = new JSONObject();
        example.put("type", "sql");
        example.put("content", base.getString("content"));
        example.put("exampleParameter", "{\"templateId\":\"T\"}");
        // With templateId T the placeholder becomes the quoted value 'T', so the query matches the
        // two sources just saved for T (names and other) and returns exactly two rows.
        JSONArray rows = post("getExampleData", example).getJSONObject("data").getJSONArray("dataList");
        assertEquals(2, rows.size());

        JSONObject drag = new JSONObject();
        drag.put("templateId", "T2");
        drag.put("componentId", "T");
        // Copies the sources of component T into template T2; the listing that follows has one
        // base and one extension source, the same split as T.
        assertEquals("新增组件数据源成功", post("templateComponentDrag", drag).getString("msg"));
        JSONObject dragged = list("T2");
        assertEquals(1, dragged.getJSONArray("baseData").size());
        assertEquals(1, dragged.getJSONArray("extendData").size());

        JSONObject delete = new JSONObject();
        // The copied base source has its own id under T2, and that id is the one deleted.
        delete.put("id", dragged.getJSONArray("baseData").getJSONObject(0).getString("id"));
        assertTrue(post("delDataSource", delete).getBooleanValue("success"));
        assertTrue(list("T2").getJSONArray("baseData").isEmpty());
        // Deleting the same id a second time fails, because the source no longer exists.
        assertFalse(post("delDataSource", delete).getBooleanValue("success"));
    }

    @Test
    void aSavedIdChangesTheSourceInPlace() {
        // The first save has no id, so it creates a new extension source for template U.
        post("saveDataSource", source("U", "first", "SELECT 1 AS ONE"));
        JSONObject saved = list("U").getJSONArray("extendData").getJSONObject(0);
        JSONObject changed = source("U", "second", "SELECT 2 AS TWO");
        // Carrying the saved id makes the next save update that source instead of adding a second
        // one, so U still has exactly one source, now named second.
        changed.put("id", saved.getString("id"));
        post("saveDataSource", changed);
        JSONArray sources = list("U").getJSONArray("extendData");
        assertEquals(1, sources.size());
        assertEquals("second", sources.getJSONObject(0).getString("name"));
    }

    @Test
    void exampleDataRefusesUnsafeOrBrokenSources() {
        JSONObject injected = new JSONObject();
        injected.put("type", "sql");
        injected.put("content", "SELECT * FROM excel_template_data_source WHERE NAME = ${name}");
        // The value holds a quote followed by a second statement, which the placeholder filling
        // rejects before any SQL runs.
        injected.put("exampleParameter", "{\"name\":\"x'; DROP TABLE excel_cell_rules; --\"}");
        assertEquals("禁止SQL注入", post("getExampleData", injected).getString("msg"));

        // An array instead of a JSON object is refused with its own message.
        injected.put("exampleParameter", "[\"x\"]");
        assertEquals("占位符格不应该为数组", post("getExampleData", injected).getString("msg"));

        JSONObject failing = new JSONObject();
        failing.put("type", "sql");
        failing.put("content", "SELECT * FROM NO_SUCH_TABLE");
        JSONObject failed = post("getExampleData", failing);
        assertFalse(failed.getBooleanValue("success"));
        // A statement that fails in the database answers with success false and code -6, the same
        // code ReportUtil uses to mark a failed statement.
        assertEquals(-6, failed.getIntValue("code"));

        JSONObject rest = new JSONObject();
        rest.put("type", "rest");
        rest.put("content", restTemplate.getRootUri() + PATH + "getDataSourceList");
        // A rest source without accessMethod is refused before any call is made, and a body with
        // no type at all is refused first of everything.
        assertEquals("未传递请求类型", post("getExampleData", rest).getString("msg"));
        assertEquals("未传递数据源类型", post("getExampleData", new JSONObject()).getString("msg"));
    }

    @Test
    void exampleDataOfAnInterfaceIsItsAnswer() {
        JSONObject rest = new JSONObject();
        rest.put("type", "rest");
        rest.put("accessMethod", "post");
        rest.put("content", restTemplate.getRootUri() + PATH + "getDataSourceList");
        rest.put("exampleParameter", "{\"templateId\":\"none\",\"dictType\":[]}");
        // The server posts the example parameters to its own listing endpoint; that endpoint's
        // reply comes back as a string in data.data and is parsed a second time here. Template
        // none has no sources, so the inner reply carries the empty data source message.
        JSONObject answer = JSON.parseObject(post("getExampleData", rest).getJSONObject("data").getString("data"));
        assertEquals("数据源为空", answer.getString("msg"));
    }
}
