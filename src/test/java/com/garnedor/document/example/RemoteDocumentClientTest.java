/*
 * Starts a second, non-web Spring context from RemoteDocumentClientExample whose Feign clients
 * point at the server that DocumentServerHttpTest runs. The test then calls each of the four
 * document service interfaces as beans of that context. The client context is built once before
 * all tests and closed after them. The document created by the first call supplies the id for the
 * later calls.
 */
package com.garnedor.document.example;

import com.garnedor.document.api.dto.headless.WordHeadlessExportDto;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.api.service.IDocumentBasicService;
import com.garnedor.document.api.service.IDocumentFileService;
import com.garnedor.document.api.service.IDocumentGenerateReportService;
import com.garnedor.document.api.service.IDocumentHeadlessExportService;
import com.garnedor.document.server.DocumentServerHttpTest;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Feign client library, in a client context of its own (the example's), calls the
 * server started for the test, once through each of the four contracts.
 */
class RemoteDocumentClientTest extends DocumentServerHttpTest {

    /**
     * Static because the JUnit all-tests hooks that create and close it are static.
     */
    private static ConfigurableApplicationContext client;

    @BeforeAll
    static void startClient() {
        // WebApplicationType.NONE starts no server for the client. The url argument sends its
        // Feign calls to the port of the server started by the base class.
        client = new SpringApplicationBuilder(RemoteDocumentClientExample.class)
                .web(WebApplicationType.NONE)
                .run("--hussar-remote-server.document.url=http://localhost:" + port());
    }

    @AfterAll
    static void stopClient() {
        client.close();
    }

    @Test
    void eachContractIsCalledThroughItsClient() {
        // Creates a blank Word-model document; its id is reused below.
        ApiResponse<Long> added = client.getBean(IDocumentBasicService.class)
                .addBlankDocument("c1", DocumentType.WORD_MODEL.getTypeName(), null);
        assertTrue(added.isSuccess());
        Long docId = added.getData();

        // Document id 0 is refused, and the server's message comes back in the response's msg
        // field rather than as an exception.
        assertEquals("文档id不能为空", client.getBean(IDocumentFileService.class).downloadDocument(0L).getMsg());

        // The combine-area JSON is requested for the document created above.
        assertTrue(client.getBean(IDocumentGenerateReportService.class).getCombineAreaJson(docId).isSuccess());

        WordHeadlessExportDto dto = new WordHeadlessExportDto();
        dto.setDocId(String.valueOf(docId));
        dto.setToken("t");
        // Preloading the new document with a token returns TRUE in the response data.
        assertEquals(Boolean.TRUE, client.getBean(IDocumentHeadlessExportService.class).preloadWord(dto).getData());
    }
}
