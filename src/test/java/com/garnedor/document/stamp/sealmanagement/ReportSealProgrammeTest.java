/*
 * Drives the seal programme endpoints over HTTP. It saves a programme with its stamp records,
 * reads it back, assembles it for stamping, saves it again, pages it and deletes it. A seal is
 * added through the library endpoint first, because the stamp records refer to it by id and the
 * read and the assembly both look it up. An empty id saves a new programme, and the returned
 * programmeId is used in every later call.
 */
package com.garnedor.document.stamp.sealmanagement;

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

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * T3: a seal programme saved with its stamp records, read back, assembled for stamping, changed,
 * paged and deleted.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReportSealProgrammeTest {

    /**
     * The custom endpoints save, read and assemble; the table endpoints page and delete.
     */
    private static final String CUSTOM = "/edreport/sealManagement/sealProgramme/custom/";
    private static final String TABLE = "/edreport/sealManagement/sealProgramme/REPORT_SEAL_PROGRAMME/";

    @Autowired
    private TestRestTemplate restTemplate;

    private JSONObject post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(path, new HttpEntity<>(body, headers), String.class));
    }

    /**
     * Returns the whole response as JSON text, so callers can check the success flag and message
     * as well as the data. Pass an empty id to create a programme or an existing id to save over
     * it.
     */
    private String save(String id, String name, String isCrossSeal, String records) {
        return post(CUSTOM + "saveSealProgramme", "{\"id\":\"" + id + "\",\"programmeName\":\"" + name
                + "\",\"programmeNo\":\"N1\",\"pdfId\":\"1\",\"pdfName\":\"r.pdf\",\"pdfPath\":\"/pdf/r.pdf\",\"isCrossSeal\":\""
                + isCrossSeal + "\",\"crossSealPosY\":\"300\",\"stampRecord\":[" + records + "]}").toJSONString();
    }

    /**
     * Each record has an empty id of its own. The page list and the skip list are comma-separated
     * strings, and either one may be empty.
     */
    private static String record(String sealId, String pageNum, String skipPageNum) {
        return "{\"id\":\"\",\"sealId\":\"" + sealId + "\",\"sealPosX\":\"100\",\"sealPosY\":\"200\",\"sealIsPerPage\":\"0\",\"sealPageNum\":\""
                + pageNum + "\",\"sealSkipPageNum\":\"" + skipPageNum + "\"}";
    }

    @Test
    void aProgrammeIsSavedWithItsStampRecordsReadBackChangedAndDeleted() {
        // a seal of 2.54 cm (unit type 1), which the assembly gives in pixels (96)
        String sealId = post("/edreport/sealManagement/sealLibrary/REPORT_SEAL_LIBRARY/insertOrUpdate",
                "{\"sealName\":\"T3 公章\",\"sealType\":\"1\",\"sealPath\":\"/seal/t3.png\",\"sizeHeight\":2.54,\"sizeWidth\":2.54,"
                        + "\"sizeHeightUnitType\":1,\"sizeWidthUnitType\":1}").getString("data");
        // The first record stamps only pages 1 and 3, and the second stamps every page except page
        // 2.
        JSONObject saved = JSON.parseObject(save("", "T3 方案", "0", record(sealId, "1,3", "") + "," + record(sealId, "", "2")));
        String programmeId = saved.getJSONObject("data").getString("programmeId");

        JSONObject info = post(CUSTOM + "getSealProgrammeInfoById", "{\"programmeId\":\"" + programmeId + "\"}").getJSONObject("data");
        assertEquals("T3 方案", info.getString("programmeName"));
        // The page size comes back as A4 although the save never sent one.
        assertEquals("A4", info.getString("pageSize"));
        JSONArray records = info.getJSONArray("stampRecord");
        assertEquals(2, records.size());
        // Each stamp record is returned with the details of its seal attached.
        assertEquals("T3 公章", records.getJSONObject(0).getJSONObject("sealInfo").getString("sealName"));

        JSONObject assembly = post(CUSTOM + "getSealProgrammeListAssembly", "{\"programmeId\":\"" + programmeId + "\"}").getJSONObject("data");
        JSONArray seals = assembly.getJSONArray("sealInfo");
        assertEquals(2, seals.size());
        assertEquals(96.0, seals.getJSONObject(0).getDoubleValue("height"), 1e-9);
        // The page list "1,3" is turned into the numeric array [1,3]. Below, the skip list "2"
        // becomes excludePages.
        assertEquals("[1,3]", seals.getJSONObject(0).getJSONArray("onlyPages").toJSONString());
        assertEquals("[2]", seals.getJSONObject(1).getJSONArray("excludePages").toJSONString());

        // the second save replaces the stamp records
        save(programmeId, "T3 方案", "0", record(sealId, "5", ""));
        // After the second save, only the one record it sent remains.
        assertEquals(1, post(CUSTOM + "getSealProgrammeInfoById", "{\"programmeId\":\"" + programmeId + "\"}")
                .getJSONObject("data").getJSONArray("stampRecord").size());

        JSONObject page = post(TABLE + "hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page",
                "{\"current\":1,\"size\":10,\"reportSealProgrammEprogrammeNameFullLike\":\"T3 方\"}").getJSONObject("data");
        assertEquals(1, page.getIntValue("count"));

        // The id goes in the query string, and "data" is true on success.
        assertTrue(restTemplate.postForObject(TABLE + "del?ids=" + programmeId, null, JSONObject.class).getBooleanValue("data"));
        JSONObject gone = post(CUSTOM + "getSealProgrammeInfoById", "{\"programmeId\":\"" + programmeId + "\"}").getJSONObject("data");
        // Once deleted, the programme is read back without an id and with no stamp records,
        // instead of as a failure.
        assertNull(gone.get("id"));
        assertTrue(gone.getJSONArray("stampRecord").isEmpty());
    }

    @Test
    void aRepeatedNameOrAnEmptyIdIsRefused() {
        save("", "T3 重名", "0", "");
        // A second new programme with the same name is refused with a message.
        JSONObject repeated = JSON.parseObject(save("", "T3 重名", "0", ""));
        assertFalse(repeated.getBooleanValue("success"));
        assertEquals("方案名称已存在", repeated.getString("msg"));

        // An empty programme id is refused with a failure, unlike a deleted one.
        JSONObject empty = post(CUSTOM + "getSealProgrammeInfoById", "{\"programmeId\":\"\"}");
        assertFalse(empty.getBooleanValue("success"));
        assertEquals("获取数据失败", empty.getString("msg"));
    }
}
