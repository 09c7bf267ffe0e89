/*
 * Runs JsonArrayMergerUtil.merge and MultiColumnPivotTable.pivot on small literal JSON arrays and
 * pins the exact output.
 */
package com.garnedor.document.data.build.binddata.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The data build's array merge and pivot on plain input.
 */
class BindDataUtilTest {

    @Test
    void mergeFillsOnlyTheKeysTheLongerArrayLacks() {
        // The second array is longer. Its element with id 1 lines up with the first array's only
        // element, which gains "qty" 5 and keeps "name".
        JSONArray merged = JsonArrayMergerUtil.merge(JSON.parseArray("[{\"id\":1,\"name\":\"a\"}]"),
                JSON.parseArray("[{\"id\":1,\"qty\":5},{\"id\":2,\"qty\":7}]"));
        assertEquals(JSON.parseObject("{\"id\":1,\"name\":\"a\",\"qty\":5}"), merged.getJSONObject(0));
        // The second element has no counterpart in the first array, so the key it lacks, "name",
        // is filled with an empty string.
        assertEquals(JSON.parseObject("{\"id\":2,\"name\":\"\",\"qty\":7}"), merged.getJSONObject(1));
    }

    @Test
    void pivotTakesARowThatLacksAColumnValue() {
        JSONArray data = JSON.parseArray("[{\"r\":\"x\",\"k\":\"a\",\"v\":\"1\"},{\"r\":\"y\",\"v\":\"2\"}]");
        // The row key is r, group g is defined through the column k, and dimension d takes its
        // values from v. Row y has no k at all.
        JSONArray pivot = MultiColumnPivotTable.pivot(data, Arrays.asList("r"), Arrays.asList("g"),
                Map.of("g", JSON.parseArray("[{\"\":\"k\"}]")), Map.of("d", Arrays.asList("v")));
        // Row y's missing k does not fail the pivot, and three rows come out.
        assertEquals(3, pivot.size());
        // Row 1 is x's row: its key, then its value "1", then an empty cell.
        assertEquals(JSON.parseArray("[\"x\",\"1\",\"\"]"), pivot.get(1));
    }
}
