package com.garnedor.document.server;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.TestSocketUtils;

/**
 * The server started from DocumentServerApplication on a random free port. The port is picked
 * before the start and set as server.port, so that the settings built from ${server.port} (the
 * headless renderer the program serves itself) point at the running server.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class DocumentServerHttpTest {

    private static final int PORT = TestSocketUtils.findAvailableTcpPort();

    @Autowired
    protected TestRestTemplate restTemplate;

    @DynamicPropertySource
    static void serverPort(DynamicPropertyRegistry registry) {
        registry.add("server.port", () -> PORT);
    }

    protected static int port() {
        return PORT;
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> post(String path, Object body) {
        return restTemplate.postForObject(path, body, Map.class);
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> get(String path) {
        return restTemplate.getForObject(path, Map.class);
    }
}
