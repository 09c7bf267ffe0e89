/*
 * Boots the whole server on a random port and posts a minimal JSON body to each calculation
 * endpoint. Every endpoint must answer with a failed result that carries the licence refusal
 * message. The four paths share one loop and one set of headers, and each path is passed as the
 * assertion message so that a failure names its endpoint.
 */
package com.garnedor.document.calculate.controller;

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
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * K1: every calculation path is behind the intelligent-report module licence, which the licence
 * stand-in refuses; each answers the code's own refusal.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DocumentGenerateControllerTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void everyPathAnswersTheLicenceRefusal() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        for (String path : new String[]{"generateReport", "generateReportIncrement", "constructDocumentDS", "constructDocumentDSIncrement"}) {
            // The body carries only a business id, because the refusal is all that is checked.
            String body = restTemplate.postForObject("/hussarDocument/calculate/" + path,
                    new HttpEntity<>("{\"businessId\":1}", headers), String.class);
            JSONObject response = JSON.parseObject(body);
            // getBooleanValue reads a missing success key as false, so it is the message check
            // below that proves the refusal came back.
            assertFalse(response.getBooleanValue("success"), path);
            assertEquals("授权验证失败，请申请智能报告模块授权！", response.getString("msg"), path);
        }
    }
}
