package com.garnedor.document.eln.back.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Reading a key of several levels from a yml file.
 */
class YMLUtilsTest {

    @Test
    void aKeyWhoseFirstLevelIsMissingHasNoValue() {
        // the key separator comes out empty here, so each character of the key is one level
        assertEquals("top", YMLUtils.getValue("/ymlutils-test.yml", "a"));
        assertNull(YMLUtils.getValue("/ymlutils-test.yml", "xa"));
    }
}
