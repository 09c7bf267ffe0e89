/*
 * Exercises the document-group and model-group endpoints over HTTP on a random port. Groups are
 * added with JSON posts, listed by parent id through getList, renamed and deleted, and each step
 * is checked by comparing the listed group names. Each test uses its own parent ids (3001 and
 * 3002, 3100), so the tests do not see each other's rows. A group missing its name or its parent
 * must be answered with a server error.
 */
package com.garnedor.document.word;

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
import org.springframework.http.ResponseEntity;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Document groups and model groups are added under a parent, listed, renamed and deleted.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WordGroupTest {

    @Autowired
    private TestRestTemplate restTemplate;

    /**
     * Returns the whole response, not just the body, so a caller can check the status code as well
     * as the envelope.
     */
    private ResponseEntity<String> post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return restTemplate.postForEntity(path, new HttpEntity<>(body, headers), String.class);
    }

    /**
     * getList takes the parent's id as its "id" parameter and answers only the direct children,
     * read here from the envelope's "data" array.
     */
    private JSONArray list(String base, long parentId) {
        return JSON.parseObject(restTemplate.getForObject(base + "getList?id=" + parentId, String.class)).getJSONArray("data");
    }

    /**
     * Keeps the order of the listed groups, so comparing with List.of also checks that nothing
     * else is listed.
     */
    private static List<String> names(JSONArray groups) {
        return groups.stream().map(g -> ((JSONObject) g).getString("groupName")).collect(Collectors.toList());
    }

    @Test
    void docGroupsAreAddedListedUnderTheirParentRenamedAndDeleted() {
        String base = "/hussarDocument/word/docGroup/";
        assertEquals(1, JSON.parseObject(post(base + "addInfo", "{\"groupName\":\"合同\",\"parentId\":3001}").getBody()).getIntValue("data"));
        // A sibling under another parent must stay out of the listing for 3001, which shows the
        // list is filtered by parent.
        post(base + "addInfo", "{\"groupName\":\"其他父级\",\"parentId\":3002}");

        JSONArray groups = list(base, 3001);
        assertEquals(List.of("合同"), names(groups));
        // The add answers only 1, so the new group's id is read back from the listing.
        String id = groups.getJSONObject(0).getString("id");

        post(base + "updateInfo", "{\"id\":" + id + ",\"groupName\":\"合同（新）\"}");
        assertEquals(List.of("合同（新）"), names(list(base, 3001)));

        // deleteInfo takes the id as a query parameter and no body. It answers 1, after which
        // parent 3001 lists nothing.
        assertEquals(1, JSON.parseObject(restTemplate.postForObject(base + "deleteInfo?id=" + id, null, String.class)).getIntValue("data"));
        assertTrue(list(base, 3001).isEmpty());
    }

    @Test
    void modelGroupsAreAddedWithTheirOrderAndListed() {
        String base = "/hussarDocument/word/modelGroup/";
        // Model groups are added with an id given by the client (3101), unlike document groups,
        // whose id is read back from the listing.
        post(base + "addInfo", "{\"id\":3101,\"groupName\":\"模板\",\"parentId\":3100,\"showSeq\":2,\"root\":false,\"leaf\":true}");
        JSONArray groups = list(base, 3100);
        assertEquals(List.of("模板"), names(groups));
        // The listing keeps the showSeq that was sent with the add.
        assertEquals(2, groups.getJSONObject(0).getIntValue("showSeq"));

        post(base + "updateInfo", "{\"id\":3101,\"groupName\":\"模板（新）\",\"parentId\":3100,\"showSeq\":1}");
        assertEquals(List.of("模板（新）"), names(list(base, 3100)));
        post(base + "deleteInfo?id=3101", "");
        // Only checks that the renamed group is gone, so other children of 3100 would not make
        // this fail.
        assertFalse(names(list(base, 3100)).contains("模板（新）"));
    }

    @Test
    void aGroupWithoutNameOrParentIsRefused() {
        // A document group without groupName and a model group without parentId are both answered
        // with status 500.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, post("/hussarDocument/word/docGroup/addInfo", "{\"parentId\":3001}").getStatusCode());
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, post("/hussarDocument/word/modelGroup/addInfo", "{\"groupName\":\"模板\"}").getStatusCode());
    }
}
