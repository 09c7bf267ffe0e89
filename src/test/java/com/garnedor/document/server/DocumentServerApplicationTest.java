package com.garnedor.document.server;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import static org.junit.jupiter.api.Assertions.assertNotNull;

@SpringBootTest(classes = DocumentServerApplication.class)
class DocumentServerApplicationTest {

    @Autowired
    private ApplicationContext context;

    @Test
    void contextStartsFromTheApplication() {
        assertNotNull(context.getBean(DocumentServerApplication.class));
    }
}
