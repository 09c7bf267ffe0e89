/*
 * Implements the collection, set, sequence, session, TEXTUSER, TEXTORG and TEXTADDRESS formula
 * functions as static methods. Each method takes a raw argument array and reports problems by
 * returning a FormulaError instead of throwing. Arguments are read through small helpers that turn
 * a missing position into null or a default, and an array argument may arrive as either a List or
 * an Object[]. The four set functions share one validation step and list-based set logic built on
 * recursive deep equality. Session lookups read a process-wide store and key names; until the
 * setters are called, GETUSERNAME and its siblings return an empty string.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 集合查询 / 集合运算 / 序列结构 / 会话（用户、部门）/
 * TEXTUSER / TEXTORG / TEXTADDRESS 函数实现。
 */
public final class FormulaCollectionFunctions {

    private FormulaCollectionFunctions() {}

    // ---------- 参数访问小助手 ----------

    private static Object arg(Object[] args, int i) {
        // An out-of-range position reads as null, so callers treat an omitted argument the same as
        // an explicit null.
        return args.length > i ? args[i] : null;
    }

    /**
     * The default replaces an explicit null as well as an omitted argument.
     */
    private static Object argOr(Object[] args, int i, Object def) {
        Object v = arg(args, i);
        return v != null ? v : def;
    }

    private static double d(Object parsedNumber) {
        // Callers pass the result of FormulaValues.parseNumber only after ruling out a
        // FormulaError, and the cast assumes that result is a Double.
        return (Double) parsedNumber;
    }

    private static boolean isArray(Object v) {
        return v instanceof List || v instanceof Object[];
    }

    private static List<Object> asList(Object v) {
        // A List is returned as is, so writes to the result reach the caller's list; an Object[]
        // is copied into a new mutable list.
        if (v instanceof List) {
            return (List<Object>) v;
        }
        return new ArrayList<>(Arrays.asList((Object[]) v));
    }

    // ===================== 集合查询 =====================

    static Object ARRAYGET(Object[] args) {
        // The 1-based position k is checked against the list from FormulaValues.flattenValue: for
        // three elements, k = 2 returns the second, k = 0 or 4 gives #NUM!, and k = 1.5 passes the
        // range check but yields null because it is not whole.
        List<Object> array = FormulaValues.flattenValue(arg(args, 0));
        Object k = FormulaValues.parseNumber(arg(args, 1));
        // A parse failure of k is returned unchanged as the function result.
        if (k instanceof FormulaError) return k;
        double kk = d(k);
        if (kk < 1 || kk > array.size()) return FormulaError.NUM;
        if (array.isEmpty()) return null;
        int index = (int) kk - 1;
        return kk == Math.rint(kk) && index >= 0 && index < array.size() ? array.get(index) : null;
    }

    // ===================== 集合运算 =====================

    static Object INTERSECTIONSET(Object[] args) {
        // pairArrays only puts an error in slot 0, so checking pair[0] is enough before both slots
        // are used as lists.
        Object[] pair = pairArrays(args);
        if (pair[0] instanceof FormulaError) return pair[0];
        return intersection(asList(pair[0]), asList(pair[1]));
    }

    static Object UNIONSET(Object[] args) {
        Object[] pair = pairArrays(args);
        if (pair[0] instanceof FormulaError) return pair[0];
        return union(asList(pair[0]), asList(pair[1]));
    }

    static Object DIFFERENCESET(Object[] args) {
        Object[] pair = pairArrays(args);
        if (pair[0] instanceof FormulaError) return pair[0];
        return difference(asList(pair[0]), asList(pair[1]));
    }

    static Object SUBSET(Object[] args) {
        Object[] pair = pairArrays(args);
        if (pair[0] instanceof FormulaError) return pair[0];
        List<Object> arr1 = asList(pair[0]);
        List<Object> arr2 = asList(pair[1]);
        // True when the intersection is non-empty and every distinct element of the second array
        // occurs in it: for [1,2,3] and [2,3], both intersections are [2,3] and the difference is
        // empty, giving true. An empty second array gives false.
        List<Object> interArr = intersection(arr1, arr2);
        if (interArr.isEmpty()) return Boolean.FALSE;
        List<Object> interArr2 = intersection(arr2, interArr);
        return !interArr2.isEmpty() && difference(arr2, interArr2).isEmpty();
    }

    /** 校验两个数组参数，返回 [arr1flat, arr2flat] 或首元素为 FormulaError。 */
    private static Object[] pairArrays(Object[] args) {
        // Exactly two arguments are required: any other count gives #N/A, and a non-array argument
        // gives #VALUE!.
        if (args.length != 2) return new Object[]{FormulaError.NA};
        if (!isArray(args[0]) || !isArray(args[1])) return new Object[]{FormulaError.VALUE};
        return new Object[]{FormulaValues.flattenValue(args[0]), FormulaValues.flattenValue(args[1])};
    }

    // 集合语义：以 deepEquals 判定元素是否相等，结果去重并保持原顺序。

    private static List<Object> intersection(List<Object> a, List<Object> b) {
        // Keeps the order of a and drops repeats: a = [1,1,2] and b = [2,1] give [1,2]. Each
        // membership test is a linear scan, so the cost grows with the product of the sizes.
        List<Object> out = new ArrayList<>();
        for (Object x : a) {
            if (includes(b, x) && !includes(out, x)) out.add(x);
        }
        return out;
    }

    private static List<Object> union(List<Object> a, List<Object> b) {
        // Concatenates a then b and keeps first occurrences: [1,2] and [2,3] give [1,2,3].
        List<Object> concat = new ArrayList<>(a);
        concat.addAll(b);
        List<Object> out = new ArrayList<>();
        for (Object x : concat) {
            if (!includes(out, x)) out.add(x);
        }
        return out;
    }

    private static List<Object> difference(List<Object> a, List<Object> b) {
        // Elements of a absent from b, without repeats: [1,2,2,3] minus [3] gives [1,2].
        List<Object> out = new ArrayList<>();
        for (Object x : a) {
            if (!includes(b, x) && !includes(out, x)) out.add(x);
        }
        return out;
    }

    private static boolean includes(List<?> list, Object item) {
        for (Object element : list) {
            if (deepEquals(element, item)) {
                return true;
            }
        }
        return false;
    }

    /** 深度相等：数组 / 列表逐元素递归比较，其余比较标量。 */
    private static boolean deepEquals(Object a, Object b) {
        // A List compared with an Object[] falls through to Objects.equals and is unequal. Scalars
        // use Objects.equals, so an Integer 1 and a Double 1.0 are different elements.
        if (a instanceof List<?> && b instanceof List<?>) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) return false;
            for (int i = 0; i < la.size(); i++) {
                if (!deepEquals(la.get(i), lb.get(i))) return false;
            }
            return true;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] aa = (Object[]) a;
            Object[] ab = (Object[]) b;
            if (aa.length != ab.length) return false;
            for (int i = 0; i < aa.length; i++) {
                if (!deepEquals(aa[i], ab[i])) return false;
            }
            return true;
        }
        return Objects.equals(a, b);
    }

    // ===================== 序列结构 =====================

    static Object INDEX(Object[] args) {
        // The index defaults to 1 and must be a Number, not a numeric string. Unlike ARRAYGET, the
        // array is not flattened.
        Object array = arg(args, 0), index = argOr(args, 1, 1.0);
        FormulaError e = FormulaValues.anyError(array, index);
        if (e != null) return e;
        if (!isArray(array) || !(index instanceof Number)) return FormulaError.VALUE;
        List<Object> list = asList(array);
        int len = list.size();
        double idx = ((Number) index).doubleValue();
        // Both ends count from one: with three elements, 1 returns the first and -1 returns
        // list.get(3 - 1), the last. Zero or a magnitude above the length gives #NUM!, and a
        // fraction is truncated by the int cast, so 1.5 returns the first element.
        if (Math.abs(idx) > 0 && Math.abs(idx) <= len) {
            int i = (int) idx;
            // 负数下标从末尾倒数
            return idx < 0 ? list.get(len + i) : list.get(i - 1);
        }
        return FormulaError.NUM;
    }

    @SuppressWarnings("unchecked")
    static Object MAP(Object[] args) {
        // With no arguments, an empty map and an empty key are used, so the result is null.
        Object obj = argOr(args, 0, new LinkedHashMap<String, Object>()), key = argOr(args, 1, "");
        FormulaError e = FormulaValues.anyError(obj, key);
        if (e != null) return e;
        String type = FormulaValues.isTypeOf(obj);
        if ("object".equals(type)) {
            return ((Map<String, Object>) obj).get(String.valueOf(key));
        }
        if ("array".equals(type)) {
            JSONArray out = new JSONArray();
            for (Object item : asList(obj)) {
                // Elements that are not maps yield null, so the output has the same length as the
                // input.
                out.add(item instanceof Map ? ((Map<String, Object>) item).get(String.valueOf(key)) : null);
            }
            return out;
        }
        // Any other type is returned unchanged, not reported as an error.
        return obj;
    }

    static Object ASCEND(Object[] args) {
        // The default type "en" is not a named case and falls into the string sort.
        return sortArray(argOr(args, 0, new ArrayList<Object>()), argOr(args, 1, "en"), true);
    }

    static Object DESCEND(Object[] args) {
        return sortArray(argOr(args, 0, new ArrayList<Object>()), argOr(args, 1, "en"), false);
    }

    /** 排序通用实现；无法解析的元素升序时排在前、降序时排在后。 */
    private static Object sortArray(Object array, Object typeArg, boolean ascend) {
        if (!isArray(array)) return FormulaError.VALUE;
        // Type names are matched case-insensitively, so "Number" selects the numeric sort.
        String type = String.valueOf(typeArg).toLowerCase(Locale.ROOT);
        // Sorting a copy leaves the caller's list untouched.
        List<Object> arr = new ArrayList<>(asList(array));
        switch (type) {
            case "number":
                List<Object> validNums = new ArrayList<>();
                List<Object> invalidNums = new ArrayList<>();
                for (Object n : arr) {
                    (Double.isNaN(FormulaValues.parseFloatJs(n)) ? invalidNums : validNums).add(n);
                }
                // Each comparison parses both elements again instead of caching the parsed values.
                validNums.sort((a, b) -> ascend
                        ? Double.compare(FormulaValues.parseFloatJs(a), FormulaValues.parseFloatJs(b))
                        : Double.compare(FormulaValues.parseFloatJs(b), FormulaValues.parseFloatJs(a)));
                List<Object> out = new ArrayList<>();
                if (ascend) {
                    out.addAll(invalidNums);
                    out.addAll(validNums);
                } else {
                    out.addAll(validNums);
                    out.addAll(invalidNums);
                }
                return out;
            case "date":
                List<Object> validDates = new ArrayList<>();
                List<Object> invalidDates = new ArrayList<>();
                for (Object item : arr) {
                    (FormulaValues.parseDate(item) instanceof Date ? validDates : invalidDates).add(item);
                }
                validDates.sort((a, b) -> {
                    long ta = ((Date) FormulaValues.parseDate(a)).getTime();
                    long tb = ((Date) FormulaValues.parseDate(b)).getTime();
                    return ascend ? Long.compare(ta, tb) : Long.compare(tb, ta);
                });
                out = new ArrayList<>();
                if (ascend) {
                    out.addAll(invalidDates);
                    out.addAll(validDates);
                } else {
                    out.addAll(validDates);
                    out.addAll(invalidDates);
                }
                return out;
            case "version":
                List<Object> validVersion = new ArrayList<>();
                List<Object> invalidVersion = new ArrayList<>();
                // Only strings of digit groups separated by dots are sorted by versionCompare; the
                // rest keep their input order at the front when ascending and at the back when
                // descending.
                for (Object v : arr) (isValidVersion(v) ? validVersion : invalidVersion).add(v);
                validVersion.sort((a, b) -> ascend ? versionCompare(a, b) : versionCompare(b, a));
                out = new ArrayList<>();
                if (ascend) {
                    out.addAll(invalidVersion);
                    out.addAll(validVersion);
                } else {
                    out.addAll(validVersion);
                    out.addAll(invalidVersion);
                }
                return out;
            default:
                // 其余类型按字符串字典序排序
                try {
                    // Compares String.valueOf of each element, so null sorts as "null" and "10"
                    // comes before "9".
                    arr.sort((a, b) -> {
                        int c = String.valueOf(a).compareTo(String.valueOf(b));
                        return ascend ? c : -c;
                    });
                    return arr;
                } catch (Exception ex) {
                    return FormulaError.ERROR;
                }
        }
    }

    /**
     * Accepts "1", "1.2.3" and "007", and rejects "v1.2", "1..2", "1." and the empty string.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^\\d+(\\.\\d+)*$");

    private static boolean isValidVersion(Object version) {
        return VERSION_PATTERN.matcher(String.valueOf(version)).matches();
    }

    /** 版本号比较：按 '.' 分段逐段比较整数，非数字段按 0 处理。 */
    private static int versionCompare(Object targetVer1, Object targetVer2) {
        // Segments compare numerically, so "1.10" sorts after "1.9". A missing segment in either
        // version counts as 0, so "1.0" equals "1".
        String[] parts1 = String.valueOf(targetVer1).split("\\.");
        String[] parts2 = String.valueOf(targetVer2).split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int n1 = i < parts1.length ? parseIntOrZero(parts1[i]) : 0;
            int n2 = i < parts2.length ? parseIntOrZero(parts2[i]) : 0;
            if (n1 < n2) return -1;
            if (n1 > n2) return 1;
        }
        return 0;
    }

    /** 取字符串开头的整数，没有则返回 0。 */
    private static int parseIntOrZero(String s) {
        // Reads a leading optional sign and digits: "+7" gives 7, "3rc" gives 3, "x" gives 0. The
        // pattern is compiled on every call, and a run of digits too large for int saturates at
        // Integer.MAX_VALUE through the double cast.
        Matcher m = Pattern.compile("^[+-]?\\d+").matcher(s.trim());
        return m.find() ? (int) Double.parseDouble(m.group()) : 0;
    }

    // ===================== 会话 =====================

    /** 会话存储抽象，由集成方注入真实会话中心。 */
    public interface SessionStore {
        /** 返回当前会话中的用户 / 部门通用信息映射表。 */
        Map<String, Object> data();
    }

    /** 会话存储适配；未注入时为 null，SESSIONGET 返回空串。 */
    private static volatile SessionStore sessionStore;

    /** 注入真实会话存储（集成方调用）。 */
    public static void setSessionStore(SessionStore store) {
        // Stored in a volatile field, so a store set on one thread is seen by lookups on others.
        sessionStore = store;
    }

    /** 用户 / 部门字段名（可由集成方在启动时注入真实字段）。 */
    private static volatile String usernameKey;
    private static volatile String userIdKey;
    private static volatile String deptNameKey;
    private static volatile String deptIdKey;

    /** 注入用户 / 部门字段的 key 名称（集成方在启动时调用）。 */
    public static void setSessionKeys(String username, String userId, String deptName, String deptId) {
        // Keys never set stay null, and SESSIONGET returns an empty string for a null key.
        usernameKey = username;
        userIdKey = userId;
        deptNameKey = deptName;
        deptIdKey = deptId;
    }

    static Object SESSIONGET(Object[] args) {
        // A missing store and a null key both give an empty string, while a present key with no
        // usable value gives an error.
        Object key = args.length > 0 ? args[0] : null;
        try {
            SessionStore store = sessionStore;
            if (store == null) {
                // Thrown only to reach the catch below, which turns it into an empty string.
                throw new IllegalStateException("sessionStorage is not defined");
            }
            Map<String, Object> data = store.data();
            if (key == null) return "";
            Object v = data.get(String.valueOf(key));
            // A null or empty-string value gives a new custom error whose code is "#SESSIONGET! "
            // followed by the key, for example "#SESSIONGET! dept" for key "dept".
            return v != null && !"".equals(v) ? v : FormulaError.custom("#SESSIONGET! " + key);
        } catch (RuntimeException ex) {
            // Any runtime failure, including one raised by the injected store's data(), is
            // reported as an empty string rather than an error.
            return "";
        }
    }

    static Object GETUSERNAME(Object[] args) {
        // The formula's own arguments are ignored; only the injected key name is used.
        return SESSIONGET(new Object[]{usernameKey});
    }

    static Object GETUSERID(Object[] args) {
        return SESSIONGET(new Object[]{userIdKey});
    }

    static Object GETDEPTNAME(Object[] args) {
        return SESSIONGET(new Object[]{deptNameKey});
    }

    static Object GETDEPTID(Object[] args) {
        return SESSIONGET(new Object[]{deptIdKey});
    }

    // ===================== TEXTUSER / TEXTORG / TEXTADDRESS =====================

    static Object TEXTUSER(Object[] args) {
        return textObjectAttr(arg(args, 0), arg(args, 1));
    }

    static Object TEXTORG(Object[] args) {
        // Same lookup as TEXTUSER; both delegate to textObjectAttr with the first two arguments.
        return textObjectAttr(arg(args, 0), arg(args, 1));
    }

    /** 提取对象（或对象数组中各元素）的指定属性；其他入参原样返回。 */
    @SuppressWarnings("unchecked")
    private static Object textObjectAttr(Object user, Object attr) {
        FormulaError e = FormulaValues.anyError(user, attr);
        if (e != null) return e;
        String type = FormulaValues.isTypeOf(user);
        if ("object".equals(type)) {
            // The attribute name is lowercased before lookup, so "Name" reads key "name" and a
            // mixed-case map key cannot be reached.
            return ((Map<String, Object>) user).get(String.valueOf(attr).toLowerCase(Locale.ROOT));
        }
        if ("array".equals(type)) {
            JSONArray out = new JSONArray();
            String key = String.valueOf(attr).toLowerCase(Locale.ROOT);
            for (Object item : asList(user)) {
                out.add(item instanceof Map ? ((Map<String, Object>) item).get(key) : null);
            }
            return out;
        }
        return user;
    }

    /** 地址格式编号到字段名的映射。 */
    private static final Map<Integer, String> CODE_MAP = new LinkedHashMap<>();

    static {
        // Numeric formats 0 to 5 and 10 map to these names; the values also form the set of
        // accepted string formats.
        CODE_MAP.put(0, "code");
        CODE_MAP.put(10, "address");
        CODE_MAP.put(1, "province");
        CODE_MAP.put(2, "city");
        CODE_MAP.put(3, "district");
        CODE_MAP.put(4, "street");
        CODE_MAP.put(5, "detailed");
    }

    /** label 以 '/' 分割后按位置取省/市/区/街道。 */
    private static final Map<String, Integer> LABEL_POSITION = new LinkedHashMap<>();

    static {
        // Positions are 0-based indexes into the label split on '/'.
        LABEL_POSITION.put("province", 0);
        LABEL_POSITION.put("city", 1);
        LABEL_POSITION.put("district", 2);
        LABEL_POSITION.put("street", 3);
    }

    static Object TEXTADDRESS(Object[] args) {
        // The format defaults to "address", which returns the whole label.
        Object address = arg(args, 0), textFormat = argOr(args, 1, "address");
        FormulaError e = FormulaValues.anyError(address, textFormat);
        if (e != null) return e;
        if (!"object".equals(FormulaValues.isTypeOf(address))) return FormulaError.VALUE;
        String key;
        if (textFormat instanceof Number) {
            double num = ((Number) textFormat).doubleValue();
            // A number must be whole and a known code: 2 selects "city", while 2.5 or 7 become
            // null and then #VALUE!.
            key = num != Math.rint(num) || !CODE_MAP.containsKey((int) num)
                    ? null
                    : CODE_MAP.get((int) num);
        } else {
            // A string format is lowercased and must equal one of the CODE_MAP values, so "City"
            // is accepted and "label" gives #VALUE!.
            key = String.valueOf(textFormat).toLowerCase(Locale.ROOT);
        }
        if (key == null || !CODE_MAP.containsValue(key)) {
            return FormulaError.VALUE;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> addr = (Map<String, Object>) address;
        // These two formats read the field of the same name directly; the other named parts come
        // from the label.
        if ("code".equals(key) || "detailed".equals(key)) {
            return addr.get(key);
        }
        if ("address".equals(key)) {
            return addr.get("label");
        }
        Object label = addr.get("label");
        // The limit -1 keeps empty segments, and a missing label reads as an empty string. For
        // label "p/c", "city" gives "c" and "district" gives "" because position 2 does not exist.
        String[] parts = (label != null ? String.valueOf(label) : "").split("/", -1);
        Integer idx = LABEL_POSITION.get(key);
        String v = idx != null && idx < parts.length ? parts[idx] : "";
        return v;
    }
}
