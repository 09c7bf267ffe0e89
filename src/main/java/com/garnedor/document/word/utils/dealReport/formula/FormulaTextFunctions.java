/*
 * Implements the text functions of a formula evaluator as static methods that each take the raw
 * argument array and return a result value, or a FormulaError value in place of throwing; REPT and
 * TEXT are the exceptions, throwing IllegalStateException in one case each. Most methods first
 * screen arguments through FormulaValues (anyError, parseString, parseNumber, flatten), then
 * reproduce JavaScript string behaviour through helpers such as jsSubstring, jsSubstr, jsJoin and
 * toFixedJs. Positions seen by formulas are 1-based and are shifted to 0-based Java indices, and
 * fractional counts are cut toward zero by int casts. TEXT is the largest piece: it splits a
 * number format into a prefix symbol, a percent flag and integer and decimal patterns, then builds
 * the string with FormulaMathFunctions.fixed or toFixedJs.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本函数：CONCATENATE / TEXT / LEFT / RIGHT / LEN / UPPER / LOWER /
 * TRIM / CLEAN / MID / REPLACE / REPT / FIND / SEARCH / TEXTJOIN /
 * VALUE / SPLIT / UUID / EXACT。
 */
final class FormulaTextFunctions {

    /**
     * Holder for static functions only, so it is never instantiated.
     */
    private FormulaTextFunctions() {}

    /**
     * Narrows a value to FormulaError, yielding null for anything else.
     */
    private static FormulaError err(Object v) { return v instanceof FormulaError ? (FormulaError) v : null; }
    /**
     * Unchecked cast: callers must already know the value is a String, or a ClassCastException
     * follows.
     */
    private static String str(Object parsedString) { return (String) parsedString; }

    /**
     * Nested lists and arrays are flattened first, so any error anywhere among the arguments
     * becomes the result.
     */
    static Object CONCATENATE(Object[] args) {
        List<Object> list = FormulaValues.flatten(args);
        FormulaError someError = FormulaValues.anyError(list.toArray());
        if (someError != null) return someError;
        for (int i = 0; i < list.size(); i++) {
            // Booleans are rewritten in the flattened list to the upper-case strings TRUE and
            // FALSE before jsJoin concatenates it.
            if (Boolean.TRUE.equals(list.get(i))) list.set(i, "TRUE");
            else if (Boolean.FALSE.equals(list.get(i))) list.set(i, "FALSE");
        }
        return FormulaValues.jsJoin(list);
    }

    static Object LEFT(Object[] args) {
        Object text = args.length > 0 ? args[0] : null;
        Object numChars = args.length > 1 ? args[1] : null;
        FormulaError someError = FormulaValues.anyError(text, numChars);
        if (someError != null) return someError;
        Object parsed = FormulaValues.parseString(text);
        // 浮点向 0 截断取前 N 个字符
        Object n = FormulaValues.parseNumber(numChars == null ? 1 : numChars);
        if (n instanceof FormulaError || !(parsed instanceof String)) return FormulaError.VALUE;
        return FormulaValues.jsSubstring(str(parsed), 0, (int) FormulaExpression.toNumber(n));
    }

    static Object RIGHT(Object[] args) {
        Object text = args.length > 0 ? args[0] : null;
        Object numChars = args.length > 1 ? args[1] : null;
        FormulaError someError = FormulaValues.anyError(text, numChars);
        if (someError != null) return someError;
        Object parsed = FormulaValues.parseString(text);
        Object n = FormulaValues.parseNumber(numChars == null ? 1 : numChars);
        // Unlike LEFT, a count that fails to parse is returned as its own error, not as VALUE.
        if (n instanceof FormulaError) return n;
        if (!(parsed instanceof String)) return FormulaError.VALUE;
        String s = str(parsed);
        // The start is counted back from the end: for "hello" and n = 2 this is jsSubstring(s, 3,
        // 5), the last two characters.
        return FormulaValues.jsSubstring(s, s.length() - (int) FormulaExpression.toNumber(n), s.length());
    }

    static Object LEN(Object[] args) {
        Object value = args.length > 0 ? args[0] : null;
        // Lists and arrays report their element count, not a character count; every result is a
        // long.
        if (value instanceof List) return (long) ((List<?>) value).size();
        if (value instanceof Object[]) return (long) ((Object[]) value).length;
        if (value instanceof FormulaError) return value;
        return (long) String.valueOf(FormulaValues.parseString(value)).length();
    }

    static Object LOWER(Object[] args) {
        // Any argument count other than one is a VALUE error; UPPER does no such check.
        if (args.length != 1) return FormulaError.VALUE;
        Object text = FormulaValues.parseString(args[0]);
        // Locale.ROOT keeps case mapping independent of the JVM default locale.
        return text instanceof FormulaError ? text : str(text).toLowerCase(Locale.ROOT);
    }

    static Object UPPER(Object[] args) {
        Object text = FormulaValues.parseString(args.length > 0 ? args[0] : null);
        return text instanceof FormulaError ? text : str(text).toUpperCase(Locale.ROOT);
    }

    /** 模拟 JS trim()：折叠任意空白（含全角空格、零宽空格等常见字符）为单个空格再去首尾。 */
    private static final java.util.regex.Pattern JS_SPACE =
            java.util.regex.Pattern.compile(
                "[\\s\\u00A0\\u1680\\u180e\\u2000-\\u200a\\u2028\\u2029\\u202f\\u205f\\u3000\\ufeff]+");

    static Object TRIM(Object[] args) {
        Object text = FormulaValues.parseString(args.length > 0 ? args[0] : null);
        return text instanceof FormulaError ? text
                : JS_SPACE.matcher(str(text)).replaceAll(" ").trim();
    }

    static Object CLEAN(Object[] args) {
        Object text = args.length > 0 ? args[0] : null;
        // An error argument is passed back unchanged.
        if (FormulaValues.anyIsError(text)) return text;
        // No parseString here: null becomes "" and any other value its String.valueOf form, then
        // every character from 0x00 to 0x1F is removed.
        String s = text == null ? "" : String.valueOf(text);
        return s.replaceAll("[\\x00-\\x1F]", "");
    }

    static Object MID(Object[] args) {
        Object text = args.length > 0 ? args[0] : null;
        Object startNum = args.length > 1 ? args[1] : null;
        Object numChars = args.length > 2 ? args[2] : null;
        // A missing start position is a VALUE error before anything is parsed.
        if (startNum == null) return FormulaError.VALUE;
        Object sn = FormulaValues.parseNumber(startNum);
        Object nc = FormulaValues.parseNumber(numChars);
        // Text must already be a String; no string conversion is attempted.
        if (!FormulaValues.anyIsError(sn, nc) && text instanceof String) {
            // The 1-based start becomes a 0-based begin and the end is begin plus the count, so
            // MID("abcdef", 2, 3) takes indices 1 up to 4, "bcd".
            int begin = (int) FormulaExpression.toNumber(sn) - 1;
            int end = begin + (int) FormulaExpression.toNumber(nc);
            return FormulaValues.jsSubstring(str(text), begin, end);
        }
        return nc;
    }

    static Object REPLACE(Object[] args) {
        Object oldText = args.length > 0 ? args[0] : null;
        Object numChars = args.length > 1 ? args[1] : null;
        Object length = args.length > 2 ? args[2] : null;
        Object newText = args.length > 3 ? args[3] : null;
        // The second argument is the 1-based position and the third the number of characters to
        // replace.
        Object nc = FormulaValues.parseNumber(numChars);
        Object len = FormulaValues.parseNumber(length);
        if (!FormulaValues.anyIsError(nc, len) && oldText instanceof String && newText instanceof String) {
            int n = (int) FormulaExpression.toNumber(nc);
            int l = (int) FormulaExpression.toNumber(len);
            // Keeps the first n-1 characters, inserts the new text, then keeps everything from
            // index (n-1)+l; for "abcdef", 2, 3, "X" that is "a" + "X" + "ef".
            return FormulaValues.jsSubstr(str(oldText), 0, n - 1) + str(newText)
                    + FormulaValues.jsSubstr(str(oldText), (n - 1) + l, null);
        }
        return FormulaError.VALUE;
    }

    static Object REPT(Object[] args) {
        Object text = args.length > 0 ? args[0] : null;
        Object numberTimes = args.length > 1 ? args[1] : null;
        FormulaError someError = FormulaValues.anyError(text, numberTimes);
        if (someError != null) return someError;
        Object parsed = FormulaValues.parseString(text);
        Object n = FormulaValues.parseNumber(numberTimes);
        if (n instanceof FormulaError) return n;
        // 浮点向 0 截断，负数抛出异常
        int times = (int) FormulaExpression.toNumber(n);
        if (times < 0) throw new IllegalStateException("Invalid array length");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) sb.append(parsed);
        return sb.toString();
    }

    static Object FIND(Object[] args) {
        // Fewer than two arguments yields NA rather than VALUE.
        if (args.length < 2) return FormulaError.NA;
        Object findText = FormulaValues.parseString(args[0]);
        // A missing or null start defaults to 0, which gives index -1; String.indexOf treats a
        // negative start as 0, so 0 and 1 behave alike.
        Object startNum = (args.length > 2 && args[2] != null) ? args[2] : 0;
        Object withinText = FormulaValues.parseString(args[1]);
        if (findText instanceof FormulaError) return findText;
        if (withinText instanceof FormulaError) return withinText;
        int start = (int) FormulaExpression.toNumber(startNum) - 1;
        int foundIndex = str(withinText).indexOf(str(findText), start);
        // The search is case-sensitive and the match is reported 1-based: FIND("b", "abcb", 3)
        // searches from index 2, finds index 3 and returns 4.
        return foundIndex == -1 ? FormulaError.VALUE : (long) (foundIndex + 1);
    }

    static Object SEARCH(Object[] args) {
        Object findText = args.length > 0 ? args[0] : null;
        Object withinText = args.length > 1 ? args[1] : null;
        // Both texts must already be Strings; numbers are not converted here as they are in FIND.
        if (!(findText instanceof String) || !(withinText instanceof String)) return FormulaError.VALUE;
        Object startNum = (args.length > 2 && args[2] != null) ? args[2] : 0;
        int start = (int) FormulaExpression.toNumber(startNum) - 1;
        // Lower-casing both sides makes the match case-insensitive; adding 1 makes a miss come out
        // as 0, which maps to VALUE.
        int foundAt = str(withinText).toLowerCase(Locale.ROOT)
                .indexOf(str(findText).toLowerCase(Locale.ROOT), start) + 1;
        return foundAt == 0 ? FormulaError.VALUE : (long) foundAt;
    }

    static Object TEXTJOIN(Object[] args) {
        Object delimiter = args.length > 0 ? args[0] : null;
        Object ignoreEmpty = args.length > 1 ? args[1] : null;
        Object[] rest = args.length > 2
                ? java.util.Arrays.copyOfRange(args, 2, args.length) : new Object[0];
        // The flag is coerced to a boolean through parseBool unless it already is one, ahead of
        // the argument-count check.
        if (!(ignoreEmpty instanceof Boolean)) ignoreEmpty = FormulaValues.parseBool(ignoreEmpty);
        if (args.length < 3) return FormulaError.NA;

        Object sep = delimiter != null ? delimiter : "";
        List<Object> flatArgs = FormulaValues.flatten(rest);
        List<Object> textToJoin = new ArrayList<>();
        for (Object o : flatArgs) {
            // With ignoreEmpty truthy, every falsy item, as FormulaExpression.truthy judges it, is
            // dropped before joining.
            if (FormulaExpression.truthy(ignoreEmpty) && !FormulaExpression.truthy(o)) continue;
            textToJoin.add(o);
        }

        // A single delimiter, with null treated as "", goes through jsJoinSep.
        if (!(sep instanceof List) && !(sep instanceof Object[])) {
            return jsJoinSep(textToJoin, String.valueOf(sep));
        }
        // A list or array of delimiters is used in turn and wraps around: delimiters "-" and "+"
        // between a, b, c, d give "a-b+c-d".
        List<Object> delims = FormulaValues.flattenValue(sep);
        List<Object> out = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < textToJoin.size(); i++) {
            out.add(textToJoin.get(i));
            if (i < textToJoin.size() - 1) {
                out.add(delims.get(index));
                index++;
                if (index == delims.size()) index = 0;
            }
        }
        return FormulaValues.jsJoin(out);
    }

    /** JS join(sep)：null/undefined 元素按空串拼接。 */
    private static String jsJoinSep(List<Object> list, String sep) {
        // Null items still get separators around them: "a", null, "b" joined with "," gives
        // "a,,b".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(sep);
            Object o = list.get(i);
            if (o != null) sb.append(FormulaExpression.primitiveString(o));
        }
        return sb.toString();
    }

    static Object VALUE(Object[] args) {
        Object text = args.length > 0 ? args[0] : null;
        FormulaError anyError = FormulaValues.anyError(text);
        if (anyError != null) return anyError;
        // Numbers pass through unchanged; null is treated as the empty string and ends up as 0L.
        if (text instanceof Number) return text;
        if (text == null) text = "";
        if (!(text instanceof String)) return FormulaError.VALUE;
        // The percent sign is looked for before the stripping below removes it.
        boolean isPercent = ((String) text).endsWith("%") || ((String) text).startsWith("%");
        // 正则：/^[^0-9-]{0,3}/ 与 /[^0-9]{0,3}$/ 各至多替换 1 次
        String t = (String) text;
        // Up to three leading characters that are not digits or '-' are dropped, then up to three
        // trailing non-digits, then every space and comma; "$1,234.5%" becomes "1234.5".
        t = t.replaceFirst("^[^0-9-]{0,3}", "");
        t = t.replaceFirst("[^0-9]{0,3}$", "");
        t = t.replaceAll("[ ,]", "");
        // Text left empty by stripping gives the long 0; any parsed value is returned as a double.
        if (t.isEmpty()) return 0L;
        double output;
        try {
            output = Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return FormulaError.VALUE;
        }
        // Percent input is scaled, so "$1,234.5%" yields 12.345.
        if (isPercent) output *= 0.01;
        return output;
    }

    static Object SPLIT(Object[] args) {
        Object text = args.length > 0 ? args[0] : null;
        // A missing separator defaults to the empty string, which splits into single characters.
        Object sep = args.length > 1 ? args[1] : "";
        if (text instanceof FormulaError) return text;
        if (sep instanceof FormulaError) return sep;
        if (!(text instanceof String) || !(sep instanceof String)) return FormulaError.VALUE;
        // Empty text yields an empty array, where Java's String.split would give one empty
        // element.
        if ("".equals(text)) return new com.alibaba.fastjson.JSONArray();
        String s = (String) text;
        String separator = (String) sep;
        com.alibaba.fastjson.JSONArray out = new com.alibaba.fastjson.JSONArray();
        if (separator.isEmpty()) {
            // JS split('') 按单个 UTF-16 代码单元拆分
            for (int i = 0; i < s.length(); i++) out.add(String.valueOf(s.charAt(i)));
            return out;
        }
        // 保留尾部空串，与 JS split 一致
        out.addAll(java.util.Arrays.asList(s.split(java.util.regex.Pattern.quote(separator), -1)));
        return out;
    }

    static Object UUID(Object[] args) {
        // Arguments are ignored; each call returns a fresh random UUID string.
        return java.util.UUID.randomUUID().toString();
    }

    static Object EXACT(Object[] args) {
        // Exactly two arguments are required, else NA.
        if (args.length != 2) return FormulaError.NA;
        FormulaError someError = FormulaValues.anyError(args[0], args[1]);
        if (someError != null) return someError;
        // Case-sensitive comparison after string conversion; the result is a Boolean.
        return str(FormulaValues.parseString(args[0])).equals(str(FormulaValues.parseString(args[1])));
    }

    // ===== TEXT 格式化（公式格式形如 0000.00%、0.00%、0%、0000、0.00、#.00、0.## 等）=====

    private static final java.util.regex.Pattern TEXT_TOKEN = java.util.regex.Pattern.compile(
            "\\[([^\\]]+)]|y{1,4}|M{1,4}|d{1,2}|E{1,3}|W{1,3}|H{1,2}|h{1,2}|a|A|m{1,2}|s{1,2}|Z{1,2}|S{1,3}");
    /**
     * Matches a format segment made only of zeros, marking it as a fixed width or a fixed number
     * of decimals.
     */
    private static final java.util.regex.Pattern ALL_ZEROS = java.util.regex.Pattern.compile("^(0+)$");
    /**
     * Inserts a comma at each inner position followed by a multiple of three digits up to the end:
     * "1234567" becomes "1,234,567"; no comma goes after a leading '-' because that position is a
     * word boundary.
     */
    private static final java.util.regex.Pattern THOUSANDS = java.util.regex.Pattern.compile("\\B(?=(\\d{3})+$)");

    static Object TEXT(Object[] args) {
        Object value = args.length > 0 ? args[0] : null;
        Object formatText = args.length > 1 ? args[1] : null;
        // Dates are handed entirely to the date formatter, before any error checks.
        if (value instanceof java.util.Date) return FormulaDateFunctions.dateformat(value, formatText);
        if (value == null || value instanceof FormulaError || formatText instanceof FormulaError) {
            return FormulaError.NA;
        }
        if (formatText == null) return "";
        // A numeric format is not applied; its own string form is returned.
        if (formatText instanceof Number) return FormulaExpression.primitiveString(formatText);
        if (!(formatText instanceof String)) return FormulaError.VALUE;

        String fmt = (String) formatText;
        String preSymbol = "";
        // Text before the first '0' or '#' is kept as a prefix symbol: "$#,##0.00" gives "$"; a
        // format with neither character keeps an empty prefix.
        if (!fmt.startsWith("#") && !fmt.startsWith("0")) {
            int i = 0, symbolIndex = -1;
            while (i < fmt.length()) {
                char c = fmt.charAt(i);
                if (c == '0' || c == '#') { symbolIndex = i; break; }
                i++;
            }
            if (symbolIndex > 0) preSymbol = fmt.substring(0, symbolIndex);
        }
        boolean isPercent = fmt.endsWith("%");
        fmt = fmt.replaceAll("%", "");
        // Every occurrence of the prefix is removed from the format, not just the leading one.
        if (!preSymbol.isEmpty()) fmt = fmt.replace(preSymbol, "");
        // Limit -1 keeps an empty decimal part, so "0." gives decimals "" with 0 places and no
        // fixed decimals.
        String[] formatSplits = fmt.split("\\.", -1);
        boolean isFixed = false;
        int decimalPlaces = 0;
        boolean isIntFixed = false;
        int intPlaces = 0;
        // "0000" sets intPlaces to 4, used to pad the integer part; "#,##0" does not match and
        // leaves padding off.
        if (ALL_ZEROS.matcher(formatSplits[0]).matches()) {
            isIntFixed = true;
            intPlaces = formatSplits[0].length();
        }
        if (formatSplits.length > 1) {
            // A decimal part of zeros, like "00", fixes 2 decimals; any other part, like "##",
            // still sets the place count but marks it as not fixed.
            if (ALL_ZEROS.matcher(formatSplits[1]).matches()) {
                isFixed = true;
                decimalPlaces = formatSplits[1].length();
            } else {
                isFixed = false;
                decimalPlaces = formatSplits[1].length();
            }
        }
        // A comma anywhere in the format turns on thousands grouping.
        boolean noCommas = !fmt.contains(",");

        String result;
        // Formats such as "0.##" reach this branch because their integer part is all zeros, even
        // though the decimals are not fixed.
        if (isFixed || isIntFixed) {
            double num = FormulaExpression.toNumber(value);
            // "0.00%" multiplies by 100 and the percent sign is added back at the end.
            if (isPercent) num *= 100;
            Object fixed = FormulaMathFunctions.fixed(num, decimalPlaces, noCommas);
            result = String.valueOf(fixed);
            // 整数位固定（如 0000）不足补零
            if (noCommas && isIntFixed && !isPercent) {
                String[] split = result.split("\\.", -1);
                String part0 = split[0];
                String decimalStr = split.length > 1 ? split[1] : null;
                result = part0;
                if (part0.length() < intPlaces) {
                    result = FormulaValues.padStartJs(part0, intPlaces, "0");
                }
                if (decimalStr != null && !decimalStr.isEmpty()) {
                    result = result + "." + decimalStr;
                }
            }
        } else {
            if (!(value instanceof Number || value instanceof Boolean)) {
                // This branch, reached by formats like "#.##", accepts only numbers and booleans
                // and throws for anything else.
                throw new IllegalStateException("value.toFixed is not a function");
            }
            double num = FormulaExpression.toNumber(value);
            if (isPercent) num *= 100;
            String fixedStr = FormulaValues.toFixedJs(num, decimalPlaces);
            // For "#.##" and 3.5, toFixedJs gives "3.50" and trimming leaves "3.5"; all-zero
            // decimals drop the point.
            fixedStr = trimTrailingZerosToNumber(fixedStr);
            String[] split = fixedStr.split("\\.", -1);
            String intPart = split[0];
            if (noCommas) {
                result = intPart;
                if (split.length > 1 && !split[1].isEmpty()) {
                    result = result + "." + split[1];
                }
                if (split.length > 1 && split[1].isEmpty()) result = intPart;
            } else {
                // Only the integer part is grouped; the trimmed decimals are appended unchanged.
                java.util.regex.Matcher m = THOUSANDS.matcher(intPart);
                String part = m.replaceAll(",");
                result = part;
                if (split.length > 1 && !split[1].isEmpty()) {
                    result = part + "." + split[1];
                }
            }
        }
        // The sign goes ahead of the prefix symbol: "-1.00" with "$" becomes "-$1.00".
        if (result.startsWith("-")) {
            result = "-" + preSymbol + result.replaceFirst("-", "");
        } else {
            result = preSymbol + result;
        }
        if (isPercent) result = result + "%";
        return result;
    }

    /**
     * 去掉 toFixed 字符串小数部分末尾的 0（小数部分全为 0 时连同小数点一起去掉），
     * 指数部分（'E' 起）原样保留；结果为空、"-" 或 "-0" 时返回 "0"。
     */
    private static String trimTrailingZerosToNumber(String fixedStr) {
        // Strings without a point pass through unchanged; "1.2300" becomes "1.23", "5.00" becomes
        // "5", and "-0.00" becomes "0".
        if (!fixedStr.contains(".")) return fixedStr;
        String s = fixedStr;
        // The exponent, if any, is split off first so only the mantissa's trailing zeros are
        // removed.
        int exp = s.indexOf('E');
        String mantissa = exp >= 0 ? s.substring(0, exp) : s;
        String tail = exp >= 0 ? s.substring(exp) : "";
        if (mantissa.contains(".")) {
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) mantissa = mantissa.substring(0, mantissa.length() - 1);
        }
        if (mantissa.isEmpty() || "-".equals(mantissa) || "-0".equals(mantissa)) mantissa = "0";
        return mantissa + tail;
    }
}
