/*
 * Posts page counts to the split endpoint and compares the returned group sizes as JSON text.
 * Every group holds everyHoldPageNum pages except the last, which takes what is left; input that
 * is missing or not positive gives an empty list.
 */
package com.garnedor.document.stamp.sealmanagement;

import com.alibaba.fastjson.JSON;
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

/**
 * T1: a cross-page seal is split into groups of pages, the last group holding the remainder.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SplitSealControllerTest {

    @Autowired
    private TestRestTemplate restTemplate;

    /**
     * Returns the "data" array as JSON text so a test can compare the whole result at once.
     */
    private String split(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        JSONObject response = JSON.parseObject(restTemplate.postForObject("/stamp/sealmanagement/splitseal/splitSealByPages",
                new HttpEntity<>(body, headers), String.class));
        return response.getJSONArray("data").toJSONString();
    }

    @Test
    void splitsThePagesIntoGroups() {
        // 10 pages in groups of 3 make three full groups, with 10 − 9 = 1 page left for the last.
        assertEquals("[3,3,3,1]", split("{\"totalPages\":10,\"everyHoldPageNum\":3}"));
        assertEquals("[5,5]", split("{\"totalPages\":10,\"everyHoldPageNum\":5}"));
        // When the group size exceeds the total, a single group holds all 4 pages.
        assertEquals("[4]", split("{\"totalPages\":4,\"everyHoldPageNum\":9}"));
    }

    @Test
    void answersNoGroupsForMissingOrNonPositiveCounts() {
        // A zero group size, a negative total and a missing total each give no groups.
        assertEquals("[]", split("{\"totalPages\":10,\"everyHoldPageNum\":0}"));
        assertEquals("[]", split("{\"totalPages\":-1,\"everyHoldPageNum\":3}"));
        assertEquals("[]", split("{\"everyHoldPageNum\":3}"));
    }
}
