/*
 * Converts between a sparse list of {r, c, v} cell entries and a row-by-row two-dimensional array,
 * reads and writes cell values held either in v or in rich-text segments under ct.s, deep-copies
 * fastjson trees, and resolves dot-separated paths in nested data. The path resolvers and value
 * helpers return "" rather than null when nothing can be resolved. The getNrn overloads read the
 * nrn field of a computed rds list.
 */
package com.garnedor.document.excel.tools.core.common.utils.replacePlaceholders;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 用于获取或设置数据 数据结构为一系列的二维数组
 *
 */
public class LsUtil {

    /**
     * Builds data[r][c] = v, where rows with no cells stay null and a repeated r and c keeps the
     * last v. Example: entries (0,0,A) and (2,1,B) give [[A], null, [null, B]].
     */
    public static JSONArray transCellDataToData(JSONArray celldata) {
        JSONArray data = new JSONArray();

        for (int i = 0; i < celldata.size(); i++) {
            JSONObject cell = celldata.getJSONObject(i);
            int r = cell.getIntValue("r");
            int c = cell.getIntValue("c");
            JSONObject v = cell.getJSONObject("v");
            // Covers both a null slot and r past the end, where getJSONArray throws; here and in
            // the column write below, the code relies on fastjson's set padding with nulls up to
            // the index.
            try {
                if (data.getJSONArray(r) == null) {
                    data.set(r, new JSONArray());
                }
            } catch (Exception e) {
                data.set(r, new JSONArray());
            }
            JSONArray row = data.getJSONArray(r);
            row.set(c, v);
        }

        return data;
    }

    /**
     * Inverse walk that emits one {r, c, v} per non-null cell in row order, skipping null rows and
     * cells, so [[A], null, [null, B]] gives (0,0,A) and (2,1,B).
     */
    public static JSONArray transDataToCellData(JSONArray data) {
        JSONArray celldata = new JSONArray();

        for (int i = 0; i < data.size(); i++) {
            JSONArray r = data.getJSONArray(i);
            if (r != null) {
                for (int j = 0; j < r.size(); j++) {
                    JSONObject c = r.getJSONObject(j);
                    if (c != null) {
                        JSONObject co = new JSONObject();
                        co.put("r", i);
                        co.put("c", j);
                        co.put("v", c);
                        celldata.add(co);
                    }
                }
            }
        }
        return celldata;
    }

    /**
     * Adds start to each row index only; with start 5, data row 0 is emitted as r = 5.
     */
    public static JSONArray transDataToCellData(JSONArray data, int start) {
        JSONArray celldata = new JSONArray();

        for (int i = 0; i < data.size(); i++) {
            JSONArray r = data.getJSONArray(i);
            if (r != null) {
                for (int j = 0; j < r.size(); j++) {
                    JSONObject c = r.getJSONObject(j);
                    if (c != null) {
                        JSONObject co = new JSONObject();
                        co.put("r", i + start);
                        co.put("c", j);
                        co.put("v", c);
                        celldata.add(co);
                    }
                }
            }
        }
        return celldata;
    }
    /**
     * Null when the cell is null or yields no values.
     */
    public static Object getFirstValueFromCell(JSONObject c) {
        JSONArray v = getCellValueFromData(c);
        if (v != null && v.size() > 0) {
            return v.get(0);
        }
        return null;
    }

    /**
     * Null only for a null cell; otherwise it returns [v], or, when v is null, the v of each ct.s
     * segment in order, e.g. ["a","b"]. An empty list means the cell has no value.
     */
    public static JSONArray getCellValueFromData(JSONObject c) {
        if (c == null) {
            return null;
        }

        JSONArray ret = new JSONArray();
        Object cv = c.get("v");
        if (cv == null) {
            if (c.get("ct") != null && c.getJSONObject("ct").get("s") != null && c.getJSONObject("ct").getJSONArray("s").size() > 0) {
                JSONArray s = c.getJSONObject("ct").getJSONArray("s");
                for (int i = 0; i < s.size(); i++) {
                    ret.add(s.getJSONObject(i).get("v"));
                }
            }
        } else {
            ret.add(cv);
        }
        return ret;
    }

    /**
     * Nested JSONArray and JSONObject values are copied recursively, together with
     * deepCopyJSONObject; other values are shared by reference.
     */
    public static JSONArray deepCopyJSONArray(JSONArray original) {
        JSONArray copiedArray = new JSONArray();
        for (int i = 0; i < original.size(); i++) {
            Object element = original.get(i);
            if (element instanceof JSONArray) {
                copiedArray.add(deepCopyJSONArray((JSONArray) element));
            } else if (element instanceof JSONObject) {
                copiedArray.add(deepCopyJSONObject((JSONObject) element));
            } else {
                // 如果是基本数据类型或其它对象类型，直接复制
                copiedArray.add(element);
            }
        }
        return copiedArray;
    }

    public static JSONObject deepCopyJSONObject(JSONObject original) {
        JSONObject copiedObject = new JSONObject();
        for (String key : original.keySet()) {
            Object value = original.get(key);
            if (value instanceof JSONArray) {
                copiedObject.put(key, deepCopyJSONArray((JSONArray) value));
            } else if (value instanceof JSONObject) {
                copiedObject.put(key, deepCopyJSONObject((JSONObject) value));
            } else {
                // 如果是基本数据类型或其它对象类型，直接复制
                copiedObject.put(key, value);
            }
        }
        return copiedObject;
    }

    /**
     * Walks ns key by key, skipping the last tailCut keys, so "a.b.c" with tailCut 1 returns
     * data.a.b. An empty ns returns data, and a non-object or a missing key returns "".
     */
    public static Object getDataObj(JSONObject data, String ns, int tailCut) {
        Object d = data;
        if (ns.length() > 0) {
            String[] ss = ns.split("\\.");
            for (int i = 0; i < ss.length - tailCut; i++) {
                if (!(d instanceof JSONObject)) {
                    return "";
                }
                d = ((JSONObject) d).get(ss[i]);
                if (d == null) {
                    return "";
                }
            }
        }
        return d;
    }

    /**
     * At an array, the key is applied to each JSONObject element, unwrapping value when the field
     * is an object: [{n:{value:"x"}},{n:"y"}] with key n gives ["x","y"]. Non-object elements are
     * dropped and missing keys add null.
     */
    public static Object getDataObj1(JSONObject data, String ns, int tailCut) {
        Object d = data;
        if (ns.length() > 0) {
            String[] ss = ns.split("\\.");
            for (int i = 0; i < ss.length - tailCut; i++) {
                // 处理数据为json数组的数据
                if (d instanceof JSONArray) {
                    JSONArray dArr = new JSONArray();
                    for (int j = 0; j < ((JSONArray) d).size(); j++) {
                        Object t = ((JSONArray) d).get(j);
                        if (t instanceof JSONObject) {
                            Object v = ((JSONObject) t).get(ss[i]);
                            if (v != null && v instanceof JSONObject) {
                                dArr.add(((JSONObject) t).getJSONObject(ss[i]).get("value"));
                            } else {
                                dArr.add(((JSONObject) t).get(ss[i]));
                            }
                        }
                    }

                    d = dArr;
                } else {
                    if (!(d instanceof JSONObject)) {
                        return "";
                    }

                    d = ((JSONObject) d).get(ss[i]);
                    if (d == null) {
                        return "";
                    }
                }
            }
        }
        return d;
    }
    /**
     * Takes the first element of each non-empty array it meets, so {list:[{x:1},{x:2}]} with
     * "list.x" gives 1. An empty array stays as is, and the next key then returns "".
     */
    public static Object getSingleDataObj(JSONObject data, String ns, int tailCut) {
        Object d = data;
        if (ns.length() > 0) {
            String[] ss = ns.split("\\.");
            for (int i = 0; i < ss.length - tailCut; i++) {
                if (!(d instanceof JSONObject)) {
                    return "";
                }
                d = ((JSONObject) d).get(ss[i]);
                if (d == null) {
                    return "";
                }
                if (d instanceof JSONArray && ((JSONArray) d).size() > 0) {
                    d = ((JSONArray) d).get(0);
                }
            }
        }
        // Only has an effect when the first element taken in the last step is itself a non-empty
        // array.
        if (d instanceof JSONArray && ((JSONArray) d).size() > 0) {
            d = ((JSONArray) d).get(0);
        }
        return d;
    }

    /**
     * A JSONObject yields its value field as text, or "" when it has none; null gives "", and
     * anything else gives its toString.
     */
    public static String getStrValue(Object rd) {
        if (rd != null) {
            if (rd instanceof JSONObject) {
                JSONObject nrd = (JSONObject) rd;
                if (nrd.get("value") != null) {
                    if (nrd.get("value") instanceof String) {
                        return nrd.getString("value");
                    } else {
                        return nrd.get("value").toString();
                    }
                } else {
                    return "";
                }
            } else {
                return rd.toString();
            }
        } else {
            return "";
        }
    }

    /**
     * A null or empty vs leaves the cell untouched, including modelEmpty.
     */
    public static void setCellValue2Data(JSONObject c, JSONArray vs, JSONObject modelEmpty) {
        if (vs == null || vs.size() == 0) {
            return;
        }

        // For a rich-text cell, vs[i] fills segment i while both lists have entries, null values
        // skip their segment, and m changes only where it already exists. The return skips the
        // modelEmpty step.
        if (c.get("v") == null && c.get("ct") != null && c.getJSONObject("ct").get("s") != null && c.getJSONObject("ct").getJSONArray("s").size() > 0) {
            JSONArray cts = c.getJSONObject("ct").getJSONArray("s");
            for (int i = 0; i < cts.size(); i++) {
                if (vs.size() > i) {
                    if (vs.get(i) != null) {
                        cts.getJSONObject(i).put("v", vs.get(i));
                        if (cts.getJSONObject(i).get("m") != null) {
                            cts.getJSONObject(i).put("m", vs.get(i));
                        }
                    }
                }
            }

            return;
        }

        if (vs.size() > 0) {
            // A plain cell takes only vs[0]; m is rewritten but never added.
            c.put("v", vs.get(0));
            if (c.get("m") != null) {
                c.put("m", vs.get(0));
            }
        }


        // A missing flag reads as false.
        if (modelEmpty != null && modelEmpty.keySet().size() > 0){
            c.put("modelEmpty", modelEmpty.getBooleanValue("flag"));
            c.put("placeholder", modelEmpty.getString("placeholder"));
        }

        return;
    }


    /**
     * Unlike getStrValue, this returns an object without a value field unchanged.
     */
    public static Object getDataValue(Object rd) {
        if (rd != null) {
            return rd instanceof JSONObject && ((JSONObject) rd).get("value") != null ? ((JSONObject) rd).get("value") : rd;
        }
        return "";
    }

    /**
     * Past the end of rds, the result continues from the last entry: with three entries whose last
     * nrn is 10, r = 5 gives 11. rds must be non-empty.
     */
    public static int getNrn(DataBinderContext opt, int r) {
        ComputedRes computedRes = opt.getComputedRes();
        if (r < computedRes.getRds().size()) {
            return computedRes.getRds().getJSONObject(r).getIntValue("nrn");
        } else {
            return computedRes.getRds().getJSONObject(computedRes.getRds().size() - 1).getIntValue("nrn") + 1;
        }
    }



    /**
     * Same lookup, reading computedRes.rds from a JSON map.
     */
    public static int getNrn(JSONObject opt, int r) {
        JSONObject computedRes = opt.getJSONObject("computedRes");
        if (r < computedRes.getJSONArray("rds").size()) {
            return computedRes.getJSONArray("rds").getJSONObject(r).getIntValue("nrn");
        } else {
            return computedRes.getJSONArray("rds").getJSONObject(computedRes.getJSONArray("rds").size() - 1).getIntValue("nrn") + 1;
        }
    }


}
