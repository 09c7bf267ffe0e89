/*
 * Saves cell rules directly through ReportCellRulesService for several business ids and reads them
 * back through the getListByCondition endpoint. The find helper posts the condition as raw JSON
 * and returns the data array of the reply. The tests show how businessId and dataSourceId narrow
 * the list, that blank conditions filter nothing, and that saving for a business again replaces
 * its earlier rules.
 */
package com.garnedor.document.excel.tools.common.reportcellrules;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.common.reportcellrules.service.ReportCellRulesService;
import com.garnedor.document.server.DocumentServerApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The cell rules of a report, found by business and data source, as the report templates save
 * them.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ReportCellRulesControllerTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private ReportCellRulesService reportCellRulesService;

    /**
     * Every rule built here has the same main and merge cells, so rules differ only by business
     * and data source.
     */
    private static ReportCellRules rule(String dataSourceId) {
        ReportCellRules rule = new ReportCellRules();
        rule.setDataSourceId(dataSourceId);
        rule.setMainCells("A1");
        rule.setMergeCells("B1");
        return rule;
    }

    private JSONArray find(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject("/excel/report/common/cellRules/getListByCondition",
                new HttpEntity<>(body, headers), String.class)).getJSONArray("data");
    }

    @Test
    void rulesAreFoundByBusinessAndDataSource() {
        // Business A gets two rules (ds1, ds2) and business B one (ds1), three in all.
        reportCellRulesService.saveOrUpdateByBusinessId("A", Arrays.asList(rule("ds1"), rule("ds2")), null);
        reportCellRulesService.saveOrUpdateByBusinessId("B", Arrays.asList(rule("ds1")), null);

        assertEquals(2, find("{\"businessId\":\"A\"}").size());
        JSONArray one = find("{\"businessId\":\"A\",\"dataSourceId\":\"ds2\"}");
        assertEquals(1, one.size());
        // The service fills the creator name itself, since the rules built above never set it.
        assertEquals("admin", one.getJSONObject(0).getString("createName"));
        // a blank condition is no condition
        assertEquals(3, find("{\"businessId\":\"\",\"dataSourceId\":\"\"}").stream()
                .filter(r -> ((JSONObject) r).getString("businessId").matches("[AB]")).count());
    }

    @Test
    void savingAgainReplacesTheRulesOfTheBusiness() {
        reportCellRulesService.saveOrUpdateByBusinessId("C", Arrays.asList(rule("ds1"), rule("ds2")), null);
        // The second save for business C drops ds1 and ds2 and leaves only ds3.
        reportCellRulesService.saveOrUpdateByBusinessId("C", Arrays.asList(rule("ds3")), null);
        JSONArray rules = find("{\"businessId\":\"C\"}");
        assertEquals(1, rules.size());
        assertEquals("ds3", rules.getJSONObject(0).getString("dataSourceId"));
    }
}
