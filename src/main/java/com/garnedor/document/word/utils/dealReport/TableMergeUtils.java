/*
 * Computes cell-merge spans for report tables bound to JSON data, recording for each data row how
 * many consecutive rows (or, in column-oriented tables, columns) a cell with the same value should
 * cover. handleCellMerge is the core: it turns a list of row objects into parallel rowspanData and
 * colspanData lists. The first cell of a run of strictly equal values holds the run length,
 * covered cells hold 0, and nested array values (dynamic header columns) get per-element span
 * objects. handleTableSpanMerge and handleSpanMerge attach those lists to each row object, the
 * latter walking nested objects and arrays recursively. handleCellMgeRule then applies the
 * template's per-cell rules to the attached spans, resetting unmerged fields to 1 and clamping
 * grouped fields through handleMaxSpanNum so no merge crosses a group boundary.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格合并工具类
 */
final class TableMergeUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableMergeUtils.class);

    private TableMergeUtils() {
        // util类私有化构造函数
    }

    /**
     * Returns a deep clone of data with spans attached, leaving data itself unmodified. It returns
     * the plain clone when data is null or already carries spans, and returns null when rowData is
     * neither an array nor an object (including when it is absent).
     */
    static JSONObject handleTableSpanMerge(JSONObject data, JSONArray rows) {
        // The clone is taken before the null check, so even the null path returns whatever
        // deepClone yields for null.
        JSONObject childList = ReportJsonUtils.deepClone(data);
        if (data == null) {
            return childList;
        }
        Object rowDataChk = data.get("rowData");
        Object colDataChk = data.get("colData");
        // Only the first element is inspected: if rowData[0] already has rowspanData or colData[0]
        // has colspanData, spans are treated as computed and the clone is returned untouched, so a
        // second call does not recompute them.
        boolean hasSpan = (rowDataChk instanceof JSONArray
                && !((JSONArray) rowDataChk).isEmpty()
                && ((JSONArray) rowDataChk).getJSONObject(0) != null
                && ((JSONArray) rowDataChk).getJSONObject(0).get("rowspanData") != null)
                || (colDataChk instanceof JSONArray
                && !((JSONArray) colDataChk).isEmpty()
                && ((JSONArray) colDataChk).getJSONObject(0) != null
                && ((JSONArray) colDataChk).getJSONObject(0).get("colspanData") != null);
        if (hasSpan) {
            return childList;
        }
        // handleRowDataGroup only writes a debug log, so childList reaches the merge step
        // unchanged.
        handleRowDataGroup(childList, rows);
        Object rowData = childList.get("rowData");
        if (rowData instanceof JSONArray) {
            JSONArray rowDataArr = (JSONArray) rowData;
            if (!rowDataArr.isEmpty()) {
                // In row layout only rowspanData is attached. handleCellMerge returns exactly one
                // span object per input row, so rs.get(i) lines up with rowDataArr index i.
                JSONObject spanResult = handleCellMerge(rowDataArr);
                JSONArray rs = spanResult.getJSONArray("rowspanData");
                for (int i = 0; i < rowDataArr.size(); i++) {
                    JSONObject rowItem = rowDataArr.getJSONObject(i);
                    if (rowItem != null) {
                        rowItem.put("rowspanData", rs.get(i));
                    }
                }
            }
            return childList;
        } else if (rowData instanceof JSONObject) {
            // When rowData is an object, the table runs sideways and each colData entry is one
            // column. A run of equal values down the list therefore becomes a horizontal merge, so
            // the computed rowspanData is stored as colspanData; colData values X, X, Y give
            // colspanData 2, 0, 1.
            JSONArray colData = childList.getJSONArray("colData");
            if (colData != null && !colData.isEmpty()) {
                JSONObject spanResult = handleCellMerge(colData);
                JSONArray cs = spanResult.getJSONArray("rowspanData");
                for (int i = 0; i < colData.size(); i++) {
                    JSONObject colItem = colData.getJSONObject(i);
                    if (colItem != null) {
                        colItem.put("colspanData", cs.get(i));
                    }
                }
            }
            return childList;
        }
        return null;
    }

    static void handleRowDataGroup(JSONObject data, JSONArray rows) {
        LOGGER.debug("行数据分组排序");
    }

    /**
     * Walks data in place and returns the same instance, or null for null input. Each
     * object-valued entry that has rowData is replaced by a clone carrying both span lists. The
     * method recurses into every object element of array-valued entries whose key lacks "eln_",
     * replacing each element with its processed clone.
     */
    static JSONObject handleSpanMerge(JSONObject data) {
        if (data == null) {
            return null;
        }
        // Iterating a snapshot of the keys keeps the loop independent of the put calls that
        // replace values under those keys.
        for (String key : new ArrayList<>(data.keySet())) {
            Object value = data.get(key);
            if (value instanceof JSONObject) {
                JSONObject childList = ReportJsonUtils.deepClone((JSONObject) value);
                Object rowData = childList.get("rowData");
                if (rowData instanceof JSONArray) {
                    JSONArray rowDataArr = (JSONArray) rowData;
                    if (!rowDataArr.isEmpty()) {
                        JSONObject cellMergeData = handleCellMerge(rowDataArr);
                        JSONArray rs = cellMergeData.getJSONArray("rowspanData");
                        JSONArray cs = cellMergeData.getJSONArray("colspanData");
                        for (int i = 0; i < rowDataArr.size(); i++) {
                            JSONObject rowItem = rowDataArr.getJSONObject(i);
                            if (rowItem != null) {
                                rowItem.put("rowspanData", rs.get(i));
                                // Row layout stores both lists as computed; each entry is a map
                                // keyed by the first row's field names.
                                rowItem.put("colspanData", cs.get(i));
                            }
                        }
                    }
                } else if (rowData instanceof JSONObject) {
                    // Column layout swaps the two lists: vertical runs along colData become
                    // colspanData, and the colspan matrix becomes rowspanData.
                    JSONArray colData = childList.getJSONArray("colData");
                    if (colData != null && !colData.isEmpty()) {
                        JSONObject cellMergeData = handleCellMerge(colData);
                        JSONArray rs = cellMergeData.getJSONArray("rowspanData");
                        JSONArray cs = cellMergeData.getJSONArray("colspanData");
                        for (int i = 0; i < colData.size(); i++) {
                            JSONObject colItem = colData.getJSONObject(i);
                            if (colItem != null) {
                                colItem.put("colspanData", rs.get(i));
                                colItem.put("rowspanData", cs.get(i));
                            }
                        }
                    }
                }
                // Objects without a rowData key keep their original value and the computed clone
                // is discarded.
                if (rowData != null) {
                    data.put(key, childList);
                }
            }
            // Arrays under keys containing "eln_" are not descended into. Because the object and
            // array branches test exclusive types, a value takes at most one of them.
            if (!key.contains("eln_") && value instanceof JSONArray) {
                JSONArray arr = (JSONArray) value;
                for (int i = 0; i < arr.size(); i++) {
                    Object item = arr.get(i);
                    // A non-object element gives a null clone, handleSpanMerge returns null for
                    // it, and the element stays in the array as it was.
                    JSONObject itemClone = item instanceof JSONObject
                            ? ReportJsonUtils.deepClone((JSONObject) item) : null;
                    JSONObject newData = handleSpanMerge(itemClone);
                    if (newData != null) {
                        arr.set(i, newData);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Builds per-row span maps keyed by the first row's field names and returns them as
     * {rowspanData, colspanData}, each holding one insertion-ordered object per input row. Null or
     * empty input yields an empty ordered object with neither list. For fields whose values are
     * arrays of objects, the span entry is itself a list with one label-keyed span object per
     * array element.
     */
    static JSONObject handleCellMerge(JSONArray dataJson) {
        JSONArray data = dataJson;
        if (data == null || data.isEmpty()) {
            return new JSONObject(true);
        }
        int rowCount = data.size();
        // The column set and its order come only from row 0. Keys that appear only in later rows
        // get no span, and row 0 must be a JSONObject for the cast to hold.
        List<String> colKeys = new ArrayList<>(((JSONObject) data.get(0)).keySet());
        int colCount = colKeys.size();

        // Both matrices start with 1 in every cell. The scalar pass below writes only to
        // rowspanData, so colspanData cells stay 1 unless the dynamic pass turns them into lists.
        List<List<Object>> rowspanData = new ArrayList<>();
        List<List<Object>> colspanData = new ArrayList<>();
        for (int r = 0; r < rowCount; r++) {
            List<Object> rsRow = new ArrayList<>();
            List<Object> csRow = new ArrayList<>();
            for (int c = 0; c < colCount; c++) {
                rsRow.add(1);
                csRow.add(1);
            }
            rowspanData.add(rsRow);
            colspanData.add(csRow);
        }

        boolean hasSimplifyDynamicHeadData = false;
        // Each column is scanned on its own from the top. For scalar values the index i jumps over
        // whole runs, so each row is visited once per column.
        for (int colIndex = 0; colIndex < colCount; colIndex++) {
            for (int i = 0; i < rowCount; ) {
                JSONObject row = (JSONObject) data.get(i);
                // A falsy row is skipped and keeps span 1 in this column.
                if (!ReportJsonUtils.isTruthy(row)) {
                    i++;
                    continue;
                }
                Object currentValue = row.get(colKeys.get(colIndex));
                // Falsy values, strings and numbers merge by strict equality with the rows below.
                // For values A, A, A, B in rows 0 to 3, the run from row 0 reaches 3, so rows 0 to
                // 3 get 3, 0, 0, 1, and i jumps to 3.
                if (!ReportJsonUtils.isTruthy(currentValue)
                        || currentValue instanceof String
                        || currentValue instanceof Number) {
                    int rowspan = 1;
                    while (i + rowspan < rowCount
                            && ReportJsonUtils.equalsStrict(
                            MergeSpanCalculator.getRowCellVal(
                                    data, i + rowspan, colKeys.get(colIndex)), currentValue)) {
                        rowspan++;
                    }
                    for (int j = 0; j < rowspan; j++) {
                        rowspanData.get(i + j).set(colIndex, j == 0 ? rowspan : 0);
                    }
                    i += rowspan;
                    continue;
                }
                // On the first non-scalar value anywhere, data is simplified once for the whole
                // call and the current value is reread from it. Later columns and the final
                // conversion all read the simplified data.
                if (!hasSimplifyDynamicHeadData) {
                    data = DynamicHeadUtils.simplifyDynamicHeadData(data);
                    hasSimplifyDynamicHeadData = true;
                    currentValue = ((JSONObject) data.get(i)).get(colKeys.get(colIndex));
                }
                // A value that is still not an array of objects ends the scan of this column; rows
                // below keep span 1.
                if (!(currentValue instanceof JSONArray)) {
                    break;
                }
                JSONArray curValArr = (JSONArray) currentValue;
                if (curValArr.isEmpty() || !(curValArr.get(0) instanceof JSONObject)) {
                    break;
                }
                // Sub-field names come from the first element of this row's array. Each element
                // index and sub-field pair is then scanned over every row starting from row 0, not
                // from i, because a dynamic column spans the whole table.
                List<String> headColKeys = new ArrayList<>(((JSONObject) curValArr.get(0)).keySet());
                int headColCount = headColKeys.size();
                for (int headColIndex = 0;
                        headColIndex < curValArr.size();
                        headColIndex++) {
                    for (int headColCountInd = 0;
                            headColCountInd < headColCount;
                            headColCountInd++) {
                        // Same run counting as the scalar pass, but comparing the value at element
                        // headColIndex, sub-field headColKeys[headColCountInd] across rows.
                        for (int headColRow = 0; headColRow < rowCount; ) {
                            int rowspan = 1;
                            Object currHeadColVal = MergeSpanCalculator.getDynamicHeadVal(
                                    data, headColRow, colKeys.get(colIndex), headColIndex, headColKeys.get(headColCountInd));
                            while (headColRow + rowspan < rowCount
                                    && ReportJsonUtils.equalsStrict(
                                    MergeSpanCalculator.getDynamicHeadVal(
                                            data, headColRow + rowspan, colKeys.get(colIndex),
                                            headColIndex, headColKeys.get(headColCountInd)), currHeadColVal)) {
                                rowspan++;
                            }
                            for (int j = 0; j < rowspan; j++) {
                                List<Object> rsCell = rowspanData.get(headColRow + j);
                                List<Object> csCell = colspanData.get(headColRow + j);
                                List<Object> rsDyn;
                                List<Object> csDyn;
                                // A cell still holding 1 (or null) is replaced by a pair of lists
                                // indexed by array element. A cell holding any other number, such
                                // as 0 or a run length written by the scalar pass for rows above
                                // i, is left alone, and this row of the run is skipped.
                                if (rsCell.get(colIndex) instanceof List) {
                                    rsDyn = (List<Object>) rsCell.get(colIndex);
                                    csDyn = (List<Object>) csCell.get(colIndex);
                                } else if (rsCell.get(colIndex) == null
                                        || Integer.valueOf(1).equals(rsCell.get(colIndex))) {
                                    rsDyn = new JSONArray();
                                    csDyn = new JSONArray();
                                    rsCell.set(colIndex, rsDyn);
                                    csCell.set(colIndex, csDyn);
                                } else {
                                    continue;
                                }
                                // Pads with nulls so index headColIndex exists. Each element then
                                // gets an inner list of headColCount ones the first time it is
                                // reached.
                                while (rsDyn.size() <= headColIndex) {
                                    rsDyn.add(null);
                                    csDyn.add(null);
                                }
                                if (!(rsDyn.get(headColIndex) instanceof List)) {
                                    rsDyn.set(headColIndex, ReportJsonUtils.filledList(headColCount, 1));
                                    csDyn.set(headColIndex, ReportJsonUtils.filledList(headColCount, 1));
                                }
                                List<Object> rsInner = (List<Object>) rsDyn.get(headColIndex);
                                // Only the rowspan inner list receives run lengths; the matching
                                // colspan inner list keeps its ones.
                                rsInner.set(headColCountInd, j == 0 ? rowspan : 0);
                            }
                            headColRow += rowspan;
                        }
                    }
                }
                // The dynamic pass has already covered every row of this column, so the row loop
                // stops after the first non-scalar row.
                break;
            }
        }

        // Converts the index-based matrices into objects keyed by field name. new JSONObject(true)
        // keeps insertion order, so each span object follows the first row's key order.
        JSONArray newRowspanData = new JSONArray();
        JSONArray newColspanData = new JSONArray();
        for (int r = 0; r < rowspanData.size(); r++) {
            List<Object> rowspanItem = rowspanData.get(r);
            List<Object> colspanItem = colspanData.get(r);
            JSONObject newRowspan = new JSONObject(true);
            JSONObject newColspan = new JSONObject(true);
            for (int c = 0; c < colKeys.size(); c++) {
                String element = colKeys.get(c);
                newRowspan.put(element, rowspanItem.get(c));
                newColspan.put(element, colspanItem.get(c));
                if (rowspanItem.get(c) instanceof List) {
                    // Labels for a dynamic column are taken from row 0's array in the possibly
                    // simplified data, not from the row being converted.
                    JSONObject firstRow = (JSONObject) data.get(0);
                    Object elemVal = firstRow == null ? null : firstRow.get(element);
                    if (elemVal instanceof JSONArray
                            && !((JSONArray) elemVal).isEmpty()
                            && ((JSONArray) elemVal).get(0) instanceof JSONObject) {
                        List<String> dynamicHeadColLabel = new ArrayList<>(
                                ((JSONObject) ((JSONArray) elemVal).get(0)).keySet());
                        List<Object> dynRs = (List<Object>) rowspanItem.get(c);
                        List<Object> dynCs = (List<Object>) colspanItem.get(c);
                        for (int dIdx = 0; dIdx < dynRs.size(); dIdx++) {
                            JSONObject dynRowspan = new JSONObject(true);
                            JSONObject dynColspan = new JSONObject(true);
                            // Padding entries that are not lists become empty lists, so every
                            // label of such an element defaults to span 1.
                            List<Object> innerRs = dynRs.get(dIdx) instanceof List
                                    ? (List<Object>) dynRs.get(dIdx) : new ArrayList<>();
                            List<Object> innerCs = dynCs.get(dIdx) instanceof List
                                    ? (List<Object>) dynCs.get(dIdx) : new ArrayList<>();
                            for (int z = 0; z < dynamicHeadColLabel.size(); z++) {
                                dynRowspan.put(dynamicHeadColLabel.get(z),
                                        z < innerRs.size() ? innerRs.get(z) : 1);
                                dynColspan.put(dynamicHeadColLabel.get(z),
                                        z < innerCs.size() ? innerCs.get(z) : 1);
                            }
                            // The value under the column key is the JSONArray built in the dynamic
                            // pass, so the cast holds. Each of its indices is overwritten with a
                            // clone of the label-keyed span object.
                            JSONArray targetRs = (JSONArray) newRowspan.get(element);
                            JSONArray targetCs = (JSONArray) newColspan.get(element);
                            while (targetRs.size() <= dIdx) {
                                targetRs.add(null);
                                targetCs.add(null);
                            }
                            targetRs.set(dIdx, ReportJsonUtils.deepClone(dynRowspan));
                            targetCs.set(dIdx, ReportJsonUtils.deepClone(dynColspan));
                        }
                    }
                }
            }
            newRowspanData.add(newRowspan);
            newColspanData.add(newColspan);
        }
        JSONObject result = new JSONObject(true);
        result.put("rowspanData", newRowspanData);
        result.put("colspanData", newColspanData);
        return result;
    }

    /**
     * Applies the template's merge rules to spans already attached to data's rowData (when
     * isRowList) or colData, working on a deep clone. It returns null for null data and the clone
     * when the list is empty or rules were applied. It returns the original data, not the clone,
     * when rows contain no dynamic row or dynamic cell.
     */
    static JSONObject handleCellMgeRule(JSONArray rows, JSONObject data, boolean isRowList, JSONObject hiddenDynamicCols) {
        if (data == null) {
            return data;
        }
        JSONObject newData = ReportJsonUtils.deepClone(data);
        JSONArray newRowData = isRowList ? newData.getJSONArray("rowData") : newData.getJSONArray("colData");
        int rowCount = newRowData == null ? 0 : newRowData.size();
        if (rowCount == 0) {
            return newData;
        }

        JSONArray dynamicRowContent = new JSONArray();
        // Row layout uses the content cells of the first row whose bindData.dynamicRow is true.
        // Column layout collects, from each row, the first cell whose bindData.dynamicCell is
        // true, giving at most one template cell per row.
        if (isRowList) {
            if (rows != null) {
                for (int r = 0; r < rows.size(); r++) {
                    JSONObject row = rows.getJSONObject(r);
                    JSONObject bindData = row == null ? null
                            : ReportJsonUtils.attrsOf(row).getJSONObject("bindData");
                    if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("dynamicRow"))) {
                        dynamicRowContent = row.getJSONArray("content");
                        break;
                    }
                }
            }
        } else {
            if (rows != null) {
                for (int r = 0; r < rows.size(); r++) {
                    JSONObject row = rows.getJSONObject(r);
                    JSONArray rowContent = row == null ? null : row.getJSONArray("content");
                    if (rowContent != null) {
                        for (int c = 0; c < rowContent.size(); c++) {
                            JSONObject cell = rowContent.getJSONObject(c);
                            JSONObject bindData = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                            if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("dynamicCell"))) {
                                dynamicRowContent.add(cell);
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (dynamicRowContent != null && !dynamicRowContent.isEmpty()) {
            JSONArray customCombineRuleList = new JSONArray();
            JSONObject beforeDataGroup = null;
            for (int ci = 0; ci < dynamicRowContent.size(); ci++) {
                JSONObject cell = dynamicRowContent.getJSONObject(ci);
                JSONObject cellAttrs = ReportJsonUtils.attrsOf(cell);
                JSONObject bindData = cellAttrs == null ? null
                        : cellAttrs.getJSONObject("bindData");
                // getCellDataset yields the bound field key (dataset), whether it is read through
                // an array path (isArray), and that path (datasets); cells with no key are
                // skipped.
                JSONObject dsInfo = MergeSpanCalculator.getCellDataset(cell);
                String currKey = dsInfo.getString("dataset");
                boolean isArray = Boolean.TRUE.equals(dsInfo.getBoolean("isArray"));
                JSONArray datasets = dsInfo.getJSONArray("datasets");

                if (currKey == null || currKey.isEmpty()) {
                    continue;
                }
                JSONObject rules = bindData == null ? null : bindData.getJSONObject("rules");

                if (rules != null && Boolean.TRUE.equals(rules.getBoolean("sameCombine"))) {
                    if (isArray) {
                        // For array-bound fields the spans are recomputed from the values read
                        // through the dataset path. Row values P, P, Q give 2, 0, 1 under currKey
                        // in each row's span object; rows lacking a span object are passed over.
                        for (int i = 0; i < newRowData.size(); ) {
                            String currentValue = ReportJsonUtils.getArrayDataSetData(newRowData.getJSONObject(i), datasets);
                            int rowspan = 1;
                            while (i + rowspan < rowCount
                                    && ReportJsonUtils.equalsStrict(
                                    ReportJsonUtils.getArrayDataSetData(newRowData.getJSONObject(i + rowspan), datasets),
                                    currentValue)) {
                                rowspan++;
                            }
                            for (int j = 0; j < rowspan; j++) {
                                JSONObject rowData = newRowData.getJSONObject(i + j);
                                Object spanObj = isRowList
                                        ? rowData.get("rowspanData") : rowData.get("colspanData");
                                if (spanObj instanceof JSONObject) {
                                    ((JSONObject) spanObj).put(currKey, j == 0 ? rowspan : 0);
                                }
                            }
                            i += rowspan;
                        }
                    }

                    // With DealReport.incrementalReplace set, the template cell's own rowspan or
                    // colspan attribute is reset to 1, so merging comes only from the per-row
                    // spans.
                    if (DealReport.incrementalReplace) {
                        if (isRowList) {
                            cellAttrs.put("rowspan", 1);
                        } else {
                            cellAttrs.put("colspan", 1);
                        }
                    }

                    // A grouped cell is clamped by the runs of the previous isSetDataGroup cell.
                    // That cell's dataset is the reference field passed to handleMaxSpanNum, so a
                    // merge here never extends past the end of a group of the reference field.
                    if (Boolean.TRUE.equals(cellAttrs.getBoolean("isSetDataGroup"))
                            && beforeDataGroup != null) {
                        String dynamicCellDataset = null;
                        if (Boolean.TRUE.equals(bindData.getBoolean("dynamicCell"))
                                && ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
                            dynamicCellDataset = bindData.getString("dataset");
                        }
                        String combineField = MergeSpanCalculator.getCellDataset(beforeDataGroup).getString("dataset");
                        // A dynamic cell is clamped once per element of row 0's dynamic span list.
                        // The continue then skips the beforeDataGroup update at the loop's end, so
                        // the next grouped cell still refers to the earlier group.
                        if (ReportJsonUtils.isTruthy(dynamicCellDataset)) {
                            JSONObject row0 = newRowData.getJSONObject(0);
                            Object spanObj = isRowList
                                    ? row0.get("rowspanData") : row0.get("colspanData");
                            Object dynSpan = spanObj instanceof JSONObject
                                    ? ((JSONObject) spanObj).get(dynamicCellDataset) : null;
                            if (dynSpan instanceof JSONArray) {
                                for (int index = 0; index < ((JSONArray) dynSpan).size(); index++) {
                                    handleMaxSpanNum(newRowData, isRowList, currKey, combineField,
                                            dynamicCellDataset, index);
                                }
                            }
                            // 动态单元格不作为后续分组的参照
                            continue;
                        } else {
                            handleMaxSpanNum(newRowData, isRowList, currKey, combineField, null, null);
                        }
                    } else if (rules != null && Boolean.TRUE.equals(rules.getBoolean("customCombineRule"))) {
                        JSONObject item = new JSONObject(true);
                        item.put("cell", cell);
                        item.put("currKey", currKey);
                        customCombineRuleList.add(item);
                    }
                } else if (rules == null || !Boolean.TRUE.equals(rules.getBoolean("sameCombine"))) {
                    String dynamicCellDataset = null;
                    if (Boolean.TRUE.equals(bindData.getBoolean("dynamicCell"))
                            && ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
                        dynamicCellDataset = bindData.getString("dataset");
                    }
                    if (ReportJsonUtils.isTruthy(dynamicCellDataset)) {
                        JSONObject row0 = newRowData.getJSONObject(0);
                        Object firstSpanObj = isRowList
                                ? row0.get("rowspanData") : row0.get("colspanData");
                        Object dynSpan = firstSpanObj instanceof JSONObject
                                ? ((JSONObject) firstSpanObj).get(dynamicCellDataset) : null;
                        boolean hasDynKey = dynSpan instanceof JSONArray
                                && !((JSONArray) dynSpan).isEmpty()
                                && ((JSONArray) dynSpan).get(0) instanceof JSONObject
                                && ((JSONObject) ((JSONArray) dynSpan).get(0)).get(currKey) != null;
                        if (hasDynKey) {
                            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                                JSONObject rowData = newRowData.getJSONObject(rowIndex);
                                Object spanObj = isRowList
                                        ? rowData.get("rowspanData") : rowData.get("colspanData");
                                Object dyn = spanObj instanceof JSONObject
                                        ? ((JSONObject) spanObj).get(dynamicCellDataset) : null;
                                if (dyn instanceof JSONArray) {
                                    for (int colIndex = 0; colIndex < ((JSONArray) dyn).size(); colIndex++) {
                                        JSONObject inner = ((JSONArray) dyn).getJSONObject(colIndex);
                                        if (inner != null) {
                                            inner.put(currKey, 1);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        JSONObject row0 = newRowData.getJSONObject(0);
                        Object firstSpanObj = isRowList
                                ? row0.get("rowspanData") : row0.get("colspanData");
                        if (firstSpanObj instanceof JSONObject
                                && ((JSONObject) firstSpanObj).get(currKey) != null) {
                            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                                JSONObject rowData = newRowData.getJSONObject(rowIndex);
                                Object spanObj = isRowList
                                        ? rowData.get("rowspanData") : rowData.get("colspanData");
                                if (spanObj instanceof JSONObject) {
                                    ((JSONObject) spanObj).put(currKey, 1);
                                }
                            }
                        }
                    }
                }
                // This cell becomes the reference for the next isSetDataGroup cell; a deep clone
                // is kept so later edits to the cell do not affect it.
                if (Boolean.TRUE.equals(cellAttrs.getBoolean("isSetDataGroup"))) {
                    beforeDataGroup = ReportJsonUtils.deepClone(cell);
                }
            }
            // Queued custom rules take their reference field from rules.combineField rather than
            // from a preceding group cell, and dynamic cells are clamped per element as above.
            for (int ci = 0; ci < customCombineRuleList.size(); ci++) {
                JSONObject item = customCombineRuleList.getJSONObject(ci);
                JSONObject cell = item.getJSONObject("cell");
                String currKey = item.getString("currKey");
                JSONObject bindData = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                String dynamicCellDataset = null;
                if (bindData != null && Boolean.TRUE.equals(bindData.getBoolean("dynamicCell"))
                        && ReportJsonUtils.isTruthy(bindData.get("dataset"))) {
                    dynamicCellDataset = bindData.getString("dataset");
                }
                String combineField = bindData.getJSONObject("rules") == null
                        ? null : bindData.getJSONObject("rules").getString("combineField");
                if (ReportJsonUtils.isTruthy(dynamicCellDataset)) {
                    JSONObject row0 = newRowData.getJSONObject(0);
                    Object spanObj = isRowList
                            ? row0.get("rowspanData") : row0.get("colspanData");
                    Object dynSpan = spanObj instanceof JSONObject
                            ? ((JSONObject) spanObj).get(dynamicCellDataset) : null;
                    if (dynSpan instanceof JSONArray) {
                        for (int index = 0; index < ((JSONArray) dynSpan).size(); index++) {
                            handleMaxSpanNum(newRowData, isRowList, currKey, combineField,
                                    dynamicCellDataset, index);
                        }
                    }
                } else {
                    handleMaxSpanNum(newRowData, isRowList, currKey, combineField, null, null);
                }
            }
            // After all spans are adjusted, MergeSpanCalculator derives colspans from the template
            // content and the dynamic header colspans, writing into the clone.
            MergeSpanCalculator.calculateColspanByContent(newRowData, dynamicRowContent, isRowList, hiddenDynamicCols);
            MergeSpanCalculator.calculateDynamicHeaderColspan(rows, newData, isRowList);
            return newData;
        }
        return data;
    }

    /**
     * 按合并参照字段的跨度限制当前字段的跨度，超出部分顺延到下一组
     */
    static void handleMaxSpanNum(JSONArray data, boolean isRowList, String currKey,
                             String combineField, String dynamicCellDataset, Integer dynamicCellIndex) {
        // toNextNum carries the part of a run that overflowed a reference group into the first row
        // after it. combineNum counts the rows left in the current reference group, including the
        // current row.
        int rowCount = data.size();
        int toNextNum = 0;
        int combineNum = 1;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            JSONObject rowData = data.getJSONObject(rowIndex);
            Object spanObj = rowData == null ? null
                    : isRowList ? rowData.get("rowspanData") : rowData.get("colspanData");
            if (!(spanObj instanceof JSONObject)) {
                continue;
            }
            Object itemObj = spanObj;
            // With a dynamic dataset, the target is the object at dynamicCellIndex in the array
            // under that dataset. Rows where that element is missing are skipped.
            if (ReportJsonUtils.isTruthy(dynamicCellDataset)) {
                Object dyn = ((JSONObject) spanObj).get(dynamicCellDataset);
                if (dyn instanceof JSONArray && dynamicCellIndex != null
                        && dynamicCellIndex < ((JSONArray) dyn).size()) {
                    itemObj = ((JSONArray) dyn).get(dynamicCellIndex);
                } else {
                    continue;
                }
            }
            if (!(itemObj instanceof JSONObject)) {
                continue;
            }
            JSONObject rowspanDataItem = (JSONObject) itemObj;
            JSONObject rowspanData = (JSONObject) spanObj;

            if (combineField != null && !combineField.isEmpty()) {
                // The reference span is read from the top-level span object first and only falls
                // back to the dynamic element when the top-level key is absent.
                Integer combineVal = rowspanData.get(combineField) != null
                        ? ReportJsonUtils.asInt(rowspanData.get(combineField))
                        : ReportJsonUtils.asInt(rowspanDataItem.get(combineField));
                // A reference value above 1 marks the start of a reference group and sets how many
                // rows it covers.
                if (combineVal != null && combineVal > 1) {
                    combineNum = combineVal;
                }
                // The carried remainder becomes the span of the first row after a clamped group,
                // starting a new merge there.
                if (toNextNum > 0) {
                    rowspanDataItem.put(currKey, toNextNum);
                    toNextNum = 0;
                }
                Integer currVal = ReportJsonUtils.asInt(rowspanDataItem.get(currKey));
                if (currVal != null
                        && combineVal != null
                        && (currVal > combineVal || currVal == 0)) {
                    // Run starts at a group start but is longer than the group. With reference
                    // spans 3, 0, 0, 2, 0 and current spans 5, 0, 0, 0, 0, row 0 is cut to 3 with
                    // 2 carried. Rows 1 and 2 are skipped, and row 3 receives 2, giving 3, 0, 0,
                    // 2, 0.
                    if (combineVal != 0) {
                        toNextNum = currVal - combineVal;
                        rowspanDataItem.put(currKey, combineVal);
                        rowIndex += combineNum - 1;
                        combineNum = 1;
                        continue;
                    }
                    // Run starts inside a group and passes its end. With reference spans 3, 0, 0,
                    // 1 and current spans 1, 3, 0, 0, row 1 has 2 rows left in its group, so it is
                    // cut to 2 with 1 carried. Row 3 receives 1, giving 1, 2, 0, 1.
                    if (combineNum < currVal) {
                        toNextNum = currVal - combineNum;
                        rowspanDataItem.put(currKey, combineNum);
                        rowIndex += combineNum - 1;
                        combineNum = 1;
                        continue;
                    }
                }
                // One row of the reference group is consumed; the count never drops below 1.
                combineNum = combineNum > 1 ? combineNum - 1 : combineNum;
            } else {
                // Without a reference field every row's span for currKey is forced to 1, removing
                // all merges of that field.
                rowspanDataItem.put(currKey, 1);
            }
        }
    }

    /**
     * Same as the four-argument form, with no hidden dynamic columns passed on to the colspan
     * calculation.
     */
    static JSONObject handleCellMgeRule(JSONArray rows, JSONObject data, boolean isRowList) {
        return handleCellMgeRule(rows, data, isRowList, null);
    }

}
