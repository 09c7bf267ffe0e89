package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The data providers' own rules on plain input: the increment clean-up of data set values and the
 * pivot table's nested structure.
 */
class BindDataProvideTest {

    @Test
    void incrementKeepsABlankDataSetValue() {
        assertEquals("", ReflectionTestUtils.invokeMethod(RootNodeDataProvide.class, "removeEmptyArraysFromValue", ""));
        assertEquals(" ", ReflectionTestUtils.invokeMethod(RootNodeDataProvide.class, "removeEmptyArraysFromValue", " "));
        assertEquals("[{\"a\":1}]", ReflectionTestUtils.invokeMethod(RootNodeDataProvide.class, "removeEmptyArraysFromValue", "[{\"a\":1},[]]"));
    }

    @Test
    void pivotTakesAHeaderGroupThatHoldsOnlyNestedHeaders() {
        Map<String, List<String>> columnKey = Map.of("year", Collections.emptyList(), "month", Arrays.asList("m"));
        JSONObject nested = TableAreaNodeDataProvide.convertWideToNested(JSON.parseArray("[[\"region\"],[\"north\"]]"),
                Arrays.asList("region"), columnKey, Collections.emptyMap(), Arrays.asList("year", "month"), "", "rows", "cols");
        assertEquals(JSON.parseArray("[{\"region\":\"north\"}]"), nested.get("rows"));
    }
}
