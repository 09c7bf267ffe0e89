/*
 * Calls three data-provider helpers on plain input. RootNodeDataProvide's static
 * removeEmptyArraysFromValue is reached by reflection,
 * TableAreaNodeDataProvide.convertWideToNested is called directly, and ImageNodeDataProvide's
 * processSingleSrc is pointed at a local HTTP server. That server serves a PNG generated in
 * memory, so the image's size is known in advance.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.model.ImageDataStructure;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The data providers' own rules on plain input: the increment clean-up of data set values, the
 * pivot table's nested structure and the size of a bound image.
 */
class BindDataProvideTest {

    @Test
    void incrementKeepsABlankDataSetValue() {
        // Empty and whitespace-only values come back unchanged instead of failing to parse as
        // JSON.
        assertEquals("", ReflectionTestUtils.invokeMethod(RootNodeDataProvide.class, "removeEmptyArraysFromValue", ""));
        assertEquals(" ", ReflectionTestUtils.invokeMethod(RootNodeDataProvide.class, "removeEmptyArraysFromValue", " "));
        // An empty array inside the top-level array is removed, and the other elements stay.
        assertEquals("[{\"a\":1}]", ReflectionTestUtils.invokeMethod(RootNodeDataProvide.class, "removeEmptyArraysFromValue", "[{\"a\":1},[]]"));
    }

    @Test
    void pivotTakesAHeaderGroupThatHoldsOnlyNestedHeaders() {
        // The group "year" has no columns of its own and only the nested group "month". The test
        // expects the header order year, month to be accepted.
        Map<String, List<String>> columnKey = Map.of("year", Collections.emptyList(), "month", Arrays.asList("m"));
        JSONObject nested = TableAreaNodeDataProvide.convertWideToNested(JSON.parseArray("[[\"region\"],[\"north\"]]"),
                Arrays.asList("region"), columnKey, Collections.emptyMap(), Arrays.asList("year", "month"), "", "rows", "cols");
        // The first wide row holds the header "region" and the second its value, giving one nested
        // row under the "rows" key.
        assertEquals(JSON.parseArray("[{\"region\":\"north\"}]"), nested.get("rows"));
    }

    @Test
    void anOutsideImageWithAnIdInItsQueryIsMeasuredFromItsAddress() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 by 4 image is encoded in memory, so the expected width and height are known.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the operating system choose a free port, which is read back through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The declared length is the exact byte count of the encoded PNG.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // The id=7 in the query is part of the address. The test expects the size to come from
            // loading the address itself.
            String src = "http://localhost:" + server.getAddress().getPort() + "/picture.png?id=7";
            ImageDataStructure image = ReflectionTestUtils.invokeMethod(new ImageNodeDataProvide(), "processSingleSrc", src);
            assertEquals(6, image.getWidth());
            assertEquals(4, image.getHeight());
        } finally {
            // The server is stopped in finally, so it does not outlive a failed assertion.
            server.stop(0);
        }
    }
}
