/*
 * Tests for the report formula functions, run through FormulaParser.test with an optional data
 * object whose keys name the formula's variables. Dates are compared as yyyy-MM-dd text, numbers
 * through doubleValue, and errors against FormulaError constants.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The date functions of the report formulas, as the formula engine calls them.
 */
class FormulaDateFunctionsTest {

    /**
     * The parser is built with null, and no other setup is needed for these functions.
     */
    private final FormulaParser parser = new FormulaParser(null);

    private Object eval(String formula) {
        Object value = parser.test(formula, null);
        // Only Date results are formatted into text. Numbers, strings and errors come back as they
        // are.
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : value;
    }

    @Test
    void datesAreCountedAcrossMonthEndsAndWeekends() {
        // 2024 is a leap year. From 31 January to 1 March is 29 + 1 = 30 days, and one whole
        // month.
        assertEquals(1.0, ((Number) eval("DATEDIF(\"2024-01-31\", \"2024-03-01\", \"M\")")).doubleValue());
        assertEquals(30.0, ((Number) eval("DATEDIF(\"2024-01-31\", \"2024-03-01\", \"D\")")).doubleValue());
        // A start date after the end date gives the NUM error.
        assertEquals(FormulaError.NUM, eval("DATEDIF(\"2024-03-01\", \"2024-01-31\", \"D\")"));
        // One month after 31 January clamps to the last day of February, the 29th in 2024.
        assertEquals("2024-02-29", eval("EDATE(\"2024-01-31\", 1)"));
        assertEquals("2024-02-29", eval("EOMONTH(\"2024-01-15\", 1)"));
        // 3 June 2024 is a Monday and 9 June a Sunday, so the range holds five weekdays.
        assertEquals(5.0, ((Number) eval("NETWORKDAYS(\"2024-06-03\", \"2024-06-09\")")).doubleValue());
        // 7 June 2024 is a Friday, so one working day later skips the weekend and lands on Monday
        // the 10th.
        assertEquals("2024-06-10", eval("WORKDAY(\"2024-06-07\", 1)"));
        // 2 June 2024 is a Sunday. The default numbering gives 1 for Sunday, while type 2 starts
        // the week on Monday, which puts Sunday at 7.
        assertEquals(1.0, ((Number) eval("WEEKDAY(\"2024-06-02\")")).doubleValue());
        assertEquals(7.0, ((Number) eval("WEEKDAY(\"2024-06-02\", 2)")).doubleValue());
        // 1 January 2024 is a Monday, so week 1 runs up to Saturday the 6th and Sunday the 7th
        // opens week 2.
        assertEquals(2.0, ((Number) eval("WEEKNUM(\"2024-01-07\")")).doubleValue());
    }

    @Test
    void datesAreWrittenInTheGivenFormat() {
        // The pattern's E is expected as the Chinese short weekday name.
        assertEquals("2024年06月02日 周日", eval("TEXT(DATE(2024, 6, 2), \"yyyy年MM月dd日 E\")"));
        // DATEDELTA adds 3 days to 2 June, and FORMAT with no pattern writes the date as
        // yyyy-MM-dd.
        assertEquals("2024-06-05", eval("FORMAT(DATEDELTA(\"2024-06-02\", 3))"));
    }

    @Test
    void numbersAreWrittenWithTheirFixedDecimals() {
        assertEquals("1.50", eval("TEXT(1.5, \"0.00\")"));
    }

    @Test
    void remaindersAndFloorsFollowTheDivisorAndLongNumbersAreMatched() {
        // The remainder takes the divisor's sign: -10 mod 5 is 0, and -3 mod -5 stays -3.
        assertEquals(0.0, ((Number) eval("MOD(-10, 5)")).doubleValue());
        assertEquals(-3.0, ((Number) eval("MOD(-3, -5)")).doubleValue());
        // -4 is already a multiple of -2, so FLOOR leaves it unchanged.
        assertEquals(-4.0, ((Number) eval("FLOOR(-4, -2)")).doubleValue());
        Object phones = Collections.singletonMap("phones", Arrays.asList("13800138000", "1"));
        // The 11-digit text is matched whole against the criterion, and "1" does not count, so the
        // result is 1.
        assertEquals(1L, ((Number) parser.test("COUNTIF(phones, \"13800138000\")", phones)).longValue());
    }

    @Test
    void anArrayPositionThatIsNoNumberGivesAnError() {
        Object items = Collections.singletonMap("items", Arrays.asList("a", "b", "c"));
        // Positions start at 1, so position 2 is "b".
        assertEquals("b", parser.test("ARRAYGET(items, 2)", items));
        // A position given as text gives the VALUE error instead of throwing.
        assertEquals(FormulaError.VALUE, parser.test("ARRAYGET(items, \"x\")", items));
    }
}
