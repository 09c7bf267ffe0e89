/*
 * Evaluates the formula settings attached to nodes of a JSON document tree (table cells, text
 * nodes and content-reference rules) and writes the results back into those same nodes. Each entry
 * of rules.formulaParam becomes one value in an ordered map keyed by its replacedStr; dealData
 * unwraps single-element arrays in that map; FormulaParser runs the rules against it; and the
 * result replaces the target node's text. A parameter whose replacedStr contains "单元格" or "Cell"
 * is resolved from another cell and may set relatedFormulaCell, which stops parameter collection
 * and skips execution unless dealFormula is true. The input JSON is mutated in place: every
 * processed parameter is rewritten to type "field" with configData set to its replacedStr.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.formula.FormulaParser;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>函数工具类</p>
 *
 */
public final class FormulaUtils {

    /**
     * Never called; every member is static.
     */
    private FormulaUtils() {
        // 工具类默认构造器
    }

    /**
     * Mutable per-call state that collectDynamicHeaderFields fills from the first table row and
     * that is passed into FormulaParamResolver.handleCellParam; dealFormulaTable resets time to 0
     * after each row, and fields keeps distinct dataset values in first-seen order.
     */
    public static final class DynamicHeaderState {

        /**
         * 是否有数据集表头
         */
        public boolean isHave;
        /**
         * 数据集表头字段
         */
        public final List<Object> fields = new ArrayList<Object>();
        /**
         * 循坏次数
         */
        public int time;

    }

    /**
     * 处理表格中的函数单元格（循环）
     *
     * @param result       节点
     * @param dataset      数据集
     * @param doc          doc
     * @param dealFormula  解析单元格公式标识
     * @return 包含 result 与 relatedFormulaCell（是否关联公式单元格标识）的对象
     */
    public static JSONObject dealFormulaTable(JSONObject result, Object dataset, JSONObject doc, boolean dealFormula) {
        // Never cleared once set, so every later cell with parameters stops after its first
        // parameter and, unless dealFormula is true, is left unevaluated.
        boolean relatedFormulaCell = false;
        int rowIndex = 0;
        // Counts rows already passed that held at least one evaluated formula cell and whose row
        // binding is a dynamic row; this is the data index for tables that are not column tables.
        int dynamicIndex = 0;
        DynamicHeaderState dynamicHeaderState = new DynamicHeaderState();

        // Runs before the null check because collectDynamicHeaderFields returns quietly on a null
        // node or missing content.
        collectDynamicHeaderFields(result, dynamicHeaderState);

        if (result == null) {
            throw new IllegalStateException("Cannot read properties of undefined (reading 'content')");
        }
        JSONArray content = result.getJSONArray("content");
        if (content == null) {
            throw new IllegalStateException("Cannot read properties of undefined (reading 'forEach')");
        }

        // 第一遍遍历：检测是否为列表格，并求出首个动态单元格的可视列偏移量
        boolean hasColTable = false;
        // Visual column of the first cell flagged dynamicCell that is met after colTable has been
        // detected; a dynamic cell seen earlier in the scan is ignored, so if only row 2 carries
        // the colTable flag, dynamic cells in row 1 never set the offset.
        int colTableDynamicVisualCol = 0;
        boolean foundOffset = false;
        List<List<Integer>> visualBase = new ArrayList<List<Integer>>();
        if (!content.isEmpty()) {
            // Computed once and reused by both passes; when visualColAt yields null, the raw cell
            // index stands in for the visual column.
            visualBase = FormulaParamResolver.computeVisualColumnMap(content);
            for (int ri = 0; ri < content.size(); ri++) {
                Object rowObj = content.get(ri);
                JSONObject rowBd = FormulaParamSupport.attrBind(rowObj);
                JSONObject rowTbd0 = FormulaParamSupport.tbdOf(rowBd);
                if (rowTbd0 != null && "colTable".equals(rowTbd0.getString("tableType"))) {
                    hasColTable = true;
                }
                JSONArray rowContent = rowObj instanceof JSONObject ? ((JSONObject) rowObj).getJSONArray("content") : null;
                if (rowContent == null || rowContent.isEmpty()) {
                    continue;
                }
                for (int ci = 0; ci < rowContent.size(); ci++) {
                    JSONObject cellBd = FormulaParamSupport.attrBind(rowContent.get(ci));
                    if (!hasColTable) {
                        JSONObject cellTbd0 = FormulaParamSupport.tbdOf(cellBd);
                        if (cellTbd0 != null && "colTable".equals(cellTbd0.getString("tableType"))) {
                            hasColTable = true;
                        }
                    }
                    if (!hasColTable || foundOffset) {
                        continue;
                    }
                    if (cellBd != null && FormulaParamSupport.jsTruthy(cellBd.get("dynamicCell"))) {
                        Integer vc0 = FormulaParamResolver.visualColAt(visualBase, ri, ci);
                        colTableDynamicVisualCol = vc0 != null ? vc0 : ci;
                        // Locks the offset so that later dynamic cells cannot overwrite it.
                        foundOffset = true;
                    }
                }
            }
        }

        // Second pass: evaluates every formula cell row by row.
        for (int rowPos = 0; rowPos < content.size(); rowPos++) {
            Object rowObj = content.get(rowPos);
            JSONArray rowContent = rowObj instanceof JSONObject ? ((JSONObject) rowObj).getJSONArray("content") : null;
            if (rowContent == null || rowContent.isEmpty()) {
                continue;
            }
            // The cast holds because rowContent is non-null only when rowObj is a JSONObject.
            JSONObject item = (JSONObject) rowObj;
            boolean isCurrentRowDynamic = false;
            JSONObject rowBindData = FormulaParamSupport.attrBind(item);
            for (int colIndex = 0; colIndex < rowContent.size(); colIndex++) {
                Object cellObj = rowContent.get(colIndex);
                JSONObject result2 = cellObj instanceof JSONObject ? (JSONObject) cellObj : null;
                JSONObject formulaSetting = ReportJsonUtils.attrObjOf(result2, "formulaSetting");
                // Cells without a truthy isFormula are skipped entirely and never mark their row
                // as dynamic.
                if (formulaSetting == null || !FormulaParamSupport.jsTruthy(formulaSetting.get("isFormula"))) {
                    continue;
                }
                JSONObject rules = formulaSetting.getJSONObject("rules");
                if (rules == null) {
                    throw new IllegalStateException("Cannot read properties of undefined (reading 'formulaStr')");
                }
                // Only an exact empty formulaStr skips the cell; a missing (null) formulaStr still
                // goes on to execution.
                if ("".equals(rules.getString("formulaStr"))) {
                    continue;
                }
                Object fpObj = rules.get("formulaParam");
                Integer vc1 = FormulaParamResolver.visualColAt(visualBase, rowPos, colIndex);
                int curVisualCol = vc1 != null ? vc1 : colIndex;
                // Column tables index data by distance from the first dynamic column, clamped at
                // 0: with the offset at visual column 2, a cell at column 5 gets index 3 and one
                // at column 1 gets 0. Other tables use the row counter.
                int cellDynamicIndex = hasColTable ? Math.max(0, curVisualCol - colTableDynamicVisualCol) : dynamicIndex;
                if (fpObj instanceof JSONArray && !((JSONArray) fpObj).isEmpty()) {
                    JSONArray formulaParam = (JSONArray) fpObj;
                    // Ordered map, so parameters keep their configured order; a repeated
                    // replacedStr overwrites the earlier value.
                    JSONObject formulaData = new JSONObject(true);
                    for (Object pObj : formulaParam) {
                        if (!(pObj instanceof JSONObject)) {
                            throw new IllegalStateException("Cannot read properties of undefined (reading 'replacedStr')");
                        }
                        JSONObject param = (JSONObject) pObj;
                        String replacedStr = param.getString("replacedStr");
                        if (replacedStr == null) {
                            throw new IllegalStateException("Cannot read properties of undefined (reading 'includes')");
                        }
                        Object paramValue;
                        // Parameters not naming a cell are read from the dataset at
                        // cellDynamicIndex; cell references go through the resolver, which also
                        // receives the row counter, column index and header state.
                        if (!(replacedStr.contains("单元格") || replacedStr.contains("Cell"))) {
                            paramValue = FormulaParamSupport.handleDatasetParam(param, dataset, item, cellDynamicIndex);
                        } else {
                            paramValue = FormulaParamResolver.handleCellParam(result, param, doc, dataset, item, dynamicIndex, cellDynamicIndex, colIndex, dynamicHeaderState, result2);
                            JSONObject relatedNode = FormulaParamResolver.getRelatedNode(doc, param.getString("relatedId"));
                            Object fromNode = relatedNode.get("fromNode");
                            // When the related node carries no fromNode, the referenced cell is
                            // looked up in this table by the parameter's coordinates.
                            if (fromNode == null) {
                                fromNode = FormulaParamResolver.getCellByCoordFallback(result, param);
                            }
                            JSONObject fromFs = fromNode instanceof JSONObject ? ReportJsonUtils.attrObjOf((JSONObject) fromNode, "formulaSetting") : null;
                            // Only a reference to a cell that is itself a formula triggers the
                            // flag, and only when the caller has not asked for formula cells to be
                            // processed.
                            if (fromFs != null && FormulaParamSupport.jsTruthy(fromFs.get("isFormula")) && !dealFormula) {
                                relatedFormulaCell = true;
                            }
                        }
                        // Unlike the text and reference paths, the table path stores the raw value
                        // with no "fx" substitution for falsy values.
                        formulaData.put(replacedStr, paramValue);
                        param.put("type", "field");
                        param.put("configData", replacedStr);
                        // The parameter that raised the flag is stored and rewritten before the
                        // loop stops.
                        if (relatedFormulaCell) {
                            break;
                        }
                    }

                    // Example: {"A":[5],"B":[1,2]} becomes {"A":5,"B":[1,2]}.
                    Object newData = dealData(formulaData);

                    // When execution is skipped, the cell keeps its existing text.
                    if (!relatedFormulaCell || dealFormula) {
                        FormulaParser.ExecResult execResult = execFormula(rules, newData);
                        replaceTableCellText(result2, execResult);
                    }
                } else {
                    // A formula without parameters is still executed, against an empty array.
                    FormulaParser.ExecResult execResult = execFormula(rules, new JSONArray());
                    replaceTableCellText(result2, execResult);
                }
                // Reached only for cells that were evaluated, so a dynamic row with no formula
                // cells does not advance dynamicIndex.
                if (FormulaParamSupport.isInDynamicRow(rowBindData)) {
                    isCurrentRowDynamic = true;
                }
            }
            if (isCurrentRowDynamic) {
                dynamicIndex++;
            }
            if (FormulaParamSupport.isInDynamicRow(rowBindData)) {
                rowIndex++;
            }
            // Resets the shared counter so that each row starts from 0.
            dynamicHeaderState.time = 0;
        }

        // result is the same object that came in, now with its cells rewritten.
        JSONObject out = new JSONObject(true);
        out.put("result", result);
        out.put("relatedFormulaCell", relatedFormulaCell);
        return out;
    }

    /**
     * 处理文本中的函数单元格
     *
     * @param result       节点
     * @param dataset      数据集
     * @param doc          doc
     * @param dealFormula  是否处理公式单元格
     * @return 包含 result 与 relatedFormulaCell（是否关联公式单元格标识）的对象
     */
    public static JSONObject dealFormulaText(JSONObject result, Object dataset, JSONObject doc, boolean dealFormula) {
        // Flag behaves as in dealFormulaTable but covers only this single node.
        boolean relatedFormulaCell = false;
        JSONObject formulaSetting = ReportJsonUtils.attrObjOf(result, "formulaSetting");
        if (formulaSetting == null) {
            throw new IllegalStateException("Cannot read properties of undefined (reading 'rules')");
        }
        JSONObject rules = formulaSetting.getJSONObject("rules");
        // noFormulaParamAndReferMethods runs first, so a missing referMethods with an empty
        // formulaParam throws even when formulaStr is not empty. The early return clears the
        // node's text and omits the relatedFormulaCell key.
        if (noFormulaParamAndReferMethods(rules) && rules != null && "".equals(rules.getString("formulaStr"))) {
            Object formulaStr = rules.get("formulaStr");
            writeFormulaNodeText(result, formulaStr == null ? "" : FormulaParamSupport.jsString(formulaStr));
            JSONObject retEarly = new JSONObject(true);
            retEarly.put("result", result);
            return retEarly;
        }
        if (rules == null) {
            throw new IllegalStateException("Cannot read properties of undefined (reading 'formulaParam')");
        }
        Object fpObj = rules.get("formulaParam");
        // Here formulaParam must be an array; an empty one executes the formula against an empty
        // map.
        if (!(fpObj instanceof JSONArray)) {
            throw new IllegalStateException(fpObj == null
                    ? "Cannot read properties of undefined (reading 'some')"
                    : "rules.formulaParam.some is not a function");
        }
        JSONObject formulaData = new JSONObject(true);
        for (Object pObj : (JSONArray) fpObj) {
            if (!(pObj instanceof JSONObject)) {
                throw new IllegalStateException("Cannot read properties of undefined (reading 'replacedStr')");
            }
            JSONObject param = (JSONObject) pObj;
            String replacedStr = param.getString("replacedStr");
            if (replacedStr == null) {
                throw new IllegalStateException("Cannot read properties of undefined (reading 'includes')");
            }
            Object paramValue;
            if (!(replacedStr.contains("单元格") || replacedStr.contains("Cell"))) {
                paramValue = FormulaParamSupport.handleDatasetParamForText(param, dataset);
            } else {
                paramValue = FormulaParamResolver.handleCellParamForText(result, param, doc, dataset);
                JSONObject relatedNode = FormulaParamResolver.getRelatedNode(doc, param.getString("relatedId"));
                Object fromNode = relatedNode.get("fromNode");
                JSONObject fromFs = fromNode instanceof JSONObject ? ReportJsonUtils.attrObjOf((JSONObject) fromNode, "formulaSetting") : null;
                if (fromFs != null && FormulaParamSupport.jsTruthy(fromFs.get("isFormula")) && !dealFormula) {
                    relatedFormulaCell = true;
                }
            }
            // Values that jsTruthy rejects are replaced by the placeholder "fx" before execution.
            formulaData.put(replacedStr, FormulaParamSupport.jsTruthy(paramValue) ? paramValue : "fx");
            param.put("type", "field");
            param.put("configData", replacedStr);
            if (relatedFormulaCell) {
                break;
            }
        }

        Object newData = dealData(formulaData);

        if (!relatedFormulaCell || dealFormula) {
            FormulaParser.ExecResult execResult = execFormula(rules, newData);
            Object v = execResult.getValue();
            // An empty string or empty array result leaves the node's current text in place.
            if (!"".equals(v) && !(v instanceof JSONArray && ((JSONArray) v).isEmpty())) {
                writeFormulaNodeText(result, FormulaParamSupport.jsString(v));
            }
        }

        JSONObject out = new JSONObject(true);
        out.put("result", result);
        out.put("relatedFormulaCell", relatedFormulaCell);
        return out;
    }

    /**
     * 处理内容引用（循环）
     *
     * @param node      带内容引用配置的节点
     * @param dataset   数据集
     * @param doc       doc
     * @return 引用返回值
     */
    public static JSONArray dealContentReference(JSONObject node, Object dataset, JSONObject doc) {
        // Shared across all rules: once one rule references a formula cell, every later rule stops
        // after its first parameter and adds nothing. There is no dealFormula override here.
        boolean relatedFormulaCell = false;
        JSONArray result = new JSONArray();
        Object refObj = ReportJsonUtils.attrsOf(node).get("referenceRules");
        if (!(refObj instanceof JSONArray) || ((JSONArray) refObj).isEmpty()) {
            return result;
        }
        for (Object itemObj : (JSONArray) refObj) {
            // Rules whose formula is falsy are skipped; a truthy formula is assumed to be an
            // object.
            Object formula = itemObj instanceof JSONObject ? ((JSONObject) itemObj).get("formula") : null;
            if (!FormulaParamSupport.jsTruthy(formula)) {
                continue;
            }
            JSONObject rules = ((JSONObject) formula).getJSONObject("rules");
            if (rules == null) {
                throw new IllegalStateException("Cannot read properties of undefined (reading 'formulaParam')");
            }
            Object fpObj = rules.get("formulaParam");
            if (!(fpObj instanceof JSONArray)) {
                throw new IllegalStateException(fpObj == null
                        ? "Cannot read properties of undefined (reading 'some')"
                        : "rules.formulaParam.some is not a function");
            }
            JSONObject formulaData = new JSONObject(true);
            for (Object pObj : (JSONArray) fpObj) {
                if (!(pObj instanceof JSONObject)) {
                    throw new IllegalStateException("Cannot read properties of undefined (reading 'replacedStr')");
                }
                JSONObject itemOfF = (JSONObject) pObj;
                String replacedStr = itemOfF.getString("replacedStr");
                if (replacedStr == null) {
                    throw new IllegalStateException("Cannot read properties of undefined (reading 'includes')");
                }
                Object paramValue;
                if (!(replacedStr.contains("单元格") || replacedStr.contains("Cell"))) {
                    paramValue = FormulaParamSupport.handleDatasetParamForText(itemOfF, dataset);
                } else {
                    paramValue = FormulaParamResolver.handleCellParamForText(node, itemOfF, doc, dataset);
                    JSONObject relatedNode = FormulaParamResolver.getRelatedNode(doc, itemOfF.getString("relatedId"));
                    Object fromNode = relatedNode.get("fromNode");
                    JSONObject fromFs = fromNode instanceof JSONObject ? ReportJsonUtils.attrObjOf((JSONObject) fromNode, "formulaSetting") : null;
                    if (fromFs != null && FormulaParamSupport.jsTruthy(fromFs.get("isFormula"))) {
                        relatedFormulaCell = true;
                    }
                }
                formulaData.put(replacedStr, FormulaParamSupport.jsTruthy(paramValue) ? paramValue : "fx");
                itemOfF.put("type", "field");
                itemOfF.put("configData", replacedStr);
                if (relatedFormulaCell) {
                    break;
                }
            }
            Object newData = dealData(formulaData);

            if (!relatedFormulaCell) {
                FormulaParser.ExecResult execResult = execFormula(rules, newData);
                Object v = execResult.getValue();
                if (!"".equals(v) && !(v instanceof JSONArray && ((JSONArray) v).isEmpty())) {
                    // Only non-empty results are appended as strings, so the returned array can be
                    // shorter than the rule list.
                    result.add(FormulaParamSupport.jsString(v));
                }
            }
        }
        return result;
    }

    /**
     * Scans only the first row. A cell counts as a bound header when both its binding and
     * tbdOf(binding) have truthy isBindData and its dataset is absent or non-blank after trimming;
     * an absent dataset adds null to fields. Datasets "a", "a", "b" yield fields [a, b] with
     * isHave true.
     */
    public static void collectDynamicHeaderFields(JSONObject result, DynamicHeaderState state) {
        JSONArray content = result == null ? null : result.getJSONArray("content");
        if (content == null || content.isEmpty()) {
            return;
        }
        Object firstRow = content.get(0);
        JSONArray rowC = firstRow instanceof JSONObject ? ((JSONObject) firstRow).getJSONArray("content") : null;
        if (rowC == null || rowC.isEmpty()) {
            return;
        }
        for (Object cObj : rowC) {
            JSONObject bd = FormulaParamSupport.attrBind(cObj);
            JSONObject tbd = FormulaParamSupport.tbdOf(bd);
            Object dsObj = bd == null ? null : bd.get("dataset");
            String ds = dsObj == null ? null : String.valueOf(dsObj);
            boolean isBindDataHeader = bd != null && FormulaParamSupport.jsTruthy(bd.get("isBindData"))
                    && tbd != null && FormulaParamSupport.jsTruthy(tbd.get("isBindData"))
                    && (ds == null || !ds.trim().isEmpty());
            if (!isBindDataHeader) {
                continue;
            }
            state.isHave = true;
            if (!state.fields.contains(dsObj)) {
                state.fields.add(dsObj);
            }
        }
    }

    /**
     * Takes the first key of the first element and concatenates every element's value under that
     * key: arrays are spread, other values appended, and non-object elements contribute null.
     * Example: [{"x":[1,2]},{"x":3}] gives [{"x":[1,2,3]}]. If the first object has no keys, null
     * is used as the key.
     */
    public static JSONArray mergeNestedArrays(JSONArray data) {
        if (data == null || data.isEmpty() || !(data.get(0) instanceof JSONObject)) {
            throw new IllegalStateException("Cannot convert undefined or null to object");
        }
        List<String> keys = new ArrayList<String>(((JSONObject) data.get(0)).keySet());
        String firstKey = keys.isEmpty() ? null : keys.get(0);
        List<Object> merged = new ArrayList<Object>();
        for (Object item : data) {
            if (item == null) {
                throw new IllegalStateException("Cannot read properties of null (reading '" + firstKey + "')");
            }
            Object val = item instanceof JSONObject ? ((JSONObject) item).get(firstKey) : null;
            if (val instanceof JSONArray) {
                merged.addAll((JSONArray) val);
            } else {
                merged.add(val);
            }
        }
        JSONObject one = new JSONObject(true);
        one.put(firstKey, merged);
        JSONArray ret = new JSONArray();
        ret.add(one);
        return ret;
    }

    public static Object dealData(Object data) {
        // Works on a deep clone so that the caller's map is not changed; anything other than a
        // JSONObject is returned as that clone.
        Object val = ReportJsonUtils.deepClone(data);
        if (!(val instanceof JSONObject)) {
            return val;
        }
        JSONObject map = (JSONObject) val;
        // Iterates over a snapshot of the keys while values are replaced; arrays of any other
        // length, including empty ones, stay as they are.
        for (String key : map.keySet().toArray(new String[0])) {
            Object v = map.get(key);
            if (v instanceof JSONArray && ((JSONArray) v).size() == 1) {
                map.put(key, ((JSONArray) v).get(0));
            }
        }
        return val;
    }

    /**
     * 使用 formulaParser 同步执行 formulaStr + formulaData
     */
    private static FormulaParser.ExecResult execFormula(JSONObject rules, Object newData) {
        // A new parser is built from the rules on every call, and execution runs synchronously.
        FormulaParser parser = new FormulaParser(rules);
        return parser.execSync(newData);
    }

    /**
     * 将公式执行结果写入单元格内容文本
     */
    private static void replaceTableCellText(JSONObject result2, FormulaParser.ExecResult execResult) {
        Object vObj = execResult.getValue();
        // An empty string or empty array result leaves the cell unchanged.
        if (vObj != null && "".equals(vObj)) {
            return;
        }
        if (vObj instanceof JSONArray && ((JSONArray) vObj).isEmpty()) {
            return;
        }
        // Single quotes are stripped; if nothing remains, one space is written instead, so "'"
        // becomes " ".
        String text = FormulaParamSupport.jsString(vObj).replace("'", "");
        if (text.isEmpty()) {
            text = " ";
        }
        // The cell's first child must be an object; its whole content is replaced by a single text
        // node.
        Object firstTableCell = FormulaParamSupport.firstObj(result2.getJSONArray("content"));
        if (!(firstTableCell instanceof JSONObject)) {
            throw new IllegalStateException("Cannot set properties of undefined (setting 'content')");
        }
        // Read before the overwrite: only ruleMark marks from the first inline node survive,
        // deep-cloned onto the new text node, and all other marks are dropped.
        JSONArray oldRuleMarks = collectRuleMarks(result2);
        JSONObject textNode = new JSONObject(true);
        textNode.put("type", "text");
        textNode.put("text", text);
        if (!oldRuleMarks.isEmpty()) {
            textNode.put("marks", ReportJsonUtils.deepClone(oldRuleMarks));
        }
        JSONArray newTextContent = new JSONArray();
        newTextContent.add(textNode);
        ((JSONObject) firstTableCell).put("content", newTextContent);
    }

    /**
     * Returns an empty array when the cell, its first child or its first inline node is missing,
     * or when that node has no marks; it throws if marks is not an array.
     */
    private static JSONArray collectRuleMarks(JSONObject result2) {
        JSONArray ruleMarks = new JSONArray();
        Object firstTableCell = FormulaParamSupport.firstObj(result2.getJSONArray("content"));
        if (!(firstTableCell instanceof JSONObject)) {
            return ruleMarks;
        }
        Object firstNode = FormulaParamSupport.firstObj(((JSONObject) firstTableCell).getJSONArray("content"));
        if (!(firstNode instanceof JSONObject)) {
            return ruleMarks;
        }
        Object marksObj = ((JSONObject) firstNode).get("marks");
        if (marksObj == null) {
            return ruleMarks;
        }
        if (!(marksObj instanceof JSONArray)) {
            throw new IllegalStateException("marks.filter is not a function");
        }
        for (Object mark : (JSONArray) marksObj) {
            if (mark instanceof JSONObject && "ruleMark".equals(((JSONObject) mark).getString("type"))) {
                ruleMarks.add(mark);
            }
        }
        return ruleMarks;
    }

    private static void writeFormulaNodeText(JSONObject result, String text) {
        // Sets text on the node's first child and throws if that child is not an object.
        Object firstNode2 = FormulaParamSupport.firstObj(result.getJSONArray("content"));
        if (!(firstNode2 instanceof JSONObject)) {
            throw new IllegalStateException("Cannot set properties of undefined (setting 'text')");
        }
        ((JSONObject) firstNode2).put("text", text);
    }

    /**
     * True for null rules. False when formulaParam is a non-empty array; a non-array formulaParam
     * counts as empty. Otherwise it requires referMethods to be present and returns true when it
     * is empty.
     */
    private static boolean noFormulaParamAndReferMethods(JSONObject rules) {
        if (rules == null) {
            return true;
        }
        Object fp = rules.get("formulaParam");
        if (fp instanceof JSONArray && !((JSONArray) fp).isEmpty()) {
            return false;
        }
        Object referMethods = rules.get("referMethods");
        if (referMethods == null) {
            throw new IllegalStateException("Cannot read properties of undefined (reading 'length')");
        }
        return !hasLength(referMethods);
    }

    /**
     * Only a non-empty array or a non-empty string counts; every other type is treated as empty.
     */
    private static boolean hasLength(Object v) {
        if (v instanceof JSONArray) {
            return !((JSONArray) v).isEmpty();
        }
        if (v instanceof String) {
            return !((String) v).isEmpty();
        }
        return false;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String char_(String s) {
        return s;
    }
}
