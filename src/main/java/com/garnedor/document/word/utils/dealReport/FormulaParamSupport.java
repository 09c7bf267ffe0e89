package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.formula.FormulaExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 公式中 {@code {param}} / {@code [row[param]]} 等数据集取值与 JSON 节点读取/遍历的辅助集合。
 */
final class FormulaParamSupport {

    /**
     * 表格嵌套对象收集时需忽略的"重复展开"字段名。
     */
    private static final List<String> NESTED_IGNORE_KEYS = Arrays.asList("colspanData", "rowspanData");

    private FormulaParamSupport() { }

    /**
     * 公式 {@code {param}} 在数据集上的取值：普通单元格读 {@code dataset[replacedStr]}，
     * 动态行单元格读 {@code dataset[tableBindData.dataset][tableBindData.tableType === 'rowTable' ? 'rowData' : 'colData'][rowIndex]}。
     * <p>先对返回值做 {@code fieldValue.split('\n')}（原 JS 副作用）：若返回值是数组则 TypeError（JS 报错不可避免）；
     * 否则调用 {@code convertToNumberIfPossible} 转数字。
     *
     * @param param 模板记录里的 {@code {param, replacedStr}} 信息
     * @param dataset 数据集（{@link JSONObject} / {@link JSONArray} / 其它）
     * @param rowItem 模板行节点（HTML 表格/JSON 节点），读其中的动态行标记，可能为 {@code null}
     * @param rowIndex 当前正在处理的数据行号
     * @return 数字（{@link Long}/{@link Double}）/ 原值（非数字）
     */
    static Object handleDatasetParam(JSONObject param, Object dataset, JSONObject rowItem, int rowIndex) {
        // Dataset keys are stored with their braces, so replacedStr "amount" is looked up as
        // "{amount}".
        String paramKey = "{" + param.getString("replacedStr") + "}";
        JSONObject currentCellBindData = attrBind(rowItem);
        boolean isCurrentInDynamic = isInDynamicRow(currentCellBindData);

        Object fieldValue;
        if (isCurrentInDynamic) {
            JSONObject tbd = currentCellBindData.getJSONObject("tableBindData");
            String datasetKey = tbd.getString("dataset");
            String tableType = tbd.getString("tableType");
            JSONArray datasetData = datasetArray(dataset, datasetKey, tableType);
            // A row index past the end of the data, or a row that is not an object, reads as an
            // empty row, so the field resolves to "".
            Object rowObj = listGet(datasetData, rowIndex);
            JSONObject currentRow = rowObj instanceof JSONObject ? (JSONObject) rowObj : new JSONObject(true);
            Object raw = currentRow.get(paramKey);
            // Any falsy stored value (missing, null, 0, false, "") becomes "". A stored 0 in a
            // dynamic row therefore comes back as "" rather than as a number.
            fieldValue = jsTruthy(raw) ? raw : "";
            // 原 JS：fieldValue.split('\n') — JSONArray 不存在 .split，等于抛 TypeError，保留行为（throw）
            return splitOrConvert(fieldValue);
        } else {
            // This throws IllegalStateException when dataset is null. With a JSONArray dataset the
            // braced key never equals an index string, so the result is "".
            String datasetKey = findKey(dataset, paramKey);
            // A key that exists with a null value yields null, not "". This differs from the
            // dynamic-row branch.
            fieldValue = datasetKey != null ? mapGet(dataset, datasetKey) : "";
            return splitOrConvert(fieldValue);
        }
    }

    /**
     * {@link #handleDatasetParam} 在文本类字段下的简化分支（不区分动态行）。
     *
     * @param param 模板记录里的 {@code {param, replacedStr}} 信息
     * @param dataset 数据集
     * @return 数字（{@link Long}/{@link Double}）/ 原值（非数字）
     */
    static Object handleDatasetParamForText(JSONObject param, Object dataset) {
        String paramKey = "{" + param.getString("replacedStr") + "}";
        String datasetKey = findKey(dataset, paramKey);
        Object fieldValue = datasetKey != null ? mapGet(dataset, datasetKey) : "";
        return splitOrConvert(fieldValue);
    }

    /**
     * 把 {@code fieldValue.split('\n')} 的含义映射过来：
     * <ul>
     *   <li>{@link JSONArray}：JS 中此处会抛 TypeError，这里同样抛出。</li>
     *   <li>{@link Object} / {@code null}：完成 {@code convertToNumberIfPossible}。</li>
     * </ul>
     *
     * @param fieldValue 取出的字段值
     * @return 数字/原值
     */
    private static Object splitOrConvert(Object fieldValue) {
        // Array-valued fields throw here before conversion. This path never reaches the array
        // handling in convertToNumberIfPossible.
        if (fieldValue instanceof JSONArray) {
            // 对齐 JS：Array.prototype.split 不存在 → TypeError
            throw new IllegalStateException("fieldValue.split is not a function");
        }
        return convertToNumberIfPossible(fieldValue);
    }

    /**
     * 遍历 {@code record} 中所有值为 {@code JSONArray}/{@code JSONObject} 的非忽略字段（跳过 {@code field} 本身），
     * 在其嵌套数组/对象树中按 {@code field} 匹配，并把匹配到的所有值逐个尝试转数字后合并返回。
     *
     * @param record 行记录
     * @param field 字段名
     * @return 合并后的 {@link JSONArray}（无匹配值时返回 {@code null}）
     */
    static JSONArray collectNestedFieldValues(Object record, String field) {
        // A non-object record, or a null or empty field, gives null rather than an empty array.
        if (!(record instanceof JSONObject) || field == null || field.isEmpty()) {
            return null;
        }
        JSONObject rec = (JSONObject) record;
        List<Object> values = new ArrayList<>();
        for (String key : rec.keySet()) {
            // The field on the record itself is skipped; only occurrences nested below other keys
            // are collected.
            if (key.equals(field)) {
                continue;
            }
            if (NESTED_IGNORE_KEYS.contains(key)) {
                continue;
            }
            Object value = rec.get(key);
            if (value instanceof JSONArray || value instanceof JSONObject) {
                walkNested(value, field, values);
            }
        }
        // No match gives null rather than an empty array, so callers can tell "not found" from
        // "found nothing convertible".
        if (values.isEmpty()) {
            return null;
        }
        JSONArray out = new JSONArray();
        for (Object val : values) {
            out.add(convertToNumberIfPossible(val));
        }
        return out;
    }

    /**
     * 在嵌套对象/数组中按 {@code field} 递归查找值并收集到 {@code values} 列表；命中的值不再向下递归，
     * 忽略字段整体跳过。
     *
     * @param node 需要遍历的节点（JSONArray/JSONObject 或其它）
     * @param field 字段名
     * @param values 结果收集列表
     */
    private static void walkNested(Object node, String field, List<Object> values) {
        if (node instanceof JSONArray) {
            for (Object item : (JSONArray) node) {
                walkNested(item, field, values);
            }
            return;
        }
        if (!(node instanceof JSONObject)) {
            return;
        }
        for (String key : ((JSONObject) node).keySet()) {
            if (NESTED_IGNORE_KEYS.contains(key)) {
                continue;
            }
            // A matched value is taken whole, even when it is an object or array, and is not
            // searched further.
            if (key.equals(field)) {
                values.add(((JSONObject) node).get(key));
            } else {
                Object sub = ((JSONObject) node).get(key);
                if (sub instanceof JSONArray || sub instanceof JSONObject) {
                    walkNested(sub, field, values);
                }
            }
        }
    }

    /**
     * 取节点文本：节点本身是 text 节点，或其第一层/第二层首个子节点是 text 节点时返回其文本。
     *
     * @param nodeObj 任意节点（按类型判断）
     * @return 文本或 {@code null}
     */
    static String getTextFromNode(Object nodeObj) {
        if (!(nodeObj instanceof JSONObject)) return null;
        JSONObject node = (JSONObject) nodeObj;
        if ("text".equals(node.getString("type"))) {
            return node.getString("text");
        }
        // Only the first child at each of two levels is checked. For example, content [text "a"]
        // yields "a", but content [hardBreak, text "a"] yields null.
        JSONArray c1 = node.getJSONArray("content");
        if (c1 != null && !c1.isEmpty() && c1.get(0) instanceof JSONObject) {
            JSONObject first = (JSONObject) c1.get(0);
            if ("text".equals(first.getString("type"))) {
                return first.getString("text");
            }
            JSONArray c2 = first.getJSONArray("content");
            if (c2 != null && !c2.isEmpty() && c2.get(0) instanceof JSONObject
                    && "text".equals(((JSONObject) c2.get(0)).getString("type"))) {
                return ((JSONObject) c2.get(0)).getString("text");
            }
        }
        return null;
    }

    /**
     * 与 JS {@code convertToNumberIfPossible}：对 {@link JSONArray} 或标量取数值；非数值返回原值。
     *
     * @param value 待转换值
     * @return 数字（{@link Long}/{@link Double}）/ 原值（非数字）/ {@link Long} 0
     */
    static Object convertToNumberIfPossible(Object value) {
        // null stays null and is not turned into 0.
        if (value == null) return null;
        if (value instanceof JSONArray) {
            JSONArray arr = (JSONArray) value;
            // An empty array becomes Long 0.
            if (arr.isEmpty()) {
                // 原 JS：arr.length === 0 → 0（typeof 'number'，值 0）
                return Long.valueOf(0L);
            }
            // A one-element array is converted through its element's string form: ["12"] becomes
            // 12. If the element is not numeric, the array itself is returned. Arrays with two or
            // more elements are always returned unchanged.
            if (arr.size() == 1) {
                double num = FormulaExpression.toNumber(FormulaExpression.primitiveString(arr.get(0)));
                return Double.isNaN(num) ? value : FormulaExpression.jsNumber(num);
            }
            return value;
        }
        // An empty string is returned before numeric conversion, so a blank field stays blank
        // instead of being treated as a number.
        if (value instanceof String && ((String) value).isEmpty()) {
            return value;
        }
        double num = FormulaExpression.toNumber(value);
        return Double.isNaN(num) ? value : FormulaExpression.jsNumber(num);
    }

    /**
     * 单元格的绑定数据是否落在动态行：
     * <ul>
     *   <li>{@code colTable}：只要 {@code isBindData 真}即"动态行"</li>
     *   <li>{@code rowTable}：还需 {@code dynamicRow !== false}</li>
     * </ul>
     *
     * @param bindData 含 {@code tableBindData} 子对象的绑定节点
     * @return 落在动态表时 {@code true}
     */
    static boolean isInDynamicRow(JSONObject bindData) {
        if (bindData == null || bindData.getJSONObject("tableBindData") == null) return false;
        JSONObject tbd = bindData.getJSONObject("tableBindData");
        // isBindData must be truthy in the JS sense. A string "false" counts as true here.
        if (!jsTruthy(tbd.get("isBindData"))) return false;
        String tableType = tbd.getString("tableType");
        // colTable cells are dynamic as soon as they are bound. Any tableType other than colTable
        // or rowTable, including null, is not dynamic.
        if ("colTable".equals(tableType)) return true;
        if (!"rowTable".equals(tableType)) return false;
        // dynamicRow is read from bindData, not from tableBindData. Only Boolean false turns a
        // rowTable cell off; a missing value or the string "false" leaves it dynamic.
        return !Boolean.FALSE.equals(bindData.get("dynamicRow"));
    }

    /**
     * JS 真值语义。
     *
     * @param v 任意 Java 对象
     * @return JS 等价的真值判定结果
     */
    static boolean jsTruthy(Object v) {
        if (v == null) return false;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d != 0 && !Double.isNaN(d);
        }
        if (v instanceof String) {
            return !((String) v).isEmpty();
        }
        // Every other object, including an empty JSONArray or JSONObject, is truthy, matching JS.
        return true;
    }

    /**
     * JS 隐式字符串化：JSONArray → 逗号拼接，JSONObject → {@code "[object Object]"}，其它走 {@link FormulaExpression#primitiveString primitiveString}。
     *
     * @param v 任意 Java 对象
     * @return JS 等价的字符串化结果
     */
    static String jsString(Object v) {
        if (v instanceof JSONArray) {
            JSONArray arr = (JSONArray) v;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.size(); i++) {
                if (i > 0) sb.append(',');
                Object e = arr.get(i);
                // A null element renders as nothing: [1, null, 3] becomes "1,,3". Non-null
                // elements, including nested arrays, go through primitiveString without recursion.
                if (e != null) sb.append(FormulaExpression.primitiveString(e));
            }
            return sb.toString();
        }
        if (v instanceof JSONObject) {
            return "[object Object]";
        }
        return FormulaExpression.primitiveString(v);
    }

    /**
     * 从节点 {@code attrs.bindData} 读绑定信息的辅助函数。
     *
     * @param node 任意节点（按类型判断）
     * @return {@code attrs.bindData}，不存在返回 {@code null}
     */
    static JSONObject attrBind(Object node) {
        return node instanceof JSONObject ? ReportJsonUtils.attrsOf((JSONObject) node).getJSONObject("bindData") : null;
    }

    /**
     * 从绑定节点取 {@code tableBindData} 子对象。
     *
     * @param bindData 绑定节点
     * @return {@code tableBindData} 子对象或 {@code null}
     */
    static JSONObject tbdOf(JSONObject bindData) {
        return bindData == null ? null : bindData.getJSONObject("tableBindData");
    }

    /**
     * 取 {@code colspan}/{@code rowspan}：缺省或 0 都视为 1（与 JS `|| 1` 对齐）。
     *
     * @param attrs 节点 attrs 对象
     * @param key {@code "colspan"} 或 {@code "rowspan"}
     * @return span 值
     */
    static int spanAttr(JSONObject attrs, String key) {
        Object v = attrs == null ? null : attrs.get(key);
        if (v instanceof Number) {
            int i = ((Number) v).intValue();
            // Only 0 maps to 1. Negative values are kept, fractions are truncated (2.7 becomes 2),
            // and a non-number such as the string "2" gives 1.
            return i == 0 ? 1 : i;
        }
        return 1;
    }

    /**
     * 取 {@code attrs.visionCoordinate.colIndex} 的原始对象值。
     *
     * @param node 单元格节点
     * @return 原始对象值（可能非数字）
     */
    static Object visionColRaw(JSONObject node) {
        JSONObject vc = ReportJsonUtils.attrsOf(node).getJSONObject("visionCoordinate");
        return vc == null ? null : vc.get("colIndex");
    }

    /**
     * 取 {@code attrs.visionCoordinate.colIndex} 并整型化。
     *
     * @param node 单元格节点
     * @return 整数或 {@code null}（非数字）
     */
    static Integer visionColOf(JSONObject node) {
        Object v = visionColRaw(node);
        // intValue truncates fractions. A non-numeric colIndex, such as the string "3", gives
        // null.
        return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
    }

    /**
     * JS 数组下标读取（越界返回 {@code null}）。
     *
     * @param arr 目标数组
     * @param idx 下标（负数视为非法返回 {@code null}）
     * @return 该位置的元素（越界时 {@code null}）
     */
    static Object listGet(JSONArray arr, int idx) {
        return arr != null && idx >= 0 && idx < arr.size() ? arr.get(idx) : null;
    }

    /**
     * 数组首元素（空数组或 {@code null} 返回 {@code null}）。
     *
     * @param arr 目标数组
     * @return 首元素或 {@code null}
     */
    static Object firstObj(JSONArray arr) {
        return arr != null && !arr.isEmpty() ? arr.get(0) : null;
    }

    /**
     * 按字面量 key 取值：{@link JSONObject#get}；非 JSONObject 返回 {@code null}。
     */
    private static Object mapGet(Object dataset, String key) {
        return dataset instanceof JSONObject ? ((JSONObject) dataset).get(key) : null;
    }

    /**
     * {@code key in dataset} 判定（在 keys 中）。
     *
     * @param dataset 数据集（JSONObject / JSONArray / 其它）
     * @param key 要判定的 key
     * @return 命中的实际 key 字符串或 {@code null}
     */
    private static String findKey(Object dataset, String key) {
        // A null dataset throws. Any other type that is neither an object nor an array gives null.
        if (dataset == null) {
            // 原 JS：`key in null` → TypeError。本实现对齐：抛 IllegalStateException。
            throw new IllegalStateException("Cannot convert undefined or null to object");
        }
        if (dataset instanceof JSONObject) {
            for (String k : ((JSONObject) dataset).keySet()) {
                if (k.equals(key)) return k;
            }
            return null;
        }
        if (dataset instanceof JSONArray) {
            // 数组的 key 为下标的字符串形式
            JSONArray arr = (JSONArray) dataset;
            for (int i = 0; i < arr.size(); i++) {
                // The key must match the index string exactly. For a three-element array "2"
                // matches, but "02" and "3" do not.
                if (String.valueOf(i).equals(key)) return String.valueOf(i);
            }
            return null;
        }
        return null;
    }

    /**
     * 按 datasetKey 与 tableType 取到对应的二维数据数组，镜像 JS {@code dataset[dk][tt === 'rowTable' ? 'rowData' : 'colData']}。
     *
     * @param dataset 原始 dataset
     * @param datasetKey dataset 中的键
     * @param tableType {@code 'rowTable'} 或其它（默认 colData）
     * @return 返回数组（拿不到/非数组返回空数组）
     */
    static JSONArray datasetArray(Object dataset, String datasetKey, String tableType) {
        // Only a null dataset throws. The message uses "undefined" when datasetKey is null.
        if (dataset == null) {
            // 严格镜像 `Cannot read properties of undefined (reading '<key>')`
            throw new IllegalStateException("Cannot read properties of undefined (reading '"
                    + (datasetKey == null ? "undefined" : datasetKey) + "')");
        }
        Object entry = mapGet(dataset, datasetKey);
        if (!(entry instanceof JSONObject)) {
            // A missing entry or a non-object entry yields a fresh empty array that is not
            // attached to the dataset. Anything added to it is not kept.
            return new JSONArray();
        }
        // Any tableType other than "rowTable", including null, selects colData.
        String key = "rowTable".equals(tableType) ? "rowData" : "colData";
        Object arr = ((JSONObject) entry).get(key);
        return arr instanceof JSONArray ? (JSONArray) arr : new JSONArray();
    }

    /**
     * 取状态的"dynamic header 最末字段"。
     *
     * @param state 动态行状态对象
     * @return 末尾字段名或 {@code null}
     */
    static Object lastDynamicHeaderField(FormulaUtils.DynamicHeaderState state) {
        // state must not be null; only an empty fields list is handled.
        return state.fields.isEmpty() ? null : state.fields.get(state.fields.size() - 1);
    }

    /**
     * 多表头下逐层下钻数据：对表头第 2 行起的每一行，找到与 {@code headCell} 视觉列号相同的表头单元格，
     * 取其绑定字段名，并用首条记录该字段的值替换当前数据（首条记录该字段为数组时先合并嵌套数组）。
     *
     * @param data 二维数据
     * @param headerRow 表头行
     * @param headCell 头部单元格
     * @return 处理后的 data 值（表头不足两行时原样返回）
     */
    static Object drillMultiHeader(Object data, JSONArray headerRow, JSONObject headCell) {
        if (headerRow != null && headerRow.size() > 1) {
            Object headVc = headCell == null ? null : visionColRaw(headCell);
            // Drilling starts from the second header row. Each deeper row narrows data by one more
            // level.
            for (int i = 1; i < headerRow.size(); i++) {
                Object hRowObj = headerRow.get(i);
                JSONArray hRowContent = hRowObj instanceof JSONObject ? ((JSONObject) hRowObj).getJSONArray("content") : null;
                JSONObject secondHeader = null;
                if (hRowContent != null) {
                    for (Object itemObj : hRowContent) {
                        if (!(itemObj instanceof JSONObject)) continue;
                        JSONObject item = (JSONObject) itemObj;
                        // Header cells are matched on the raw colIndex value, not a truncated
                        // integer.
                        if (ReportJsonUtils.equalsStrict(visionColRaw(item), headVc)) {
                            secondHeader = item;
                            break;
                        }
                    }
                }
                // With no matching header cell the title is "", and this header row leaves data
                // unchanged.
                String secondTitle = secondHeader == null
                        ? "" : WordEditorSupport.extractDatasetFromCell(secondHeader);
                if (jsTruthy(secondTitle)) {
                    Object firstVal = data instanceof JSONArray && !((JSONArray) data).isEmpty()
                            && ((JSONArray) data).get(0) instanceof JSONObject
                            ? ((JSONObject) ((JSONArray) data).get(0)).get(secondTitle)
                            : null;
                    // The merge runs only when the first record's field holds an array. Otherwise
                    // the first record's value is used directly.
                    if (firstVal instanceof JSONArray) {
                        // 首条记录该字段是数组：先合并嵌套数组
                        data = FormulaUtils.mergeNestedArrays((JSONArray) data);
                    }
                    Object rec0 = data instanceof JSONArray && !((JSONArray) data).isEmpty()
                            && ((JSONArray) data).get(0) instanceof JSONObject
                            ? ((JSONArray) data).get(0) : null;
                    Object next = rec0 == null ? null : ((JSONObject) rec0).get(secondTitle);
                    // A falsy value (missing, 0 or "") leaves data as it was, so the next header
                    // row drills into the same data.
                    data = jsTruthy(next) ? next : data;
                }
            }
            return data;
        }
        return data;
    }

    /**
     * 收集行内各单元格的数字型 {@code _colDataIndex} 填入 {@code visibleColDataIndexSet}，
     * 同时按 colspan 跨度补加相邻列索引。
     *
     * @param row 表行节点
     * @param visibleColDataIndexSet 已见列索引的结果集（会被本方法写入）
     * @param hasColDataIndexMark 是否已见到任意 {@code _colDataIndex} 的标记（会被本方法写入）
     */
    static void collectVisibleCol(JSONObject row,
                                  Set<Long> visibleColDataIndexSet,
                                  boolean[] hasColDataIndexMark) {
        JSONArray rowContent = row == null ? null : row.getJSONArray("content");
        if (rowContent == null) return;
        for (Object cObj : rowContent) {
            if (!(cObj instanceof JSONObject)) continue;
            JSONObject c = (JSONObject) cObj;
            Object cIdxObj = ReportJsonUtils.attrsOf(c).get("_colDataIndex");
            if (cIdxObj instanceof Number) {
                long cIdx = ((Number) cIdxObj).longValue();
                // The flag is a one-element array so the caller sees the update. It is set only
                // when some cell carries a numeric _colDataIndex.
                hasColDataIndexMark[0] = true;
                visibleColDataIndexSet.add(cIdx);
                // 单元格跨多列时，把所跨的后续列索引也记为可见
                int cellColspan = spanAttr(ReportJsonUtils.attrsOf(c), "colspan");
                // For example, _colDataIndex 3 with colspan 2 adds 3 and 4.
                for (int k = 1; k < cellColspan; k++) {
                    visibleColDataIndexSet.add(cIdx + k);
                }
            }
        }
    }

    /**
     * 在行内找列号与 {@code locateCol} 严格相等的首个单元格。
     *
     * @param rowContent 表行的 content 数组
     * @param locateCol 目标列号
     * @param visionFirst 优先用 visionCoordinate.colIndex 命中即 {@code true}；优先用 attrs.col 即 {@code false}
     * @return 命中的 Cell 或 {@code null}
     */
    static JSONObject findCellAtVisualCol(JSONArray rowContent, int locateCol, boolean visionFirst) {
        if (rowContent == null) return null;
        for (Object cObj : rowContent) {
            if (!(cObj instanceof JSONObject)) continue;
            JSONObject cell = (JSONObject) cObj;
            Integer vc = visionColOf(cell);
            // visionFirst only decides which source wins when both exist. The visionCoordinate
            // value is truncated to an integer, while attrs.col is compared as stored.
            Object idx = visionFirst
                    ? (vc != null ? vc : ReportJsonUtils.attrsOf(cell).get("col"))
                    : (ReportJsonUtils.attrsOf(cell).get("col") != null
                            ? ReportJsonUtils.attrsOf(cell).get("col") : vc);
            if (ReportJsonUtils.equalsStrict(idx, locateCol)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * 循环扫描 rowContent 找覆盖（col <= locateCol <= col + colspan - 1）的首个 Cell。
     *
     * @param rowContent 表行的 content 数组
     * @param locateCol 目标列号
     * @return 覆盖 {@code locateCol} 的 Cell 或 {@code null}
     */
    static JSONObject findCellCoveringVisualCol(JSONArray rowContent, int locateCol) {
        if (rowContent == null) return null;
        for (Object cObj : rowContent) {
            if (!(cObj instanceof JSONObject)) continue;
            JSONObject cell = (JSONObject) cObj;
            Integer vc = visionColOf(cell);
            Object cellColObj = vc != null ? vc : ReportJsonUtils.attrsOf(cell).get("col");
            // Cells with no numeric column from either source are skipped.
            if (!(cellColObj instanceof Number)) continue;
            int cellCol = ((Number) cellColObj).intValue();
            int cellColspan = spanAttr(ReportJsonUtils.attrsOf(cell), "colspan");
            // The covered range is half-open: col 2 with colspan 3 covers 2, 3 and 4. The first
            // covering cell in content order wins.
            if (cellCol <= locateCol && locateCol < cellCol + cellColspan) {
                return cell;
            }
        }
        return null;
    }
}
