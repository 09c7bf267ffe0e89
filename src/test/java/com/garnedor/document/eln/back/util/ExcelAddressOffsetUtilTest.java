/*
 * Checks the conversion between 1-based column numbers and column letters, both ways. The letters
 * act as base 26 with no zero digit, so Z is 26 and AA follows it.
 */
package com.garnedor.document.eln.back.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Column letters and numbers, as the loop-area addresses are shifted.
 */
class ExcelAddressOffsetUtilTest {

    @Test
    void columnNumbersAndLettersConvertBothWays() {
        assertEquals("A", ExcelAddressOffsetUtil.columnNumberToLetter(1));
        assertEquals("Z", ExcelAddressOffsetUtil.columnNumberToLetter(26));
        assertEquals("AA", ExcelAddressOffsetUtil.columnNumberToLetter(27));
        assertEquals("AZ", ExcelAddressOffsetUtil.columnNumberToLetter(52));
        // AAA is 26*26 + 26 + 1 = 703, the first three-letter column after ZZ at 702.
        assertEquals("AAA", ExcelAddressOffsetUtil.columnNumberToLetter(703));
        assertEquals(703, ExcelAddressOffsetUtil.columnLetterToNumber("AAA"));
        // Lower case is accepted: a is 1 and b is 2, so 1*26 + 2 = 28.
        assertEquals(28, ExcelAddressOffsetUtil.columnLetterToNumber("ab"));
        // Numbering starts at 1, so 0 has no letter and is rejected.
        assertThrows(IllegalArgumentException.class, () -> ExcelAddressOffsetUtil.columnNumberToLetter(0));
    }
}
