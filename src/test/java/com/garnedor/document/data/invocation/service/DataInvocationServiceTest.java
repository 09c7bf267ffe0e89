/*
 * Runs getUsageData in the full application against a real database. Two data sets, orders (9101)
 * and customers (9102), are defined over tables the setup fills. Each test builds word data set
 * JSON with filter conditions and sorting, then reads back the rows per word data set id. The
 * result map holds each word data set's rows as a JSON string, which column parses to pull one
 * field out in row order. A condition's value can come from fixed input, from a document parameter
 * looked up in the input map, or from the rows of another word data set in the same call.
 */
package com.garnedor.document.data.invocation.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Word data sets run through the data-set engine: the rows of data sets defined in HUSSAR_DATA_SET,
 * filtered by conditions whose values come from fixed input, document parameters and other data
 * sets, and sorted.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DataInvocationServiceTest {

    @Autowired
    private DataInvocationService dataInvocationService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void defineDataSets() {
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS TEST_ORDER (ORDER_NO VARCHAR(20), CUSTOMER VARCHAR(20), AMOUNT INT)");
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS TEST_CUSTOMER (CUSTOMER VARCHAR(20), CITY VARCHAR(20))");
        jdbcTemplate.update("DELETE FROM TEST_ORDER");
        jdbcTemplate.update("DELETE FROM TEST_CUSTOMER");
        // The amounts 10, 30, 20 and 40 make a sort by amount differ from the order by order
        // number.
        jdbcTemplate.update("INSERT INTO TEST_ORDER VALUES ('o1', 'acme', 10), ('o2', 'globex', 30), ('o3', 'acme', 20), ('o4', 'initech', 40)");
        jdbcTemplate.update("INSERT INTO TEST_CUSTOMER VALUES ('acme', 'Paris'), ('globex', 'Lyon'), ('initech', 'Paris')");
        jdbcTemplate.update("DELETE FROM HUSSAR_DATA_SET WHERE ID IN (9101, 9102)");
        // A data set is only a name and SQL; word data sets refer to it by its id written as a
        // string.
        jdbcTemplate.update("INSERT INTO HUSSAR_DATA_SET (ID, DATA_SET_NAME, DATA_SET_SQL) VALUES (9101, 'orders', 'SELECT ORDER_NO, CUSTOMER, AMOUNT FROM TEST_ORDER')");
        jdbcTemplate.update("INSERT INTO HUSSAR_DATA_SET (ID, DATA_SET_NAME, DATA_SET_SQL) VALUES (9102, 'customers', 'SELECT CUSTOMER, CITY FROM TEST_CUSTOMER')");
    }

    @Test
    void returnsTheFilteredAndSortedRowsOfADefinedDataSet() {
        // "in" with a comma-separated value matches either customer, giving o1, o2 and o3. Sorting
        // by amount descending gives 30, 20, 10, that is o2, o3, o1; result columns come back in
        // lower case.
        JSONObject orders = wordDataSet("ws1", "9101",
                Collections.singletonList(condition("input", "customer", "in", "acme,globex")), "amount", "desc");

        // A null parameter list is accepted when no condition refers to a document parameter.
        Map<String, Object> data = dataInvocationService.getUsageData(array(orders), null, new HashMap<>());

        assertEquals(Arrays.asList("o2", "o3", "o1"), column(data.get("ws1"), "order_no"));
    }

    @Test
    void conditionsTakeDocumentParametersAndTheRowsOfSourceDataSets() {
        // For modelParam, configData "p1" is a parameter id, not a value. It resolves through
        // documentParam to the name "city", whose value is then read from the input map.
        JSONObject customers = wordDataSet("ws2", "9102",
                Collections.singletonList(condition("modelParam", "city", "=", "p1")), null, null);
        // A sourceDataSet condition has no fixed value; its values are the customer column of
        // ws2's rows.
        JSONObject sourceCondition = condition("sourceDataSet", "customer", "in", null);
        sourceCondition.put("sourceWordDataSetId", "ws2");
        sourceCondition.put("sourceWordDataSetFieldId", Collections.singletonList("customer"));
        // A fixed value left empty filters nothing.
        JSONObject orders = wordDataSet("ws3", "9101",
                Arrays.asList(sourceCondition, condition("input", "amount", ">", "")), "order_no", "asc");
        JSONArray documentParam = JSON.parseArray("[{\"paramId\":\"p1\",\"paramName\":\"city\"}]");
        Map<String, Object> input = new HashMap<>();
        input.put("city", "Paris");

        // ws3 comes before its source ws2 in the array, so the source's rows must be available
        // regardless of array order.
        Map<String, Object> data = dataInvocationService.getUsageData(array(orders, customers), documentParam, input);

        // The city filter keeps two customers, and their orders are o1, o3 and o4 sorted by
        // number. The order of the other customer drops out, and the empty amount condition
        // removes nothing.
        assertEquals(Arrays.asList("acme", "initech"), column(data.get("ws2"), "customer"));
        assertEquals(Arrays.asList("o1", "o3", "o4"), column(data.get("ws3"), "order_no"));

        // A document parameter left unfilled drops its condition.
        data = dataInvocationService.getUsageData(array(customers), documentParam, new HashMap<>());
        // With no value for city, the modelParam condition is dropped rather than matching
        // nothing, so all three customers come back.
        assertEquals(Arrays.asList("acme", "globex", "initech"), column(data.get("ws2"), "customer"));
    }

    @Test
    void noDataSetsOrNoMatchingRowsGiveEmptyData() {
        // An empty word data set array gives an empty map, not null.
        assertTrue(dataInvocationService.getUsageData(new JSONArray(), null, new HashMap<>()).isEmpty());

        JSONObject orders = wordDataSet("ws1", "9101",
                Collections.singletonList(condition("input", "customer", "=", "nobody")), null, null);
        Map<String, Object> data = dataInvocationService.getUsageData(array(orders), null, new HashMap<>());

        // A word data set that matches nothing still gets its key, holding the string "[]" rather
        // than being left out.
        assertEquals("[]", data.get("ws1"));
    }

    private static JSONObject wordDataSet(String wordDataSetId, String bindDataSetId, List<JSONObject> conditions,
                                          String sortField, String sortWay) {
        // sortCondition is added only when a field is given, so a null sort leaves the key absent
        // rather than empty.
        JSONObject config = new JSONObject();
        config.put("queryConditionsDetail", conditions);
        if (sortField != null) {
            JSONObject sort = new JSONObject();
            sort.put("field", sortField);
            sort.put("sortWay", sortWay);
            config.put("sortCondition", Collections.singletonList(sort));
        }
        JSONObject wordDataSet = new JSONObject();
        wordDataSet.put("wordDataSetId", wordDataSetId);
        wordDataSet.put("bindDataSetId", bindDataSetId);
        wordDataSet.put("dataSetConfigs", config);
        return wordDataSet;
    }

    /**
     * connect is always "and". configData may be null, as for a source condition, or empty, in
     * which case it filters nothing.
     */
    private static JSONObject condition(String type, String field, String symbol, String configData) {
        JSONObject condition = new JSONObject();
        condition.put("type", type);
        condition.put("field", field);
        condition.put("symbol", symbol);
        condition.put("connect", "and");
        condition.put("configData", configData);
        return condition;
    }

    private static JSONArray array(JSONObject... items) {
        // The cast makes Arrays.asList produce a List<Object>, the type the JSONArray constructor
        // takes.
        return new JSONArray(Arrays.asList((Object[]) items));
    }

    private static List<Object> column(Object rows, String field) {
        // The rows arrive as a JSON string, so this cast fails if the service returns a list
        // object instead.
        JSONArray array = JSON.parseArray((String) rows);
        return Arrays.asList(array.stream().map(row -> ((JSONObject) row).get(field)).toArray());
    }
}
