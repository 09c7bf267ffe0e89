/*
 * Drives the seal library endpoints over HTTP against the running application. The tests add
 * seals, list them by type, page them with a name condition and flag-delete them. Each helper
 * posts JSON, and the seal id returned in "data" by insertOrUpdate is what later lists and deletes
 * are checked against.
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
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * T2: seals added, listed by type, paged with a name condition, and deleted by flag.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReportSealLibraryTest {

    /**
     * Base path for the table endpoints: insert, conditional page query, flag delete and form
     * query.
     */
    private static final String LIBRARY = "/edreport/sealManagement/sealLibrary/REPORT_SEAL_LIBRARY/";
    private static final String CUSTOM = "/edreport/sealManagement/sealLibrary/custom/";

    @Autowired
    private TestRestTemplate restTemplate;

    /**
     * Sends the body as JSON and parses the response text, so a test can read fields such as
     * "data" and "count".
     */
    private JSONObject post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(path, new HttpEntity<>(body, headers), String.class));
    }

    /**
     * The seal path is built from the type, and both sizes are fixed at 120.
     */
    private String addSeal(String name, String type) {
        return post(LIBRARY + "insertOrUpdate", "{\"sealName\":\"" + name + "\",\"sealType\":\"" + type
                + "\",\"sealPath\":\"/seal/" + type + ".png\",\"sizeHeight\":120,\"sizeWidth\":120}").getString("data");
    }

    /**
     * Reduces the rows to their ids so that lists can be compared by membership.
     */
    private static List<String> ids(JSONArray rows) {
        return rows.stream().map(row -> ((JSONObject) row).getString("id")).collect(Collectors.toList());
    }

    @Test
    void sealsAreAddedListedByTypePagedAndDeletedByFlag() {
        String plain = addSeal("T2 公章", "1");
        String percent = addSeal("T2 合同章 100%", "1");
        String cross = addSeal("T2 骑缝章", "2");

        List<String> crossSeals = ids(post(CUSTOM + "getSealLibraryListBySealType", "{\"sealType\":\"2\"}")
                .getJSONObject("data").getJSONArray("sealList"));
        assertTrue(crossSeals.contains(cross));
        // The seal of type 1 is not in the list for type 2.
        assertFalse(crossSeals.contains(plain));

        // "%" in the condition is matched as itself, not as a wildcard
        JSONObject page = post(LIBRARY + "hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page",
                "{\"current\":1,\"size\":10,\"reportSealLibrarYsealNameFullLike\":\"T2 合同章 100%\"}").getJSONObject("data");
        // Only the seal whose name contains "100%" is counted, because the percent sign is matched
        // literally.
        assertEquals(1, page.getIntValue("count"));
        assertEquals(List.of(percent), ids(page.getJSONArray("data")));

        // one row a page, the count of all rows
        JSONObject first = post(LIBRARY + "hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page",
                "{\"current\":1,\"size\":1,\"reportSealLibrarYsealNameFullLike\":\"T2 \"}").getJSONObject("data");
        // The count covers every matching row even though the page holds one, and that one row is
        // the seal added last.
        assertEquals(3, first.getIntValue("count"));
        assertEquals(List.of(cross), ids(first.getJSONArray("data")));

        // The id goes in the query string; "data" is true when the delete succeeds.
        assertTrue(restTemplate.postForObject(LIBRARY + "flagDelete?ids=" + cross, null, JSONObject.class).getBooleanValue("data"));
        JSONObject after = post(LIBRARY + "hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page",
                "{\"current\":1,\"size\":10,\"reportSealLibrarYsealNameFullLike\":\"T2 \"}").getJSONObject("data");
        // The flagged seal is left out of both the count and the rows.
        assertEquals(2, after.getIntValue("count"));
        assertFalse(ids(after.getJSONArray("data")).contains(cross));
    }

    @Test
    void anUnknownTypeListsNoSealAndAnEmptyIdFindsNone() {
        // A seal is added first, so the empty list below comes from the unknown type and not from
        // an empty table.
        addSeal("X2 other", "1");
        assertTrue(post(CUSTOM + "getSealLibraryListBySealType", "{\"sealType\":\"no-such-type\"}")
                .getJSONObject("data").getJSONArray("sealList").isEmpty());
        // An empty id makes the form query fail with status 500 rather than return an empty
        // record.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR,
                restTemplate.getForEntity(LIBRARY + "formQuery?id=", String.class).getStatusCode());
    }
}
