/*
 * Implements the boolean, comparison and arithmetic formula functions, plus package-level helpers
 * that the infix operators share. Results are returned, never thrown: a FormulaError passed in, or
 * produced by FormulaValues parsing, comes back as the result. The registered comparison functions
 * check for exactly two arguments, turn Date values into epoch milliseconds, and then call the
 * sym* helpers. Those helpers choose string or numeric comparison through FormulaValues. The
 * variadic boolean functions flatten their arguments, skip null and String items, and return
 * #VALUE! when nothing was counted.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 逻辑类 / 比较 / 算术符号手柄：覆盖 EQ/NE/含大小比较、ISEMPTY、布尔与、IF、
 * NUMBERCOMPARE 以及四则运算等共享帮助方法。
 *
 * <p>所有 equality 比较、四则运算、符号函数都收敛在这一处 —— 数值解析、字符串解析
 * 依赖 {@link FormulaValues} 里的 {@code parseNumber}/{@code parseString}/{@code anyIsString}。</p>
 */
final class FormulaLogicFunctions {

    private FormulaLogicFunctions() {
    }

    /**
     * A missing trailing argument reads as null instead of throwing. For example, ISEMPTY() with
     * no arguments sees null and returns true.
     */
    private static Object arg(Object[] args, int index) {
        return args.length > index ? args[index] : null;
    }

    /**
     * Precondition: the value came from parseNumber and was already checked with anyError, so it
     * is a Double. Any other type would throw ClassCastException.
     */
    private static double asDouble(Object parsedNumber) {
        return (Double) parsedNumber;
    }

    /* ====== 符号比较 / 运算共享 helper ======
     *
     * 放在包级（package-private）以便包内其它类共用。 */

    /**
     * 字符串 / 数字 / null 共存的相等比较。
     *
     * <p>任一边为错误时返回该错误；一边为 null 只有两边都为 null 才算相等；
     * 两边都非 null 时委派给 {@link FormulaExpression#strictEquals(Object, Object)}。</p>
     */
    static Object symEq(Object a, Object b) {
        // The left operand's error takes precedence, so symEq(err1, err2) returns err1.
        if (a instanceof FormulaError) return a;
        if (b instanceof FormulaError) return b;
        if (a == null && b == null) return true;
        // null equals only null and is not coerced to 0 or to an empty string, so symEq(null, 0)
        // is false.
        if (a == null || b == null) return false;
        return FormulaExpression.strictEquals(a, b);
    }

    static Object symNe(Object a, Object b) {
        Object eq = symEq(a, b);
        if (eq instanceof FormulaError) return eq;
        return !(Boolean) eq;
    }

    static Object symGt(Object a, Object b) {
        if (a instanceof FormulaError) return a;
        if (b instanceof FormulaError) return b;
        return relSymbol(a, b, ">");
    }

    static Object symGte(Object a, Object b) {
        return relSymbol(a, b, ">=");
    }

    static Object symLt(Object a, Object b) {
        return relSymbol(a, b, "<");
    }

    static Object symLte(Object a, Object b) {
        return relSymbol(a, b, "<=");
    }

    /**
     * 关系比较：任一字符串走字典序，否则数字序。
     *
     * <p>返回 {@link Boolean} 或 {@link FormulaError}。</p>
     */
    private static Object relSymbol(Object a, Object b, String op) {
        Object pa, pb;
        // If either side is a String, both are parsed as strings and compared by compareTo. This
        // is lexicographic, so LT("10", "9") is true because '1' sorts before '9'.
        if (FormulaValues.anyIsString(a, b)) {
            pa = FormulaValues.parseString(a);
            pb = FormulaValues.parseString(b);
        } else {
            pa = FormulaValues.parseNumber(a);
            pb = FormulaValues.parseNumber(b);
        }
        FormulaError err = FormulaValues.anyError(pa, pb);
        if (err != null) return err;
        int c;
        // A String in pa means the string branch ran, so pb also came from parseString and the
        // cast holds.
        if (pa instanceof String) {
            c = ((String) pa).compareTo((String) pb);
        } else {
            double da = asDouble(pa);
            double db = asDouble(pb);
            // NaN on either side makes every operator false, including >= and <=. Without this
            // check, Double.compare would rank NaN above every number and give true for GT(NaN,
            // 1).
            if (Double.isNaN(da) || Double.isNaN(db)) return Boolean.FALSE;
            // Double.compare also orders -0.0 before 0.0, so LT(-0.0, 0) yields true.
            c = Double.compare(da, db);
        }
        switch (op) {
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "<": return c < 0;
            // The default branch serves "<=", and it also catches any other op string passed in.
            default: return c <= 0;
        }
    }

    /**
     * The arithmetic helpers share one order: return a raw error operand (left first), parse both
     * as numbers, return any parse error, then compute in double. Overflow yields Infinity, not an
     * error.
     */
    static Object symAdd(Object a, Object b) {
        if (a instanceof FormulaError) return a;
        if (b instanceof FormulaError) return b;
        Object pa = FormulaValues.parseNumber(a);
        Object pb = FormulaValues.parseNumber(b);
        FormulaError err = FormulaValues.anyError(pa, pb);
        if (err != null) return err;
        return asDouble(pa) + asDouble(pb);
    }

    static Object symMinus(Object a, Object b) {
        if (a instanceof FormulaError) return a;
        if (b instanceof FormulaError) return b;
        Object pa = FormulaValues.parseNumber(a);
        Object pb = FormulaValues.parseNumber(b);
        FormulaError err = FormulaValues.anyError(pa, pb);
        if (err != null) return err;
        return asDouble(pa) - asDouble(pb);
    }

    static Object symMultiply(Object a, Object b) {
        if (a instanceof FormulaError) return a;
        if (b instanceof FormulaError) return b;
        Object pa = FormulaValues.parseNumber(a);
        Object pb = FormulaValues.parseNumber(b);
        FormulaError err = FormulaValues.anyError(pa, pb);
        if (err != null) return err;
        return asDouble(pa) * asDouble(pb);
    }

    static Object symDivide(Object a, Object b) {
        if (a instanceof FormulaError) return a;
        if (b instanceof FormulaError) return b;
        Object pa = FormulaValues.parseNumber(a);
        Object pb = FormulaValues.parseNumber(b);
        FormulaError err = FormulaValues.anyError(pa, pb);
        if (err != null) return err;
        // The check runs after parsing and also matches -0.0. Without it, Java would return
        // Infinity or NaN instead of #DIV/0!.
        if (asDouble(pb) == 0) return FormulaError.DIV0;
        return asDouble(pa) / asDouble(pb);
    }

    static Object symPow(Object a, Object b) {
        if (a instanceof FormulaError) return a;
        if (b instanceof FormulaError) return b;
        Object pa = FormulaValues.parseNumber(a);
        Object pb = FormulaValues.parseNumber(b);
        FormulaError err = FormulaValues.anyError(pa, pb);
        if (err != null) return err;
        double r = Math.pow(asDouble(pa), asDouble(pb));
        // Only NaN is mapped to #NUM!, for example pow(-8, 1/3.0). An overflow such as pow(10,
        // 400) returns Infinity unchanged.
        if (Double.isNaN(r)) return FormulaError.NUM;
        return r;
    }

    /**
     * Date → 毫秒数 / 其它保持原样的对等转换，供 EQ/NE/LT/GT/LE/GE 使用。
     */
    private static Object[] dateValueOf(Object a, Object b) {
        // A Date becomes a Long of epoch milliseconds, so two Dates are compared by instant. Any
        // other value passes through untouched.
        Object na = (a instanceof Date) ? ((Date) a).getTime() : a;
        Object nb = (b instanceof Date) ? ((Date) b).getTime() : b;
        return new Object[]{na, nb};
    }

    /** EQ(a, b)：严格等值比较，处理 Date → 毫秒。 */
    static Object EQ(Object[] args) {
        // Any count other than two returns #N/A; no partial comparison is attempted.
        if (args.length != 2) {
            return FormulaError.NA;
        }
        Object[] v = dateValueOf(args[0], args[1]);
        return symEq(v[0], v[1]);
    }

    /** NE(a, b)：求反的 EQ。 */
    static Object NE(Object[] args) {
        if (args.length != 2) {
            return FormulaError.NA;
        }
        Object[] v = dateValueOf(args[0], args[1]);
        return symNe(v[0], v[1]);
    }

    /** LT(a, b)：a < b。 */
    static Object LT(Object[] args) {
        if (args.length != 2) {
            return FormulaError.NA;
        }
        Object[] v = dateValueOf(args[0], args[1]);
        return symLt(v[0], v[1]);
    }

    /** GT(a, b)：a > b。 */
    static Object GT(Object[] args) {
        if (args.length != 2) {
            return FormulaError.NA;
        }
        Object[] v = dateValueOf(args[0], args[1]);
        return symGt(v[0], v[1]);
    }

    static Object LE(Object[] args) {
        if (args.length != 2) {
            return FormulaError.NA;
        }
        Object[] v = dateValueOf(args[0], args[1]);
        return symLte(v[0], v[1]);
    }

    static Object GE(Object[] args) {
        if (args.length != 2) {
            return FormulaError.NA;
        }
        Object[] v = dateValueOf(args[0], args[1]);
        return symGte(v[0], v[1]);
    }

    /** ISEMPTY(v)：null、空集合、空数组或空字符串为 true。 */
    static Object ISEMPTY(Object[] args) {
        Object v = arg(args, 0);
        if (v instanceof FormulaError) return v;
        if (v == null) return Boolean.TRUE;
        boolean empty;
        if (v instanceof Map) {
            empty = ((Map<?, ?>) v).isEmpty();
        } else if (v instanceof List) {
            empty = ((List<?>) v).isEmpty();
        } else if (v instanceof Object[]) {
            empty = ((Object[]) v).length == 0;
        } else {
            // Any other value counts as empty only if its String.valueOf is "". So ISEMPTY(0) and
            // ISEMPTY(false) are false.
            empty = String.valueOf(v).isEmpty();
        }
        return empty;
    }

    /** ISERR：检查参数是否是非法结果（错误值、NaN 或无穷大）。 */
    static Object ISERR(Object[] args) {
        Object v = arg(args, 0);
        // The error constants are matched by identity against this list. #N/A is not in it, so
        // ISERR(#N/A) returns false, and IFERROR adds that case separately.
        if (v == FormulaError.VALUE || v == FormulaError.REF
                || v == FormulaError.DIV0 || v == FormulaError.NUM
                || v == FormulaError.NAME || v == FormulaError.NIL) {
            return Boolean.TRUE;
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            // A numeric NaN or infinity, such as the result of 1e308 * 10, also counts as an
            // error.
            return Double.isNaN(d) || Double.isInfinite(d);
        }
        return Boolean.FALSE;
    }

    /**
     * AND(a, b, ...)：所有参数为真则 true。
     *
     * <p>null 与字符串不参加计数（既不触发 true 也不触发 false）；没有可计数参数时为 #VALUE!。</p>
     */
    static Object AND(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        // The #VALUE! sentinel means "nothing counted yet". The first counted item sets it to
        // TRUE, and any falsy item sets it to FALSE. The loop does not stop early, so AND(false,
        // err) still returns err, and AND(null, "x") returns #VALUE!.
        Object result = FormulaError.VALUE;
        for (Object item : flat) {
            if (item instanceof FormulaError) return item;
            if (item == null || item instanceof String) continue;
            if (result == FormulaError.VALUE) {
                result = Boolean.TRUE;
            }
            if (!FormulaExpression.truthy(item)) {
                result = Boolean.FALSE;
            }
        }
        return result;
    }

    /** OR(a, b, ...)：任一参数为真则 true。null 与字符串同 AND 不参与。 */
    static Object OR(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        // Mirrors AND: the first counted item sets FALSE and any truthy item sets TRUE. Errors
        // found later still win.
        Object result = FormulaError.VALUE;
        for (Object item : flat) {
            if (item instanceof FormulaError) return item;
            if (item == null || item instanceof String) continue;
            if (result == FormulaError.VALUE) {
                result = Boolean.FALSE;
            }
            if (FormulaExpression.truthy(item)) {
                result = Boolean.TRUE;
            }
        }
        return result;
    }

    /** XOR(a, b, ...)：为 true 的参数个数取奇偶。 */
    static Object XOR(Object[] args) {
        List<Object> flat = FormulaValues.flatten(args);
        Object result = FormulaError.VALUE;
        for (Object item : flat) {
            if (item instanceof FormulaError) return item;
            if (item == null || item instanceof String) continue;
            if (result == FormulaError.VALUE) {
                // Counts the truthy items as a Double, then takes the parity. If two items are
                // truthy, the count of 2 is even and the result is false.
                result = 0D;
            }
            result = FormulaExpression.truthy(item)
                    ? (Double) result + 1D
                    : result;
        }
        if (result == FormulaError.VALUE) {
            return result;
        }
        long n = (long) Math.floor(Math.abs(((Double) result)));
        return (n & 1L) != 0L;
    }

    static Object TRUE(Object[] args) {
        return Boolean.TRUE;
    }

    static Object FALSE(Object[] args) {
        return Boolean.FALSE;
    }

    /** NOT(a)：对布尔取反；字符串直接为 #VALUE!。 */
    static Object NOT(Object[] args) {
        Object value = arg(args, 0);
        // A String is rejected before the error check. null is not rejected and is negated through
        // truthy.
        if (value instanceof String) {
            return FormulaError.VALUE;
        }
        if (value instanceof FormulaError) {
            return value;
        }
        return !FormulaExpression.truthy(value);
    }

    /** IF(cond, a, b)：三元。 */
    static Object IF(Object[] args) {
        Object cond = arg(args, 0);
        if (cond instanceof FormulaError) return cond;
        // A missing then-branch defaults to TRUE and a missing else-branch to FALSE. A null branch
        // becomes 0.0, so a truthy IF(c, null, "x") yields 0.0. Only an error in the condition
        // propagates; an error in the chosen branch is returned as a plain value.
        Object t = args.length >= 2 ? args[1] : Boolean.TRUE;
        if (t == null) {
            t = 0D;
        }
        Object f = args.length == 3 ? args[2] : Boolean.FALSE;
        if (f == null) {
            f = 0D;
        }
        return FormulaExpression.truthy(cond)
                ? t
                : f;
    }

    /** IFS(cond1, val1, ...)：顺次判断，第一个成立则返回对应值，否则 #N/A。 */
    static Object IFS(Object[] args) {
        // Arguments are read as (condition, value) pairs, and a lone trailing argument is never
        // tested. For example, IFS(false, 1, true, 2) returns 2, and IFS(false, 1) returns #N/A.
        for (int i = 0; i < args.length / 2; i++) {
            if (FormulaExpression.truthy(args[2 * i])) {
                return 2 * i + 1 < args.length
                        ? args[2 * i + 1]
                        : null;
            }
        }
        return FormulaError.NA;
    }

    /**
     * IFERROR(a, b)：a 为错误（或 NA）时返回 b，否则返回 a。
     */
    static Object IFERROR(Object[] args) {
        Object value = arg(args, 0);
        Object valueIfError = arg(args, 1);
        // ISERR always returns a Boolean, so the cast holds. When the second argument is missing,
        // an error input yields null.
        boolean isError = (Boolean) ISERR(new Object[]{value}) || value == FormulaError.NA;
        return isError
                ? valueIfError
                : value;
    }

    /** RMBFORMAT(x)：等同 FIXED(x,2)，作人民币金额格式展示。 */
    static Object RMBFORMAT(Object[] args) {
        // Delegates to the math FIXED with 2.0 decimals, so its output has whatever form FIXED
        // gives.
        return FormulaMathFunctions.FIXED(new Object[]{arg(args, 0), 2D});
    }

    /** NUMBERCOMPARE(a, b)：返回 a > b（数字/字符串按规则比较）。 */
    static Object NUMBERCOMPARE(Object[] args) {
        // Same as symGt, but without Date conversion or an argument count check. Missing arguments
        // reach symGt as null.
        return symGt(arg(args, 0), arg(args, 1));
    }
}
