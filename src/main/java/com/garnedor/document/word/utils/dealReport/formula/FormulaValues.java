/*
 * Helpers that let the formula interpreter treat Java values the way JavaScript and spreadsheet
 * formulas do. Argument arrays are first flattened into one list, then coerced by parseNumber,
 * parseString, parseBool or parseDate. The first three hand a FormulaError back unchanged, and all
 * four return an error such as VALUE or NUM instead of throwing, so callers test the result's type
 * rather than catch exceptions. isNaNJs and parseFloatJs together decide whether a raw value reads
 * as a number. parseDate, serialNumberToDate and serial convert between spreadsheet serial numbers
 * and Date values. The class keeps no mutable state.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Coercion, serial-date and misc JS-semantics helpers for the interpreter. */
final class FormulaValues {

    private FormulaValues() {
    }

    /** 1900-01-01 UTC in epoch millis, used for Excel serial conversion. */
    static final long D1900 = -2208988800000L;
    /**
     * The pattern is anchored only at the end and is used with find(), so any string ending in
     * four digits, dash, one or two digits, dash, one or two digits matches.
     */
    private static final Pattern DATE_ONLY = Pattern.compile("(\\d{4})-(\\d\\d?)-(\\d\\d?)$");

    /** First {@link FormulaError} in {@code values}, or null. */
    static FormulaError anyError(Object... values) {
        // Values are scanned left to right, so when several arguments are errors the leftmost one
        // wins.
        for (Object v : values) {
            if (v instanceof FormulaError) {
                return (FormulaError) v;
            }
        }
        return null;
    }

    static boolean anyIsError(Object... values) {
        for (Object v : values) {
            if (v instanceof FormulaError) {
                return true;
            }
        }
        return false;
    }

    /** {@code v === undefined} equivalent: unset. */
    static boolean isDefined(Object v) {
        return v != null;
    }

    /** Whether any provided value is a string. */
    static boolean anyIsString(Object... values) {
        for (Object v : values) {
            if (v instanceof String) {
                return true;
            }
        }
        return false;
    }

    /** JS flatten: single arg array source, or the args list itself; recursively flattened. */
    static List<Object> flatten(Object[] args) {
        // With exactly one argument that is a List or Object[], its elements become the top level.
        // Any other single argument, null included, becomes a one-element list. With zero
        // arguments the result is an empty list.
        List<Object> result;
        if (args.length == 1) {
            Object arg = args[0];
            result = isArrayLike(arg) ? copyArrayLike(arg) : single(arg);
        } else {
            result = new ArrayList<Object>(Arrays.asList(args));
        }
        // Each pass unwraps only one level, so the loop repeats until no List or array is left;
        // for example [1, [2, [3]]] becomes [1, 2, [3]] and then [1, 2, 3].
        while (!isFlat(result)) {
            result = flattenShallow(result);
        }
        return result;
    }

    static List<Object> flattenValue(Object v) {
        return flatten(new Object[]{v});
    }

    private static boolean isArrayLike(Object v) {
        return v instanceof java.util.List || v instanceof Object[];
    }

    @SuppressWarnings("unchecked")
    private static List<Object> copyArrayLike(Object v) {
        List<Object> out = new ArrayList<Object>();
        if (v instanceof java.util.List) {
            out.addAll((java.util.List<Object>) v);
        } else {
            out.addAll(Arrays.asList((Object[]) v));
        }
        return out;
    }

    private static List<Object> single(Object v) {
        List<Object> out = new ArrayList<Object>(1);
        out.add(v);
        return out;
    }

    private static boolean isFlat(List<Object> list) {
        for (Object o : list) {
            if (o instanceof java.util.List || o instanceof Object[]) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> flattenShallow(List<Object> list) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : list) {
            if (o instanceof java.util.List) {
                out.addAll((java.util.List<Object>) o);
            } else if (o instanceof Object[]) {
                out.addAll(Arrays.asList((Object[]) o));
            } else {
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Keeps only Number elements as doubles; strings, booleans, nulls and errors are dropped
     * silently rather than coerced.
     */
    static List<Double> numbers(List<Object> flat) {
        List<Double> out = new ArrayList<Double>();
        for (Object o : flat) {
            if (o instanceof Number) {
                out.add(Double.valueOf(((Number) o).doubleValue()));
            }
        }
        return out;
    }

    /** Returns Double, or FormulaError (VALUE) when it cannot be a number. */
    static Object parseNumber(Object v) {
        if (v instanceof FormulaError) {
            return v;
        }
        // The checks run in a fixed order: an error first, then null as 0, then booleans as 1 or
        // 0, and only then the NaN test.
        if (v == null) {
            return Double.valueOf(0.0);
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? Double.valueOf(1.0) : Double.valueOf(0.0);
        }
        // Only the exact empty string is rejected here. A blank string such as "  " passes
        // isNaNJs, fails to parse in parseFloatJs and comes back as Double NaN.
        if (isNaNJs(v) || "".equals(v)) {
            return FormulaError.VALUE;
        }
        return Double.valueOf(parseFloatJs(v));
    }

    /** Mutates the list in place converting each element, returns FormulaError on first failure. */
    static Object parseNumberArray(List<Object> arr) {
        // A null or empty list is itself a VALUE error, so callers never receive an empty numeric
        // array.
        if (arr == null || arr.isEmpty()) {
            return FormulaError.VALUE;
        }
        int len = arr.size();
        // The walk runs from the last element to the first, so the error returned is the last
        // failing element in list order. Elements after it in the list may already have been
        // replaced by Doubles when it returns.
        for (int i = len - 1; i >= 0; i--) {
            Object el = arr.get(i);
            if (el instanceof FormulaError) {
                return el;
            }
            Object parsed = parseNumber(el);
            if (parsed instanceof FormulaError) {
                return parsed;
            }
            arr.set(i, parsed);
        }
        return arr;
    }

    /** FormulaError passthrough, null becomes ''. */
    static Object parseString(Object v) {
        if (v instanceof FormulaError) {
            return v;
        }
        // Non-null values use Java's toString, so a Double 1.0 becomes "1.0", not "1".
        return v == null ? "" : v.toString();
    }

    /** Coerces to Boolean; valid dates pass through, anything else is VALUE. */
    static Object parseBool(Object v) {
        if (v instanceof Boolean) {
            return v;
        }
        if (v instanceof FormulaError) {
            return v;
        }
        if (v instanceof Number) {
            return Boolean.valueOf(((Number) v).doubleValue() != 0);
        }
        if (v instanceof String) {
            // The comparison ignores case, so "true", "True" and "TRUE" all give Boolean.TRUE; any
            // other string falls through to VALUE.
            String up = ((String) v).toUpperCase();
            if ("TRUE".equals(up)) {
                return Boolean.TRUE;
            }
            if ("FALSE".equals(up)) {
                return Boolean.FALSE;
            }
        }
        if (v instanceof Date && !Double.isNaN(((Date) v).getTime())) {
            return v;
        }
        return FormulaError.VALUE;
    }

    /** {@code date} passed raw: numbers/"digit" strings are serial numbers. */
    static Object parseDate(Object date) {
        // Numbers, numeric strings, booleans and Dates count as non-NaN here. A boolean therefore
        // becomes serial 1 or 0 rather than an error.
        if (!isNaNJs(date)) {
            if (date instanceof Date) {
                return new Date(((Date) date).getTime());
            }
            // A blank string also reaches this point and yields NaN, which slips past the range
            // check and comes back as NUM from serialNumberToDate.
            double d = parseFloatJs(date);
            if (d < 0 || d >= 2958466.0) {
                return FormulaError.NUM;
            }
            return serialNumberToDate(d);
        }
        if (!(date instanceof String)) {
            return FormulaError.VALUE;
        }
        String s = (String) date;
        Matcher m = DATE_ONLY.matcher(s);
        if (m.find()) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Lenient mode lets out-of-range fields roll over, so a month of 13 becomes January of
            // the following year instead of failing.
            c.setLenient(true);
            c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
                    Integer.parseInt(m.group(3)), 0, 0, 0);
            return c.getTime();
        }
        Date parsed = tryParseDate(s);
        return parsed != null ? parsed : FormulaError.VALUE;
    }

    private static Date tryParseDate(String s) {
        // The longer patterns come first because SimpleDateFormat.parse accepts a matching prefix;
        // "yyyy-MM-dd" tried first would quietly drop the time part of a full timestamp.
        String[] patterns = {
                "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm",
                "yyyy/MM/dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
                "yyyy/MM/dd", "yyyyMMdd", "HH:mm:ss"};
        for (String pattern : patterns) {
            // A new formatter is built per attempt. Parsing uses the JVM default time zone, and
            // non-lenient mode rejects a field such as month 13.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            sdf.setLenient(false);
            try {
                return sdf.parse(s.trim());
            } catch (ParseException ignored) {
                // try next format
            }
        }
        return null;
    }

    /** Excel serial number to local date; serial 60 maps to the fictitious 1900-02-29. */
    static Object serialNumberToDate(double serial) {
        if (Double.isNaN(serial) || Double.isInfinite(serial)) {
            return FormulaError.NUM;
        }
        double s = serial;
        // Serials below 60 are shifted up by one day, so that from serial 61 onward no shift is
        // needed.
        if (s < 60.0) {
            s += 1.0;
        }
        // Converts the serial to whole days since 1970-01-01 UTC; for example, serial 25569.75
        // gives day 0 and a fraction of 0.75.
        double firstDays = s - 25569.0;
        long utcDays = (long) Math.floor(firstDays);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.setTimeInMillis(utcDays * 86400000L);
        // The tiny addition keeps a fraction stored slightly below its true value, such as just
        // under 0.5, from losing a second when floored.
        double fractionalDay = (s - Math.floor(s)) + 0.0000001;
        long totalSeconds = (long) Math.floor(86400.0 * fractionalDay);
        int seconds = (int) (totalSeconds % 60);
        // With fraction 0.75 there are 64800 seconds: 0 seconds, 18 hours and 0 minutes, that is
        // 18:00:00.
        totalSeconds -= seconds;
        int hours = (int) (totalSeconds / (60 * 60));
        int minutes = (int) ((totalSeconds / 60) % 60);
        int days = utc.get(Calendar.DAY_OF_MONTH);
        int month = utc.get(Calendar.MONTH);
        // The range test uses the original serial, not the shifted one.
        if (serial >= 60.0 && serial < 61.0) {
            days = 29;
            month = 1;
        }
        // The fields read in UTC are set again in the default time zone, so the returned Date
        // shows the same wall-clock date and time locally.
        Calendar out = Calendar.getInstance();
        out.clear();
        out.setLenient(true);
        out.set(utc.get(Calendar.YEAR), month, days, hours, minutes, seconds);
        return out.getTime();
    }

    /** Excel-style serial number of a date. */
    static double serial(Date date) {
        // Dates after the fixed cutoff add 2 to the rounded-up day count and earlier ones add 1;
        // D1900 itself gives 0 days plus 1, serial 1.
        double addOn = date.getTime() > -2203891200000L ? 2.0 : 1.0;
        return Math.ceil((date.getTime() - D1900) / (1000.0 * 60.0 * 60.0 * 24.0)) + addOn;
    }

    static Date startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Whole days from {@code start} to {@code end}, rounded up, as double. */
    static double daysBetween(Date start, Date end) {
        // Rounds up, so a difference of 1.2 days gives 2, and -1.2 days gives -1.
        return Math.ceil((end.getTime() - start.getTime()) / 1000.0 / 60.0 / 60.0 / 24.0);
    }

    /** JS {@code isNaN(value)} semantics over any value (numbers/booleans/strings). */
    static boolean isNaNJs(Object v) {
        if (v instanceof Number) {
            return Double.isNaN(((Number) v).doubleValue());
        }
        if (v instanceof Boolean || v instanceof Date) {
            return false;            // isNaN(true/Date) -> 0/time, never NaN
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.isEmpty()) {
                return false;        // '' and whitespace are 0
            }
            try {
                // Double.parseDouble also accepts forms such as "1e3" and "Infinity", so these
                // count as numbers.
                return Double.isNaN(Double.parseDouble(s));
            } catch (NumberFormatException e) {
                return true;
            }
        }
        // null, FormulaError and any other type count as NaN.
        return true;
    }

    /** JS {@code parseFloat(value)} for an already non-NaN value. */
    static double parseFloatJs(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1.0 : 0.0;
        }
        try {
            // A string that does not parse gives NaN rather than throwing.
            return Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** JS {@code Array.prototype.join('')}: null/undefined elements contribute ''. */
    static String jsJoin(List<Object> list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            if (o != null) {
                sb.append(FormulaExpression.primitiveString(o));
            }
        }
        return sb.toString();
    }

    /**
     * JS String.prototype.substr — negative start counts from end, length null = rest.
     * Returns '' when start is beyond the end or length is not positive.
     */
    static String jsSubstr(String s, int start, Integer length) {
        int len = s.length();
        // For example "abcdef" with start -2 gives from 4 and returns "ef"; with start -10 it
        // clamps to 0.
        int from = start < 0 ? Math.max(len + start, 0) : start;
        if (from >= len) {
            return "";
        }
        if (length == null) {
            return s.substring(from);
        }
        if (length.intValue() <= 0) {
            return "";
        }
        // The sum is done in long so a very large length cannot overflow; the end is then capped
        // at the string length.
        return s.substring(from, (int) Math.min((long) from + length.intValue(), len));
    }

    /** JS String.prototype.substring — clamps negatives to 0 and swaps reversed bounds. */
    static String jsSubstring(String s, int start, int end) {
        int len = s.length();
        int first = Math.max(Math.min(start, len), 0);
        int second = Math.max(Math.min(end, len), 0);
        // For example start 4 and end 1 on "abcdef" swap to substring(1, 4), giving "bcd".
        return first <= second ? s.substring(first, second) : s.substring(second, first);
    }

    /** Left-pads by repeating the whole pad string once per missing character; empty input is returned as is. */
    static String padStartJs(String string, int length, String pad) {
        String s = String.valueOf(string);
        if (s.isEmpty() || s.length() >= length) {
            return string;
        }
        StringBuilder sb = new StringBuilder();
        // The loop runs length minus the current length times; "ab" padded to 5 with "0" gives
        // "000ab", and a pad of "xy" would add "xyxyxy".
        for (int i = 0; i < (length + 1 - s.length()) - 1; i++) {
            sb.append(pad);
        }
        return sb.append(string).toString();
    }

    /** JS Number.prototype.toFixed — fixed-point notation, rounding half up (away from zero). */
    static String toFixedJs(double value, int digits) {
        // new BigDecimal(double) keeps the exact binary value, so 1.005 with 2 digits gives
        // "1.00", because the stored value is just under 1.005.
        return new BigDecimal(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /** typeof-like type name of a converted argument value. */
    static String isTypeOf(Object v) {
        if (v == null) {
            return "null";
        }
        // Maps, including fastjson JSONObject, are tested before lists.
        if (v instanceof Map) {
            return "object";
        }
        if (v instanceof JSONArray || v instanceof java.util.List || v instanceof Object[]) {
            return "array";
        }
        if (v instanceof Date) {
            return "date";
        }
        if (v instanceof String) {
            return "string";
        }
        if (v instanceof Number) {
            return "number";
        }
        if (v instanceof Boolean) {
            return "boolean";
        }
        // Any other type reports its lower-cased simple class name, for example "character" for a
        // Character.
        return v.getClass().getSimpleName().toLowerCase();
    }
}
