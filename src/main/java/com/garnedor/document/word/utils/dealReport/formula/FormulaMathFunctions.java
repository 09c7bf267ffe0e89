/*
 * Implements the spreadsheet-style numeric and aggregate functions that the formula evaluator
 * calls by name. Each function takes the raw argument values as an Object[] and coerces them
 * through FormulaValues helpers such as parseNumber, flatten and numbers. It returns a Double, a
 * Long, a String or a FormulaError value instead of throwing, and most functions return an error
 * found among their inputs before doing any arithmetic. The criteria aggregates turn criteria text
 * into tokens with FormulaCriteria.parse and test each element with FormulaCriteria.compute.
 * roundJs, parseSci and jsPlus reproduce JavaScript number text and "+" semantics through
 * FormulaExpression, and the rounding functions build on them.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mathematical functions: SUM / AVERAGE / COUNT / MAX / MIN / ROUND /
 * FIXED / ABS / INT / CEILING family / LOG / MOD / POWER / COMBIN / SQRT /
 * RAND / RANDBETWEEN / trig, and the criteria aggregates SUMIF / SUMIFS /
 * COUNTIF / COUNTIFS / SUMPRODUCT / LARGE / SMALL.
 */
final class FormulaMathFunctions {

    private FormulaMathFunctions() {}

    /** Returns args[i], or null past the end. */
    private static Object arg(Object[] args, int i) {
        // Arguments past the end read as null, so callers may pass fewer values and each function
        // treats null as an omitted parameter.
        return args.length > i ? args[i] : null;
    }

    /** Unboxes a value already validated by parseNumber. */
    private static double asDouble(Object parsedNumber) {
        // The cast fails on anything but a Double, so every caller checks for a FormulaError
        // before unboxing.
        return (Double) parsedNumber;
    }

    /**
     * Formats a number as text with a fixed count of decimals and, unless the third argument is
     * truthy, commas between thousands. If toFixedJs gives "1234567.89", the result is
     * "1,234,567.89".
     */
    static Object FIXED(Object[] args) {
        Object number = arg(args, 0);
        Object decimals = arg(args, 1);
        Object noCommas = arg(args, 2);
        // An omitted decimals argument defaults to two places.
        if (decimals == null) {
            decimals = 2.0;
        }

        Object n = FormulaValues.parseNumber(number);
        // A NaN from parseNumber is rejected with #VALUE! just like a parse error.
        if (n instanceof FormulaError || (n instanceof Double x && x.isNaN())) {
            return FormulaError.VALUE;
        }
        Object dec = FormulaValues.parseNumber(decimals);
        if (dec instanceof FormulaError || (dec instanceof Double x && x.isNaN())) {
            return FormulaError.VALUE;
        }

        double num = asDouble(n);
        double decimalsValue = asDouble(dec);
        // Negative decimals round to a power of ten left of the point. With decimals -2 the factor
        // is 100, so 1234.5 / 100 = 12.345 rounds to 12 and gives 1200.
        if (decimalsValue < 0) {
            double factor = Math.pow(10, -decimalsValue);
            num = Math.round(num / factor) * factor;
        }

        // Rounded values with negative decimals are printed as plain JS number text. Otherwise
        // toFixedJs formats the value, with decimals truncated to an int.
        String s = decimalsValue < 0
                ? FormulaExpression.primitiveString(FormulaExpression.jsNumber(num))
                : FormulaValues.toFixedJs(num, (int) decimalsValue);

        // A truthy noCommas returns the text without any commas and skips the grouping below.
        if (FormulaExpression.truthy(noCommas)) {
            return s.replace(",", "");
        }
        int dot = s.indexOf('.');
        String intPart = dot >= 0 ? s.substring(0, dot) : s;
        String rest = dot >= 0 ? s.substring(dot) : "";
        // The lookahead matches each non-boundary position followed by whole groups of three
        // digits up to the end, so "1234567" becomes "1,234,567". No comma is placed after a
        // leading minus sign, because that position is a word boundary. Only the integer part is
        // grouped, which keeps the decimals untouched.
        return intPart.replaceAll("\\B(?=(\\d{3})+$)", ",") + rest;
    }

    /**
     * Direct {@code FIXED} on already-numeric arguments. Returns the formatted
     * number string with thousands separators, no error wrapping.
     */
    static String fixed(double number, long decimals, boolean noCommas) {
        double num = number;
        if (decimals < 0) {
            double factor = Math.pow(10, -decimals);
            num = Math.round(num / factor) * factor;
            String s = FormulaExpression.primitiveString(FormulaExpression.jsNumber(num));
            return noCommas ? s.replace(",", "") : s;
        }
        String s = FormulaValues.toFixedJs(num, (int) decimals);
        if (noCommas) {
            return s.replace(",", "");
        }
        int dot = s.indexOf('.');
        String intPart = dot >= 0 ? s.substring(0, dot) : s;
        String rest = dot >= 0 ? s.substring(dot) : "";
        return intPart.replaceAll("\\B(?=(\\d{3})+$)", ",") + rest;
    }

    static Object ABS(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        return n instanceof FormulaError ? n : Math.abs(asDouble(n));
    }

    /**
     * Floors toward negative infinity, so INT(-2.5) is -3.
     */
    static Object INT(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        return n instanceof FormulaError ? n : Math.floor(asDouble(n));
    }

    static Object COS(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        return n instanceof FormulaError ? n : Math.cos(asDouble(n));
    }

    static Object SIN(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        return n instanceof FormulaError ? n : Math.sin(asDouble(n));
    }

    static Object TAN(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        return n instanceof FormulaError ? n : Math.tan(asDouble(n));
    }

    static Object COT(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        if (n instanceof FormulaError) {
            return n;
        }
        double num = asDouble(n);
        // A zero argument gives #DIV/0! instead of dividing by tan(0).
        return num == 0 ? FormulaError.DIV0 : 1 / Math.tan(num);
    }

    static Object SQRT(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        if (n instanceof FormulaError) {
            return n;
        }
        double num = asDouble(n);
        // A negative argument gives #NUM! before Math.sqrt can produce NaN.
        return num < 0 ? FormulaError.NUM : Math.sqrt(num);
    }

    static Object LN(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        if (n instanceof FormulaError) {
            return n;
        }
        double num = asDouble(n);
        // Zero gives #NUM! instead of the negative infinity Math.log would return.
        return num == 0 ? FormulaError.NUM : Math.log(num);
    }

    /** Math.PI / 180 * x. */
    static Object RADIANS(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        return n instanceof FormulaError ? n : asDouble(n) * Math.PI / 180;
    }

    static Object RAND(Object[] args) {
        // Math.random returns a value in [0, 1), and the arguments are ignored.
        return Math.random();
    }

    static Object RANDBETWEEN(Object[] args) {
        Object bottom = FormulaValues.parseNumber(arg(args, 0));
        Object top = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(bottom, top);
        if (e != null) {
            return e;
        }
        // With bottom 1 and top 3, the span 3 is scaled by a random r. For r > 0 the ceiling is 1,
        // 2 or 3, so the result is 1, 2 or 3.
        return asDouble(bottom)
                + Math.ceil((asDouble(top) - asDouble(bottom) + 1) * Math.random())
                - 1;
    }

    /**
     * A zero significance returns 0. Otherwise the sign of significance is dropped, and precision
     * is the count of decimals that significance needs: 0.05 gives -floor(log10 0.05) = -(-2) = 2.
     * Rounding to that precision removes binary noise, so CEILING(2.31, 0.05) = ceil(46.2) * 0.05,
     * which rounds to 2.35.
     */
    static Object CEILING(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object significance = FormulaValues.parseNumber(arg(args, 1));
        Object mode = FormulaValues.parseNumber(arg(args, 2));
        FormulaError e = FormulaValues.anyError(number, significance, mode);
        if (e != null) {
            return e;
        }
        double sig = asDouble(significance);
        if (sig == 0) {
            return 0.0;
        }
        sig = Math.abs(sig);
        double precision = -Math.floor(Math.log(sig) / Math.log(10));
        double num = asDouble(number);
        double md = asDouble(mode);
        if (num >= 0) {
            return roundJs(Math.ceil(num / sig) * sig, precision);
        }
        // Negative numbers with mode 0 round toward zero: CEILING(-2.5, 2, 0) = -(floor(1.25) * 2)
        // = -2. Any other mode rounds away from zero and gives -4.
        if (md == 0) {
            return -roundJs(Math.floor(Math.abs(num) / sig) * sig, precision);
        }
        return -roundJs(Math.ceil(Math.abs(num) / sig) * sig, precision);
    }

    static Object FLOOR(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object significance = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, significance);
        if (e != null) {
            return e;
        }
        double num = asDouble(number);
        double sig = asDouble(significance);
        if (sig == 0) {
            return 0.0;
        }
        // The number and significance must share a sign, or zero may pair with either, else #NUM!
        // is returned. The precision step works as in CEILING, and FLOOR(7, 2) = floor(3.5) * 2 =
        // 6.
        if ((num >= 0 && sig > 0) || (num <= 0 && sig < 0)) {
            sig = Math.abs(sig);
            double precision = -Math.floor(Math.log(sig) / Math.log(10));
            if (num >= 0) {
                return roundJs(Math.floor(num / sig) * sig, precision);
            }
            // Both negative: rounds toward zero, as in the spreadsheet, FLOOR(-2.5, -2) = -2.
            return -roundJs(Math.floor(Math.abs(num) / sig) * sig, precision);
        }
        return FormulaError.NUM;
    }

    static Object COMBIN(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object chosen = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, chosen);
        if (e != null) {
            return e;
        }
        double num = asDouble(number);
        double ch = asDouble(chosen);
        // Inputs are truncated to integers and the count is formed as a ratio of factorials:
        // COMBIN(5, 2) = 120 / (2 * 6) = 10.
        if (num < ch) {
            return FormulaError.NUM;
        }
        return fact((long) Math.floor(num))
                / (fact((long) Math.floor(ch)) * fact((long) Math.floor(num - ch)));
    }

    static Object FACT(Object[] args) {
        Object n = FormulaValues.parseNumber(arg(args, 0));
        return n instanceof FormulaError ? n : fact((long) Math.floor(asDouble(n)));
    }

    /**
     * Multiplies 2..n in doubles and stops as soon as the product becomes infinite, which happens
     * once past 170!. An n of 1 or below returns 1.
     */
    private static double fact(long n) {
        double r = 1;
        for (long i = 2; i <= n && !Double.isInfinite(r); i++) {
            r = r * i;
        }
        return r;
    }

    static Object LOG(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object base = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, base);
        if (e != null) {
            return e;
        }
        double num = asDouble(number);
        double b = asDouble(base);
        // A zero number or base gives #NUM!. Otherwise the change-of-base rule is used: LOG(8, 2)
        // = ln 8 / ln 2 = 3.
        if (num == 0 || b == 0) {
            return FormulaError.NUM;
        }
        return Math.log(num) / Math.log(b);
    }

    /** Excel-style MOD built on the Java remainder. */
    static Object MOD(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object divisor = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, divisor);
        if (e != null) {
            return e;
        }
        double num = asDouble(number);
        double div = asDouble(divisor);
        if (div == 0) {
            return FormulaError.DIV0;
        }
        double modulus = num % div;
        // Maps the Java remainder, which takes the sign of the dividend, onto the sign of the
        // divisor: MOD(-3, 5) gives (-3) % 5 = -3, then -3 + 5 = 2.
        if (modulus == 0) {
            return 0.0;
        }
        // When the remainder and divisor differ in sign the divisor is added: MOD(7, -3) gives 7 %
        // -3 = 1, then 1 + (-3) = -2.
        return (modulus < 0) != (div < 0) ? modulus + div : modulus;
    }

    static Object POWER(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object power = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, power);
        if (e != null) {
            return e;
        }
        double num = asDouble(number);
        double p = asDouble(power);
        // 0^0 gives #NUM!, and any NaN power such as POWER(-8, 0.5) also gives #NUM!.
        if (num == 0 && p == 0) {
            return FormulaError.NUM;
        }
        double result = Math.pow(num, p);
        return Double.isNaN(result) ? FormulaError.NUM : result;
    }

    /**
     * Rounds to {@code numDigits} decimal places by shifting the exponent in
     * scientific notation; NaN when {@code numDigits} is not an integer.
     */
    static double roundJs(double number, double numDigits) {
        // Going through decimal text avoids binary multiplication error. 1.005 becomes "1.005e2",
        // which parses as 100.5 and rounds to 101, and "101e-2" gives 1.01, whereas 1.005 * 100 is
        // 100.49999999999999. Math.round rounds halves upward, so ROUND(-2.5, 0) is -2.
        if (numDigits != Math.floor(numDigits)) {
            return Double.NaN;
        }
        double scaled = Math.round(parseSci(number, (long) numDigits));
        return parseSci(scaled, -1L * (long) numDigits);
    }

    /** Parses {@code mantissa + "e" + exponent} with JS number stringing; NaN when unparsable. */
    private static double parseSci(double mantissa, long exponent) {
        String s = FormulaExpression.primitiveString(FormulaExpression.jsNumber(mantissa))
                + "e"
                + FormulaExpression.primitiveString(FormulaExpression.jsNumber(exponent));
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return Double.NaN;
        }
    }

    static Object ROUND(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object digits = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, digits);
        if (e != null) {
            return e;
        }
        // A non-integer digit count such as 0.5 yields NaN from roundJs, not an error value.
        return roundJs(asDouble(number), asDouble(digits));
    }

    static Object ROUNDDOWN(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object digits = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, digits);
        if (e != null) {
            return e;
        }
        double num = asDouble(number);
        double nd = asDouble(digits);
        double factor = Math.pow(10, nd);
        // Truncates toward zero on the magnitude and then reapplies the sign: ROUNDDOWN(-3.789, 1)
        // takes 37.89, floors it to 37, divides by 10 and negates to -3.7.
        return (num > 0 ? 1 : -1) * Math.floor(Math.abs(num) * factor) / factor;
    }

    static Object ROUNDUP(Object[] args) {
        Object number = FormulaValues.parseNumber(arg(args, 0));
        Object digits = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(number, digits);
        if (e != null) {
            return e;
        }
        double num = asDouble(number);
        double nd = asDouble(digits);
        double factor = Math.pow(10, nd);
        // Rounds the magnitude away from zero: ROUNDUP(3.21, 1) takes 32.1, ceils it to 33 and
        // gives 3.3.
        return (num > 0 ? 1 : -1) * Math.ceil(Math.abs(num) * factor) / factor;
    }

    static Object PRODUCT(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        List<Object> defined = new ArrayList<>();
        for (Object o : flat) {
            if (o != null) {
                defined.add(o);
            }
        }
        // Null entries are dropped first, and if nothing remains the result is 0 rather than 1.
        if (defined.isEmpty()) {
            return 0.0;
        }
        // The parsed array is used only to detect an error among the defined values.
        Object parsed = FormulaValues.parseNumberArray(defined);
        if (parsed instanceof FormulaError) {
            return parsed;
        }
        // The product runs over the defined values directly.
        double result = 1;
        for (Object o : defined) {
            result *= asDouble(o);
        }
        return result;
    }

    static Object SUM(Object[] args) {
        // Numbers and numeric strings are added, other strings are skipped,
        // nested arrays are summed recursively; the first error wins.
        Object result = 0.0;
        // Once result holds an error the loop stops, so later values are not examined. Booleans,
        // nulls and other types match no branch and are skipped. For example, SUM(1, "2", "x", [3,
        // 4]) is 10 when "2" parses to 2 and "x" to NaN.
        for (Object value : args) {
            if (result instanceof FormulaError) {
                break;
            }
            if (value instanceof FormulaError) {
                result = value;
            } else if (value instanceof Number) {
                result = asDouble(result) + ((Number) value).doubleValue();
            } else if (value instanceof String) {
                double parsed = FormulaValues.parseFloatJs(value);
                if (!Double.isNaN(parsed)) {
                    result = asDouble(result) + parsed;
                }
            } else if (value instanceof List || value instanceof Object[]) {
                Object inner = SUM(toArray(value));
                if (inner instanceof FormulaError) {
                    result = inner;
                } else {
                    result = asDouble(result) + asDouble(inner);
                }
            }
        }
        return result;
    }

    /** Reads a List/Object[] shape (never called with anything else). */
    private static Object[] toArray(Object value) {
        if (value instanceof List<?> l) {
            return l.toArray();
        }
        return (Object[]) value;
    }

    /**
     * The optional third argument gives the values to add, and the test range is used when it is
     * absent.
     */
    static Object SUMIF(Object[] args) {
        List<Object> range = FormulaValues.flattenValue(arg(args, 0));
        Object criteria = arg(args, 1);
        Object sumRangeArg = arg(args, 2);
        List<Object> sumRange = sumRangeArg != null
                ? FormulaValues.flattenValue(sumRangeArg)
                : range;
        if (criteria == null || criteria instanceof FormulaError) {
            // Missing or error criteria sums to 0.
            return 0.0;
        }
        // A literal "*" criterion skips parsing and adds every value from the test range.
        boolean isWildcard = "*".equals(criteria);
        // Parse criteria once, outside the loop.
        List<FormulaCriteria.Token> tokenized = isWildcard
                ? null
                : FormulaCriteria.parse(String.valueOf(criteria));
        Object result = 0.0;
        for (int i = 0; i < range.size(); i++) {
            Object value = range.get(i);
            // A sum range shorter than the test range yields null at the missing positions, and
            // jsPlus turns that into NaN.
            Object sumValue = i < sumRange.size() ? sumRange.get(i) : null;
            if (isWildcard) {
                // Because jsPlus follows JS "+", the running result becomes a String once a string
                // value is added.
                result = jsPlus(result, value);
            } else if (FormulaCriteria.compute(value, tokenized)) {
                result = jsPlus(result, sumValue);
            }
        }
        return result;
    }

    /**
     * JS {@code +} on mixed shapes (implicit conversions: string concat vs
     * number add). A null operand gives NaN.
     */
    private static Object jsPlus(Object a, Object b) {
        if (a == null || b == null) {
            return Double.NaN;
        }
        if (a instanceof String || b instanceof String) {
            return FormulaExpression.primitiveString(a)
                    + FormulaExpression.primitiveString(b);
        }
        return FormulaExpression.toNumber(a) + FormulaExpression.toNumber(b);
    }

    /**
     * Expects [sumRange, criteriaRange1, criteria1, criteriaRange2, criteria2, ...]. An unpaired
     * trailing argument is ignored, because criteriaLength is half the remaining count, rounded
     * down.
     */
    static Object SUMIFS(Object[] args) {
        if (args.length == 0) {
            return 0.0;
        }
        // Cut first element: [data_range, ...criterias]
        Object[] rest = new Object[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        List<Object> flatRange = FormulaValues.flattenValue(args[0]);
        Object parsedRange = FormulaValues.parseNumberArray(flatRange);
        if (parsedRange instanceof FormulaError) {
            return parsedRange;
        }
        List<Object> criterias = new ArrayList<>(Arrays.asList(rest));
        int criteriaLength = criterias.size() / 2;
        // Mutates the cloned criteria array only.
        for (int i = 0; i < criteriaLength; i++) {
            // Each criteria range is replaced by its flattened list so that the cast in the row
            // loop sees a List.
            criterias.set(2 * i, FormulaValues.flattenValue(criterias.get(2 * i)));
        }

        double result = 0;
        for (int i = 0; i < flatRange.size(); i++) {
            // If all the applied rules are TRUE -> value
            boolean isMeetCondition = false;
            for (int j = 0; j < criteriaLength; j++) {
                List<?> criteriaRange = (List<?>) criterias.get(2 * j);
                // A criteria range shorter than the sum range tests null at the extra positions. A
                // null or "*" criterion passes any value, and each other criterion is parsed again
                // for every row.
                Object valueToTest = i < criteriaRange.size() ? criteriaRange.get(i) : null;
                Object criteria = criterias.get(2 * j + 1);
                boolean computedResult;
                if (criteria == null || "*".equals(criteria)) {
                    computedResult = true;
                } else {
                    computedResult = FormulaCriteria.compute(
                            valueToTest,
                            FormulaCriteria.parse(String.valueOf(criteria)));
                }
                if (!computedResult) {
                    isMeetCondition = false;
                    break;
                }
                isMeetCondition = true;
            }
            if (isMeetCondition) {
                result = result + asDouble(flatRange.get(i));
            }
        }
        return result;
    }

    static Object SUMPRODUCT(Object[] args) {
        if (args.length == 0) {
            return FormulaError.VALUE;
        }
        // The shape of args[0] drives the iteration. If its element i is not a sequence, the
        // products are taken across all arguments at position i. Otherwise element i is treated as
        // a row and each column j is multiplied across the arguments. For example, SUMPRODUCT([1,
        // 2], [3, 4]) = 1*3 + 2*4 = 11. An args[0] that is not a sequence gives length 0 and a
        // result of 0.
        int n = seqLength(args[0]);
        double result = 0;
        for (int i = 0; i < n; i++) {
            Object firstElem = elem(args[0], i);
            if (!(firstElem instanceof List || firstElem instanceof Object[])) {
                double product = 1.0;
                for (int k = 0; k < args.length; k++) {
                    Object v = elem(args[k], i);
                    Object parsed = parseProductElem(v);
                    if (parsed instanceof FormulaError) {
                        return parsed;
                    }
                    product = product * asDouble(parsed);
                }
                result = result + product;
            } else {
                // The column count comes from row i of the first argument. Shorter rows in other
                // arguments read null through elem, and those nulls then go through parseNumber.
                int m = seqLength(firstElem);
                for (int j = 0; j < m; j++) {
                    double product = 1.0;
                    for (int k = 0; k < args.length; k++) {
                        Object v = elem(elem(args[k], i), j);
                        Object parsed = parseProductElem(v);
                        if (parsed instanceof FormulaError) {
                            return parsed;
                        }
                        product = product * asDouble(parsed);
                    }
                    result = result + product;
                }
            }
        }
        return result;
    }

    /** Errors pass through; everything else goes through parseNumber. */
    private static Object parseProductElem(Object v) {
        if (v instanceof FormulaError) {
            return v;
        }
        return FormulaValues.parseNumber(v);
    }

    /**
     * Anything that is not a List or an Object[] counts as length 0.
     */
    private static int seqLength(Object o) {
        if (o instanceof List<?> l) {
            return l.size();
        }
        if (o instanceof Object[] a) {
            return a.length;
        }
        return 0;
    }

    /**
     * Out-of-range indices and values that are not sequences read as null instead of throwing.
     */
    private static Object elem(Object o, int i) {
        if (o instanceof List<?> l) {
            return i >= 0 && i < l.size() ? l.get(i) : null;
        }
        if (o instanceof Object[] a) {
            return i >= 0 && i < a.length ? a[i] : null;
        }
        return null;
    }

    static Object AVERAGE(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        List<Object> defined = new ArrayList<>();
        for (Object o : flat) {
            if (o != null) {
                defined.add(o);
            }
        }
        // After nulls are removed, an empty input gives #DIV/0!. If values remain but numbers
        // yields none, the NaN path below returns #NUM!.
        if (defined.isEmpty()) {
            return FormulaError.DIV0;
        }
        FormulaError someError = FormulaValues.anyError(defined.toArray());
        if (someError != null) {
            return someError;
        }
        List<Double> range = FormulaValues.numbers(defined);
        double sum = 0;
        for (Double v : range) {
            sum = sum + v;
        }
        double result = range.isEmpty() ? Double.NaN : sum / range.size();
        return Double.isNaN(result) ? FormulaError.NUM : result;
    }

    static Object COUNT(Object[] args) {
        // Counts only the entries kept by FormulaValues.numbers after flattening, and returns the
        // count as a long.
        return (long) FormulaValues.numbers(FormulaValues.flatten(args)).size();
    }

    static Object COUNTA(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        // Non-blank count = flattened size minus COUNTBLANK, where both null and "" count as
        // blank.
        long blanks = ((Number) COUNTBLANK(flat.toArray())).longValue();
        return (long) flat.size() - blanks;
    }

    static Object COUNTBLANK(Object[] args) {
        List<Object> range = FormulaValues.flatten(args);
        long blanks = 0;
        for (Object element : range) {
            // undefined or blank string regardless from dataset or inserted directly
            if (element == null || "".equals(element)) {
                blanks++;
            }
        }
        return blanks;
    }

    static Object COUNTIF(Object[] args) {
        List<Object> range = FormulaValues.flattenValue(arg(args, 0));
        Object criteria = arg(args, 1);
        // A missing or "*" criterion counts every element, blanks included.
        if (criteria == null || "*".equals(criteria)) {
            return (long) range.size();
        }
        long matches = 0;
        List<FormulaCriteria.Token> tokenized = FormulaCriteria.parse(String.valueOf(criteria));
        for (Object item : range) {
            if (FormulaCriteria.compute(item, tokenized)) {
                matches++;
            }
        }
        return matches;
    }

    /**
     * Arguments come in (range, criteria) pairs, and the flags are sized by the first range.
     * Positions past the end of a shorter later range keep their earlier flag. A trailing range
     * with no criterion reads null and is skipped.
     */
    static Object COUNTIFS(Object[] args) {
        List<Object> first = FormulaValues.flattenValue(arg(args, 0));
        // Initialize results array with true values
        boolean[] results = new boolean[first.size()];
        Arrays.fill(results, true);
        for (int i = 0; i < args.length; i += 2) {
            List<Object> range = FormulaValues.flattenValue(arg(args, i));
            Object criteria = arg(args, i + 1);
            if (criteria == null || "*".equals(criteria)) {
                continue;
            }
            List<FormulaCriteria.Token> tokenized = FormulaCriteria.parse(String.valueOf(criteria));
            for (int j = 0; j < range.size() && j < results.length; j++) {
                results[j] = results[j] && FormulaCriteria.compute(range.get(j), tokenized);
            }
        }
        // Count true values
        long result = 0;
        for (boolean b : results) {
            if (b) {
                result++;
            }
        }
        return result;
    }

    static Object LARGE(Object[] args) {
        List<Object> flat = FormulaValues.flattenValue(arg(args, 0));
        // Convert array to numbers
        Object parsedArr = FormulaValues.parseNumberArray(flat);
        Object k = FormulaValues.parseNumber(arg(args, 1));
        if (FormulaValues.anyIsError(parsedArr, k)) {
            return parsedArr;
        }
        @SuppressWarnings("unchecked")
        List<Double> arr = (List<Double>) (List<?>) flat;
        double kk = asDouble(k);
        // A negative k, or a k larger than the count, gives #VALUE!. A zero or fractional k gives
        // null. The list is sorted descending: LARGE([3, 9, 5], 2) sorts to [9, 5, 3] and returns
        // 5.
        if (kk < 0 || arr.size() < kk) {
            return FormulaError.VALUE;
        }
        arr.sort(Comparator.reverseOrder());
        int index = (int) kk - 1;
        return (kk == Math.rint(kk) && index >= 0 && index < arr.size()) ? arr.get(index) : null;
    }

    static Object SMALL(Object[] args) {
        List<Object> flat = FormulaValues.flattenValue(arg(args, 0));
        // Convert array to numbers
        Object parsedArr = FormulaValues.parseNumberArray(flat);
        Object k = FormulaValues.parseNumber(arg(args, 1));
        if (FormulaValues.anyIsError(parsedArr, k)) {
            return parsedArr;
        }
        @SuppressWarnings("unchecked")
        List<Double> arr = (List<Double>) (List<?>) flat;
        // The list is sorted ascending, and the cast truncates k, so k = 2.7 picks index 1. A k
        // outside 1..size gives null.
        arr.sort(Comparator.naturalOrder());
        int index = (int) asDouble(k) - 1;
        return (index >= 0 && index < arr.size()) ? arr.get(index) : null;
    }

    static Object MAX(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        FormulaError someError = FormulaValues.anyError(flat.toArray());
        if (someError != null) {
            return someError;
        }
        // If the flattened input holds no numbers the result is 0 rather than an error. The first
        // number seeds the running maximum.
        List<Double> range = FormulaValues.numbers(flat);
        if (range.isEmpty()) {
            return 0.0;
        }
        double max = range.get(0);
        for (Double v : range) {
            max = Math.max(max, v);
        }
        return max;
    }

    static Object MIN(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        FormulaError someError = FormulaValues.anyError(flat.toArray());
        if (someError != null) {
            return someError;
        }
        // As in MAX, an input without numbers gives 0, and the first number seeds the running
        // minimum.
        List<Double> range = FormulaValues.numbers(flat);
        if (range.isEmpty()) {
            return 0.0;
        }
        double min = range.get(0);
        for (Double v : range) {
            min = Math.min(min, v);
        }
        return min;
    }
}
