/*
 * Runs the data-set build service in the full application against a real database. The bind tree
 * holds a top-level text node, a text node with no data source, and a row_data table node with two
 * text columns, all reading data set 9201 through word data set ws1. Each test first rebuilds the
 * TEST_ITEM rows and the data set definition. It then compares what buildDataSet and
 * buildDataSetIncrement produce for a customer with rows and for one with none.
 */
package com.garnedor.document.data.build.binddata.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * A document's bound nodes filled from its data sets, as report generation builds them
 * (buildDataSet / buildDataSetIncrement with the document's databindDetails and wordDataSet).
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DocumentDataSetBuildServiceTest {

    /**
     * Every bound node reads word data set ws1. Children of the row_data node are bound to columns
     * of the same data set, which turns each row into an object of name and qty.
     */
    private static final String BIND_DETAILS = "{\"bindType\":\"root\",\"bindAttrs\":{},\"bindContent\":["
            + "{\"bindType\":\"text\",\"bindKey\":\"customer\",\"bindDataSource\":" + source("customer") + "},"
            + "{\"bindType\":\"text\",\"bindKey\":\"unbound\"},"
            + "{\"bindType\":\"row_data\",\"bindKey\":\"items\",\"bindContent\":["
            + "{\"bindType\":\"text\",\"bindKey\":\"name\",\"bindDataSource\":" + source("item_name") + "},"
            + "{\"bindType\":\"text\",\"bindKey\":\"qty\",\"bindDataSource\":" + source("qty") + "}]}]}";

    @Autowired
    private DocumentDataSetBuildService documentDataSetBuildService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void defineDataSet() {
        // CREATE IF NOT EXISTS followed by DELETE makes each run start from the same three rows,
        // even when the table is left over from an earlier run.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS TEST_ITEM (CUSTOMER VARCHAR(20), ITEM_NAME VARCHAR(20), QTY INT)");
        jdbcTemplate.update("DELETE FROM TEST_ITEM");
        jdbcTemplate.update("INSERT INTO TEST_ITEM VALUES ('acme', 'bolt', 5), ('acme', 'nut', 7), ('globex', 'gear', 1)");
        // Deleting id 9201 first keeps the insert from clashing with a row left by a previous run.
        jdbcTemplate.update("DELETE FROM HUSSAR_DATA_SET WHERE ID = 9201");
        jdbcTemplate.update("INSERT INTO HUSSAR_DATA_SET (ID, DATA_SET_NAME, DATA_SET_SQL) VALUES (9201, 'items', 'SELECT CUSTOMER, ITEM_NAME, QTY FROM TEST_ITEM')");
    }

    @Test
    void placeholdersAndTableRowsTakeTheRowsOfTheirDataSet() {
        // The customer filter matches two rows. A plain text node gets the column of every
        // matching row, so customer comes back as an array with the same value twice, not a single
        // string.
        JSONObject data = documentDataSetBuildService.buildDataSet(JSON.parseObject(BIND_DETAILS), wordDataSet("acme"), input());

        assertEquals(JSON.parseArray("[\"acme\",\"acme\"]"), data.get("customer"));
        // A node without bindDataSource gets an empty string.
        assertEquals("", data.get("unbound"));
        // Sorting by qty ascending gives 5 then 7, and each row becomes an object keyed by the
        // children's bindKey values.
        assertEquals(JSON.parseArray("[{\"name\":\"bolt\",\"qty\":5},{\"name\":\"nut\",\"qty\":7}]"), data.get("items"));
    }

    @Test
    void incrementLeavesOutNodesWhoseDataIsEmpty() {
        // The value "nobody" matches no row, so every bound node has empty data.
        JSONObject full = documentDataSetBuildService.buildDataSet(JSON.parseObject(BIND_DETAILS), wordDataSet("nobody"), input());
        JSONObject increment = documentDataSetBuildService.buildDataSetIncrement(JSON.parseObject(BIND_DETAILS), wordDataSet("nobody"), input());

        // In the full build, a table node with no rows becomes an empty object rather than an
        // empty array.
        assertEquals(new JSONObject(), full.get("items"));
        // The increment drops nodes whose data is empty, so neither key is present at all.
        assertFalse(increment.containsKey("customer"));
        assertFalse(increment.containsKey("items"));
    }

    private static String source(String field) {
        // The path starts with the word data set id prefixed by "#", then "content", then the
        // column name in lower case.
        return "{\"bindSourceType\":\"DataSet\",\"dataSourceDetail\":{\"bindWordDataSetId\":\"ws1\","
                + "\"bindDataPath\":[\"#ws1\",\"content\",\"" + field + "\"]}}";
    }

    private static JSONArray wordDataSet(String customer) {
        // One word data set over data set 9201, filtered by a fixed input customer = value and
        // sorted by qty ascending. Field names are lower case while the SQL columns are upper
        // case.
        return JSON.parseArray("[{\"wordDataSetId\":\"ws1\",\"bindDataSetId\":\"9201\",\"dataSetConfigs\":{"
                + "\"queryConditionsDetail\":[{\"type\":\"input\",\"field\":\"customer\",\"symbol\":\"=\",\"connect\":\"and\","
                + "\"configData\":\"" + customer + "\"}],\"sortCondition\":[{\"field\":\"qty\",\"sortWay\":\"asc\"}]}}]");
    }

    private static Map<String, Map<String, Object>> input() {
        // Both keys are present but empty, because the only filter takes its value from fixed
        // input.
        Map<String, Map<String, Object>> inputParam = new HashMap<>();
        inputParam.put("inputParam", new HashMap<>());
        inputParam.put("customParams", new HashMap<>());
        return inputParam;
    }
}
