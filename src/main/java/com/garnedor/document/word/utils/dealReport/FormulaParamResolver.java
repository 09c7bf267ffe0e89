/*
 * Resolves the values that formula cell-reference parameters point at, inside a JSON document tree
 * whose nodes carry children under "content" and settings under "attrs". The formula path in
 * handleCellParam finds the referenced node by relatedId through a depth-first search. If that
 * finds nothing, it parses a "(col, row)" coordinate from the parameter's replacedStr. It then
 * picks one of several branches: the static cell text, a list from the same dynamic row or column,
 * a column-table row, a cross-column range under a bound header, or a cross-row collection down
 * one column. The result is a single value or a JSONArray. handleCellParam also increments the
 * caller's DynamicHeaderState counter when the resolved header field matches its last dynamic
 * header field. handleCellParamForText is a reduced variant with no coordinate fallback.
 * computeVisualColumnMap and visualColAt map cell positions to visual columns.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves cell-reference parameters for formula execution: related node
 * lookup, coordinate fallback, visual column mapping, databind collection
 * and cell parameter value resolution.
 */
final class FormulaParamResolver {

    /**
     * Finds the first parenthesised pair of integers, with optional whitespace after the comma: in
     * "(3, 5)" group 1 is the column 3 and group 2 is the row 5. The order of the two groups is
     * column first, then row.
     */
    private static final Pattern COORD_PATTERN = Pattern.compile("\\((\\d+),\\s*(\\d+)\\)");

    private FormulaParamResolver() {
    }

    // ---------------------------------------------------------------------
    // getRelatedNode / getNodeById
    // ---------------------------------------------------------------------
    /** {fromNode, parentNode} */
    public static JSONObject getRelatedNode(JSONObject doc, String relatedId) {
        // Wraps the search result so callers always get a non-null object; both keys hold null
        // when no node carries the id, which lets handleCellParam call getJSONObject on it without
        // a null check.
        JSONObject result = getNodeById(doc, relatedId, null);
        JSONObject out = new JSONObject(true);
        // The search result is null when nothing matched, so each key is guarded separately
        // instead of reading from a null map.
        out.put("fromNode", result == null ? null : result.get("node"));
        out.put("parentNode", result == null ? null : result.get("parentNode"));
        return out;
    }

    /** @return map with {@code node} / {@code parentNode} keys, or null */
    static JSONObject getNodeById(JSONObject node, String id, JSONObject parentNode) {
        // Depth-first, pre-order search: the node itself is tested before its children, and the
        // first match in document order wins. parentNode is the node whose content array held the
        // match, or null when the root itself matches.
        if (node == null) {
            return null;
        }
        JSONObject formulaSetting = ReportJsonUtils.attrObjOf(node, "formulaSetting");
        // formulaSetting.relatedId may be a single string or an array of ids; a node matches when
        // it equals the id or the array contains it, and any other type never matches.
        Object relatedIds = formulaSetting == null ? null : formulaSetting.get("relatedId");
        boolean isMatch = false;
        if (relatedIds != null) {
            if (relatedIds instanceof String) {
                isMatch = relatedIds.equals(id);
            } else if (relatedIds instanceof JSONArray) {
                isMatch = ((JSONArray) relatedIds).contains(id);
            } else {
                isMatch = false;
            }
        }
        if (isMatch) {
            JSONObject found = new JSONObject(true);
            found.put("node", node);
            found.put("parentNode", parentNode);
            return found;
        }
        // Only JSONObject children are searched, and each recursive call passes the current node
        // as the parent, so the reported parent is always the direct container.
        JSONArray content = node.getJSONArray("content");
        if (content != null && !content.isEmpty()) {
            for (int i = 0; i < content.size(); i++) {
                Object child = content.get(i);
                if (child instanceof JSONObject) {
                    JSONObject found = getNodeById((JSONObject) child, id, node);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // getCellByCoordFallback
    // ---------------------------------------------------------------------
    public static JSONObject getCellByCoordFallback(JSONObject result, JSONObject param) {
        // Returns null unless the parameter has a replacedStr holding a coordinate, and the table
        // has a row at that index with a non-empty content array.
        String replacedStr = param == null ? null : param.getString("replacedStr");
        if (replacedStr == null) {
            return null;
        }
        Matcher coordMatch = COORD_PATTERN.matcher(replacedStr);
        if (!coordMatch.find()) {
            return null;
        }
        // Group 1 is the column and group 2 the row, so "(2,1)" addresses column 2 of content row
        // 1. The digits-only pattern means negative indexes cannot be parsed.
        int targetColIndex = Integer.parseInt(coordMatch.group(1));
        int targetRowIndex = Integer.parseInt(coordMatch.group(2));
        JSONArray content = result == null ? null : result.getJSONArray("content");
        // The row index selects straight from the table's content array, so it is a raw array
        // position and is not adjusted for hidden or merged rows.
        Object rowObj = (content != null && targetRowIndex >= 0 && targetRowIndex < content.size())
                ? content.get(targetRowIndex) : null;
        JSONArray rowContent = rowObj instanceof JSONObject
                ? ((JSONObject) rowObj).getJSONArray("content") : null;
        if (rowContent == null || rowContent.isEmpty()) {
            return null;
        }
        // exact match on attrs.col
        for (Object cObj : rowContent) {
            if (!(cObj instanceof JSONObject)) {
                continue;
            }
            JSONObject cell = (JSONObject) cObj;
            // First of three passes, each in priority order: a cell whose attrs.col equals the
            // column wins over any visionCol match, and both win over span coverage, even when an
            // earlier cell in the row would also cover the column.
            if (ReportJsonUtils.equalsStrict(ReportJsonUtils.attrsOf(cell).get("col"),
                    targetColIndex)) {
                return cell;
            }
        }
        // exact match on visionCol
        for (Object cObj : rowContent) {
            if (!(cObj instanceof JSONObject)) {
                continue;
            }
            JSONObject cell = (JSONObject) cObj;
            // Second pass compares the raw visionCol value, for rows where attrs.col is absent or
            // differs from the displayed position.
            if (ReportJsonUtils.equalsStrict(FormulaParamSupport.visionColRaw(cell),
                    targetColIndex)) {
                return cell;
            }
        }
        // column range covered by colspan
        for (Object cObj : rowContent) {
            if (!(cObj instanceof JSONObject)) {
                continue;
            }
            JSONObject cell = (JSONObject) cObj;
            // visionCol is preferred here and attrs.col is the fallback, which is the reverse of
            // the first two passes. Cells whose chosen value is not a Number are skipped.
            Object cellColObj = FormulaParamSupport.visionColRaw(cell);
            if (cellColObj == null) {
                cellColObj = ReportJsonUtils.attrsOf(cell).get("col");
            }
            if (!(cellColObj instanceof Number)) {
                continue;
            }
            int cellCol = ((Number) cellColObj).intValue();
            int cellColspan = FormulaParamSupport.spanAttr(ReportJsonUtils.attrsOf(cell), "colspan");
            // Half-open range check: a cell at column 1 with colspan 2 covers columns 1 and 2, so
            // a target of 2 matches it but a target of 3 does not.
            if (cellCol <= targetColIndex && targetColIndex < cellCol + cellColspan) {
                return cell;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // computeVisualColumnMap
    // ---------------------------------------------------------------------
    public static List<List<Integer>> computeVisualColumnMap(JSONArray rows) {
        // Returns one list per input row; entry j of row i is the visual column where the j-th
        // content item of that row starts. An empty or null input gives an empty list.
        List<List<Integer>> visualMap = new ArrayList<>();
        if (rows == null || rows.isEmpty()) {
            return visualMap;
        }
        // The grid width is the largest per-row sum of colspan values. Non-object cells are passed
        // null attrs so they still add whatever span value spanAttr reports.
        int maxCols = 0;
        for (Object rObj : rows) {
            if (!(rObj instanceof JSONObject)) {
                continue;
            }
            JSONArray rowContent = ((JSONObject) rObj).getJSONArray("content");
            if (rowContent == null || rowContent.isEmpty()) {
                continue;
            }
            int sum = 0;
            for (Object cObj : rowContent) {
                sum += FormulaParamSupport.spanAttr(cObj instanceof JSONObject
                        ? ReportJsonUtils.attrsOf((JSONObject) cObj) : null, "colspan");
            }
            maxCols = Math.max(maxCols, sum);
        }

        // Occupancy grid shared across rows, so a rowspan placed in an earlier row reserves
        // columns in the rows below before those rows are laid out.
        boolean[][] occupied = new boolean[rows.size()][maxCols];
        for (int i = 0; i < rows.size(); i++) {
            // Every row gets a list, even non-object or empty rows, so list indexes stay aligned
            // with row indexes; those rows are skipped below and keep empty lists.
            visualMap.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < rows.size(); i++) {
            Object rObj = rows.get(i);
            if (!(rObj instanceof JSONObject)) {
                continue;
            }
            JSONArray rowContent = ((JSONObject) rObj).getJSONArray("content");
            if (rowContent == null || rowContent.isEmpty()) {
                continue;
            }
            for (int j = 0; j < rowContent.size(); j++) {
                Object cObj = rowContent.get(j);
                // The search starts at the cell's own index and moves right past occupied slots.
                // Example: row 0 has A (rowspan 2, colspan 1) and B; row 1 has C. A takes column 0
                // and also reserves row 1 column 0, B takes column 1, and C skips the reserved
                // slot to column 1, giving [[0,1],[1]].
                int visualCol = j;
                while (visualCol < maxCols && occupied[i][visualCol]) {
                    visualCol++;
                }
                // When every slot up to maxCols is taken, the recorded value equals maxCols, one
                // past the grid, and no slot is marked for it.
                visualMap.get(i).add(visualCol);
                if (!(cObj instanceof JSONObject)) {
                    // A non-object item still occupies one slot so later cells in the row are
                    // pushed right past it.
                    if (visualCol < maxCols) {
                        occupied[i][visualCol] = true;
                    }
                    continue;
                }
                JSONObject cell = (JSONObject) cObj;
                int rowspan = FormulaParamSupport.spanAttr(ReportJsonUtils.attrsOf(cell), "rowspan");
                int colspan = FormulaParamSupport.spanAttr(ReportJsonUtils.attrsOf(cell), "colspan");
                // Marks the whole rowspan × colspan block starting at the cell's slot, including
                // its own row, so the next cell in the same row skips the columns this cell spans.
                // Rows past the table end and columns past maxCols are clipped.
                for (int r = 0; r < rowspan && i + r < rows.size(); r++) {
                    for (int c = 0; c < colspan; c++) {
                        if (visualCol + c < maxCols) {
                            occupied[i + r][visualCol + c] = true;
                        }
                    }
                }
            }
        }
        return visualMap;
    }

    /**
     * Returns null rather than throwing when the row or the column position is outside the map, so
     * callers must handle a missing column.
     */
    static Integer visualColAt(List<List<Integer>> visualColMap, int row, int col) {
        if (row >= 0 && row < visualColMap.size()) {
            List<Integer> rowMap = visualColMap.get(row);
            if (col >= 0 && col < rowMap.size()) {
                return rowMap.get(col);
            }
            return null;
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // getAllDatabindListCellNode
    // ---------------------------------------------------------------------
    public static JSONArray getAllDatabindListCellNode(JSONObject cellNode) {
        // Looks only two levels down, at the children of the cell's direct children, so databind
        // nodes nested any deeper are not collected.
        JSONArray databindList = new JSONArray();
        if (cellNode == null) {
            return databindList;
        }
        JSONArray content = cellNode.getJSONArray("content");
        if (content == null || content.isEmpty()) {
            return databindList;
        }
        // Duplicates are dropped by stable id, keeping the first occurrence in document order;
        // nodes with no originId or id are skipped entirely.
        Set<String> seen = new HashSet<>();
        for (Object pObj : content) {
            if (!(pObj instanceof JSONObject)) {
                continue;
            }
            JSONArray pContent = ((JSONObject) pObj).getJSONArray("content");
            if (pContent == null || pContent.isEmpty()) {
                continue;
            }
            for (Object sObj : pContent) {
                if (!(sObj instanceof JSONObject)) {
                    continue;
                }
                JSONObject subNode = (JSONObject) sObj;
                JSONObject subBind = ReportJsonUtils.attrsOf(subNode).getJSONObject("bindData");
                // A node counts only when its type is exactly "databind", it has attrs.bindData,
                // and bindData.isBindData is truthy in the JavaScript sense.
                if ("databind".equals(subNode.getString("type"))
                        && subBind != null
                        && FormulaParamSupport.jsTruthy(subBind.get("isBindData"))) {
                    String stableId = getStableId(subNode);
                    if (stableId != null && !seen.contains(stableId)) {
                        seen.add(stableId);
                        databindList.add(subNode);
                    }
                }
            }
        }
        return databindList;
    }

    /** originId if present, otherwise id, as a string (null when neither present) */
    private static String getStableId(JSONObject node) {
        // Reads attrs directly rather than through attrsOf, so a node without attrs yields null
        // and is excluded from the databind list.
        JSONObject attrs = node.getJSONObject("attrs");
        if (attrs == null) {
            return null;
        }
        // originId takes precedence over id, so a copied node sharing its originId with the source
        // is treated as the same binding. A numeric id becomes its decimal string, for example 12
        // becomes "12".
        Object originId = attrs.get("originId");
        if (originId != null) {
            return String.valueOf(originId);
        }
        Object id = attrs.get("id");
        return id == null ? null : String.valueOf(id);
    }

    // ---------------------------------------------------------------------
    // handleCellParam
    // ---------------------------------------------------------------------
    static Object handleCellParam(JSONObject result, JSONObject param, JSONObject doc,
            Object dataset, JSONObject rowItem, int dynamicIndex, int cellDynamicIndex,
            int colIndex, FormulaUtils.DynamicHeaderState dynamicHeaderState,
            JSONObject currentCell) {
        // param must not be null. getRelatedNode never returns null, so related can be read
        // directly.
        String relatedId = param.getString("relatedId");
        JSONObject related = getRelatedNode(doc, relatedId);
        JSONObject fromNode = related.getJSONObject("fromNode");
        JSONObject parentNode = related.getJSONObject("parentNode");
        boolean usedCoordFallback = false;
        if (fromNode == null) {
            // The coordinate fallback runs only when no node carries the relatedId.
            fromNode = getCellByCoordFallback(result, param);
            if (fromNode != null) {
                usedCoordFallback = true;
                // parent row is taken from the row index in the coordinate
                Matcher coordMatch = COORD_PATTERN.matcher(
                        param.getString("replacedStr") == null
                                ? "" : param.getString("replacedStr"));
                // The fallback only returns a cell after this same pattern matched the same
                // string, so this match is expected to succeed; the row parsed here becomes the
                // parent row.
                if (!coordMatch.find()) {
                    throw new IllegalStateException(
                            "Cannot read properties of null (reading '2')");
                }
                // The parent row is looked up with the same bounds checks as the fallback, so it
                // is the row object that held the found cell.
                int targetRowIndex = Integer.parseInt(coordMatch.group(2));
                JSONArray rc = result == null ? null : result.getJSONArray("content");
                Object rowObj = (rc != null && targetRowIndex >= 0 && targetRowIndex < rc.size())
                        ? rc.get(targetRowIndex) : null;
                parentNode = rowObj instanceof JSONObject ? (JSONObject) rowObj : null;
            }
        }
        if (fromNode == null) {
            return null;
        }

        // A cell found by coordinate skips every binding and dynamic-row rule; the result is its
        // first child's text, passed through numeric conversion.
        if (usedCoordFallback) {
            String text = FormulaParamSupport.getTextFromNode(
                    FormulaParamSupport.firstObj(fromNode.getJSONArray("content")));
            return FormulaParamSupport.convertToNumberIfPossible(text);
        }

        // Target and current bindings come from the rows: the target's parent row, and the
        // caller's rowItem for the cell holding the formula.
        JSONObject targetBindData = FormulaParamSupport.attrBind(parentNode);
        JSONObject currentCellBindData = FormulaParamSupport.attrBind(rowItem);
        boolean isCurrentInDynamic = FormulaParamSupport.isInDynamicRow(currentCellBindData);
        boolean isTargetInDynamic = FormulaParamSupport.isInDynamicRow(targetBindData);
        JSONArray databindList = getAllDatabindListCellNode(fromNode);
        boolean hasDatabind = !databindList.isEmpty();
        // The value field comes from the first databind node's bindData.dataset. It stays null
        // when the referenced cell has no databind node.
        String dataField = hasDatabind
                ? FormulaParamSupport.attrBind(databindList.getJSONObject(0)).getString("dataset")
                : null;
        JSONObject targetTbd = FormulaParamSupport.tbdOf(targetBindData);
        String currentDatasetKey = (targetTbd != null && FormulaParamSupport.jsTruthy(targetTbd.get("dataset")))
                ? targetTbd.getString("dataset") : null;
        // A missing or falsy tableType counts as "rowTable", so only an explicit "colTable"
        // switches to column-table handling below.
        String tableType = (targetTbd != null && FormulaParamSupport.jsTruthy(targetTbd.get("tableType")))
                ? targetTbd.getString("tableType") : "rowTable";
        JSONArray datasetData = FormulaParamSupport.datasetArray(dataset, currentDatasetKey, tableType);
        // Column tables are indexed by the cell's dynamic index and all other tables by the row's
        // dynamic index; datasetIndex picks the record from datasetData in the same-dynamic
        // branch.
        int datasetIndex = "colTable".equals(tableType) ? cellDynamicIndex : dynamicIndex;

        // In column tables, dynamic status is taken from each cell's bindData.dynamicCell instead
        // of the row. Only Boolean.TRUE counts, so a string "true" leaves the cell non-dynamic.
        if ("colTable".equals(tableType)) {
            JSONObject curBind = FormulaParamSupport.attrBind(currentCell);
            isCurrentInDynamic = curBind != null && Boolean.TRUE.equals(curBind.get("dynamicCell"));
            JSONObject fromBind = FormulaParamSupport.attrBind(fromNode);
            isTargetInDynamic = fromBind != null && Boolean.TRUE.equals(fromBind.get("dynamicCell"));
        }

        // A target outside any dynamic area resolves to its literal first-child text as one value,
        // whatever the current cell's position.
        if (!isTargetInDynamic) {
            String text = FormulaParamSupport.getTextFromNode(
                    FormulaParamSupport.firstObj(fromNode.getJSONArray("content")));
            return FormulaParamSupport.convertToNumberIfPossible(text);
        }

        // Both cells are dynamic, so the value comes from the dataset record at datasetIndex. The
        // header cell is chosen by using the target's visionCol as an array position in the first
        // header row.
        if (isCurrentInDynamic && isTargetInDynamic) {
            // Same dynamic row / column
            JSONArray headerRow = WordEditorSupport.getTableHeaderRows(
                    result.getJSONArray("content"));
            JSONObject headCell = null;
            Integer fromVc = FormulaParamSupport.visionColOf(fromNode);
            if (headerRow != null && !headerRow.isEmpty()
                    && headerRow.get(0) instanceof JSONObject) {
                JSONArray hContent = ((JSONObject) headerRow.get(0)).getJSONArray("content");
                if (hContent != null && fromVc != null && fromVc >= 0 && fromVc < hContent.size()
                        && hContent.get(fromVc) instanceof JSONObject) {
                    headCell = (JSONObject) hContent.get(fromVc);
                }
            }
            JSONObject headCellBindData = FormulaParamSupport.attrBind(headCell);
            // The list path runs only when the header cell and its table binding both have a
            // truthy isBindData; otherwise the plain record value is used instead.
            if (headCellBindData != null
                    && FormulaParamSupport.jsTruthy(headCellBindData.get("isBindData"))
                    && FormulaParamSupport.tbdOf(headCellBindData) != null
                    && FormulaParamSupport.jsTruthy(FormulaParamSupport.tbdOf(headCellBindData).get("isBindData"))) {
                String field = headCellBindData.getString("dataset");
                Object rec = FormulaParamSupport.listGet(datasetData, datasetIndex);
                Object fieldVal = rec instanceof JSONObject
                        ? ((JSONObject) rec).get(field) : null;
                // A falsy field value becomes an empty array, so the result is then an empty list
                // rather than an error.
                Object dsData = FormulaParamSupport.jsTruthy(fieldVal)
                        ? fieldVal : new JSONArray();
                dsData = FormulaParamSupport.drillMultiHeader(dsData, headerRow, headCell);
                // visible column filtering
                Set<Long> visibleColDataIndexSet = new HashSet<>();
                // One-element array so collectVisibleCol can report through its parameter whether
                // any column data index was found.
                boolean[] hasColDataIndexMark = {false};
                JSONArray tableContent = result.getJSONArray("content");
                if (tableContent != null) {
                    // Only visible body rows count: rows with a truthy ruleHidden, header-area
                    // rows and rows outside a dynamic area are skipped.
                    for (Object rObj : tableContent) {
                        if (!(rObj instanceof JSONObject)) {
                            continue;
                        }
                        JSONObject r = (JSONObject) rObj;
                        if (FormulaParamSupport.jsTruthy(ReportJsonUtils.attrsOf(r).get("ruleHidden"))) {
                            continue;
                        }
                        JSONObject rb = FormulaParamSupport.attrBind(r);
                        if ((rb != null && "header".equals(rb.getString("bindArea")))
                                || !FormulaParamSupport.isInDynamicRow(rb)) {
                            continue;
                        }
                        FormulaParamSupport.collectVisibleCol(r, visibleColDataIndexSet, hasColDataIndexMark);
                    }
                }
                // When no body row supplied column indexes, the current row is tried as a last
                // source.
                if (!hasColDataIndexMark[0]) {
                    FormulaParamSupport.collectVisibleCol(rowItem, visibleColDataIndexSet, hasColDataIndexMark);
                }
                // After drilling through multi-level headers the data must be a JSONArray;
                // anything else raises IllegalStateException.
                if (!(dsData instanceof JSONArray)) {
                    throw new IllegalStateException("dsData.map is not a function");
                }
                JSONArray dsArr = (JSONArray) dsData;
                JSONArray resultArray = new JSONArray();
                for (int idx = 0; idx < dsArr.size(); idx++) {
                    // With no index mark every entry is kept; otherwise only entries whose
                    // position is in the visible set. Example: visible set {0, 2} over three
                    // entries keeps entries 0 and 2.
                    if (!hasColDataIndexMark[0] || visibleColDataIndexSet.contains((long) idx)) {
                        Object rowDataItem = dsArr.get(idx);
                        Object v = rowDataItem instanceof JSONObject
                                ? ((JSONObject) rowDataItem).get(dataField) : null;
                        // Missing or falsy field values become "" before conversion, so each kept
                        // entry still adds one element to the result.
                        resultArray.add(FormulaParamSupport.convertToNumberIfPossible(
                                FormulaParamSupport.jsTruthy(v) ? v : ""));
                    }
                }
                // The shared counter only advances when this header field is the last dynamic
                // header field. The same check closes the cross-column branch.
                if (ReportJsonUtils.equalsStrict(field,
                        FormulaParamSupport.lastDynamicHeaderField(dynamicHeaderState))) {
                    dynamicHeaderState.time++;
                }
                return resultArray;
            } else {
                // Without a bound header the record at datasetIndex is used; a missing record
                // becomes an empty object, so the lookup yields nested values or a converted null
                // rather than failing.
                Object rowDataObj = FormulaParamSupport.listGet(datasetData, datasetIndex);
                JSONObject rowData = rowDataObj instanceof JSONObject
                        ? (JSONObject) rowDataObj : new JSONObject(true);
                JSONArray nestedValues = FormulaParamSupport.collectNestedFieldValues(rowData, dataField);
                if (nestedValues != null) {
                    return nestedValues;
                } else {
                    return FormulaParamSupport.convertToNumberIfPossible(rowData.get(dataField));
                }
            }
        } else if ("colTable".equals(tableType)) {
            // Target is dynamic in a column table but the current cell is not, so the result
            // collects every visible dynamic cell of the current row.
            JSONArray resultArray = new JSONArray();
            JSONArray rowContent = rowItem == null ? null : rowItem.getJSONArray("content");
            if (rowContent != null) {
                for (Object cObj : rowContent) {
                    if (!(cObj instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject cell = (JSONObject) cObj;
                    if (FormulaParamSupport.jsTruthy(ReportJsonUtils.attrsOf(cell).get("ruleHidden"))) {
                        continue;
                    }
                    JSONObject cb = FormulaParamSupport.attrBind(cell);
                    if (cb == null || !Boolean.TRUE.equals(cb.get("dynamicCell"))) {
                        continue;
                    }
                    // text of the first child, falling back to its data attribute
                    Object val = FormulaParamSupport.getTextFromNode(
                            FormulaParamSupport.firstObj(cell.getJSONArray("content")));
                    Object c0 = FormulaParamSupport.firstObj(cell.getJSONArray("content"));
                    // An empty or null text falls back to the first child's attrs.data value when
                    // one is present.
                    if ((val == null || "".equals(val)) && c0 instanceof JSONObject) {
                        Object dataAttr = ReportJsonUtils.attrsOf((JSONObject) c0).get("data");
                        if (dataAttr != null) {
                            val = dataAttr;
                        }
                    }
                    // Each value is repeated once per spanned column. Example: cells holding 5
                    // with colspan 2 and 7 with colspan 1 give [5, 5, 7].
                    int hSpan = FormulaParamSupport.spanAttr(ReportJsonUtils.attrsOf(cell), "colspan");
                    Object num = FormulaParamSupport.convertToNumberIfPossible(val);
                    for (int s = 0; s < hSpan; s++) {
                        resultArray.add(num);
                    }
                }
            }
            return resultArray;
        } else if (dynamicHeaderState.isHave) {
            // Cross-column range
            JSONArray headerRow = WordEditorSupport.getTableHeaderRows(
                    result.getJSONArray("content"));
            // Reached for dynamic targets in row tables when the current cell is not dynamic and
            // the state reports a dynamic header. dynamicHeaderState must then be non-null, since
            // isHave is read from it. The column to gather is first taken from the current cell's
            // visionCol.
            Integer locateCol = FormulaParamSupport.visionColOf(currentCell);
            Object curColDataIndex = currentCell == null
                    ? null : ReportJsonUtils.attrsOf(currentCell).get("_colDataIndex");
            // When the current cell has no visionCol but has a numeric _colDataIndex, the first
            // dynamic row holding a cell with the same _colDataIndex and a visionCol supplies the
            // column.
            if (locateCol == null && curColDataIndex instanceof Number) {
                JSONArray tableContent = result.getJSONArray("content");
                if (tableContent != null) {
                    for (Object rObj : tableContent) {
                        if (!(rObj instanceof JSONObject)) {
                            continue;
                        }
                        JSONObject r = (JSONObject) rObj;
                        if (!FormulaParamSupport.isInDynamicRow(FormulaParamSupport.attrBind(r))) {
                            continue;
                        }
                        // first cell in the row with the same _colDataIndex
                        JSONObject matched = null;
                        JSONArray rContent = r.getJSONArray("content");
                        if (rContent != null) {
                            for (Object cObj : rContent) {
                                if (!(cObj instanceof JSONObject)) {
                                    continue;
                                }
                                JSONObject cc = (JSONObject) cObj;
                                // Only the first cell in each row with an equal _colDataIndex is
                                // examined; if it lacks a visionCol, the search continues with the
                                // next dynamic row.
                                if (ReportJsonUtils.equalsStrict(
                                        ReportJsonUtils.attrsOf(cc).get("_colDataIndex"),
                                        curColDataIndex)) {
                                    matched = cc;
                                    break;
                                }
                            }
                        }
                        Integer matchedCol = matched == null
                                ? null : FormulaParamSupport.visionColOf(matched);
                        if (matchedCol != null) {
                            locateCol = matchedCol;
                            break;
                        }
                    }
                }
            }
            // Last resort is the referenced cell's own visual column.
            if (locateCol == null) {
                locateCol = FormulaParamSupport.visionColOf(fromNode);
            }
            JSONObject headCell = null;
            JSONArray hContent = (headerRow != null && !headerRow.isEmpty()
                    && headerRow.get(0) instanceof JSONObject)
                    ? ((JSONObject) headerRow.get(0)).getJSONArray("content") : null;
            if (hContent != null && locateCol != null) {
                for (Object cObj : hContent) {
                    if (!(cObj instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject c = (JSONObject) cObj;
                    Integer cCol = FormulaParamSupport.visionColOf(c);
                    int cSpan = FormulaParamSupport.spanAttr(ReportJsonUtils.attrsOf(c), "colspan");
                    // The header cell is the first one whose visionCol-plus-colspan range covers
                    // the column, the same half-open rule as the coordinate fallback.
                    if (cCol != null && locateCol >= cCol && locateCol < cCol + cSpan) {
                        headCell = c;
                        break;
                    }
                }
                // If no header cell declares a covering range, the column is used as a plain array
                // position in the header row.
                if (headCell == null && locateCol >= 0 && locateCol < hContent.size()
                        && hContent.get(locateCol) instanceof JSONObject) {
                    headCell = (JSONObject) hContent.get(locateCol);
                }
            }
            JSONObject headCellBindData = FormulaParamSupport.attrBind(headCell);
            // If the header is not bound on both levels, no value is returned here and control
            // continues to the cross-row branch below.
            if (headCellBindData != null
                    && FormulaParamSupport.jsTruthy(headCellBindData.get("isBindData"))
                    && FormulaParamSupport.tbdOf(headCellBindData) != null
                    && FormulaParamSupport.jsTruthy(FormulaParamSupport.tbdOf(headCellBindData).get("isBindData"))) {
                String field = headCellBindData.getString("dataset");
                JSONArray resultArray = new JSONArray();
                JSONArray tableContent = result.getJSONArray("content");
                if (tableContent != null) {
                    for (Object rObj : tableContent) {
                        if (!(rObj instanceof JSONObject)) {
                            continue;
                        }
                        JSONObject row = (JSONObject) rObj;
                        if (FormulaParamSupport.jsTruthy(ReportJsonUtils.attrsOf(row).get("ruleHidden"))) {
                            continue;
                        }
                        JSONObject rowBindData = FormulaParamSupport.attrBind(row);
                        if ((rowBindData != null && "header".equals(rowBindData.getString("bindArea")))
                                || !FormulaParamSupport.isInDynamicRow(rowBindData)) {
                            continue;
                        }
                        // Each visible dynamic body row contributes the cell at the column, or
                        // failing that a cell whose span covers it.
                        JSONObject targetCell = FormulaParamSupport.findCellAtVisualCol(
                                row.getJSONArray("content"), locateCol, true);
                        if (targetCell == null) {
                            targetCell = FormulaParamSupport.findCellCoveringVisualCol(
                                    row.getJSONArray("content"), locateCol);
                        }
                        if (targetCell != null) {
                            // Defaults to "" so a cell whose first child is not an object still
                            // yields one value per row.
                            Object dsData3 = "";
                            Object tc0 = FormulaParamSupport.firstObj(targetCell.getJSONArray("content"));
                            if (tc0 instanceof JSONObject) {
                                String t = FormulaParamSupport.getTextFromNode(tc0);
                                dsData3 = FormulaParamSupport.jsTruthy(t) ? t : "";
                                if (!FormulaParamSupport.jsTruthy(dsData3)) {
                                    Object dataAttr = ReportJsonUtils.attrsOf((JSONObject) tc0).get("data");
                                    if (dataAttr != null) {
                                        dsData3 = dataAttr;
                                    }
                                }
                            }
                            // Drilled text that becomes a list adds one element per item, taken
                            // from that item's dataField value; any other value is added once per
                            // spanned row.
                            dsData3 = FormulaParamSupport.drillMultiHeader(dsData3, headerRow, headCell);
                            if (dsData3 instanceof JSONArray) {
                                for (Object item : (JSONArray) dsData3) {
                                    Object v = item instanceof JSONObject
                                            ? ((JSONObject) item).get(dataField) : null;
                                    resultArray.add(FormulaParamSupport.convertToNumberIfPossible(
                                            FormulaParamSupport.jsTruthy(v) ? v : ""));
                                }
                            } else {
                                // Repeating by rowspan keeps one entry per covered row. Example: a
                                // merged cell "4" over three rows adds the converted value three
                                // times.
                                Object val = FormulaParamSupport.convertToNumberIfPossible(dsData3);
                                int vSpan = FormulaParamSupport.spanAttr(
                                        ReportJsonUtils.attrsOf(targetCell), "rowspan");
                                for (int s = 0; s < vSpan; s++) {
                                    resultArray.add(val);
                                }
                            }
                        }
                    }
                }
                if (ReportJsonUtils.equalsStrict(field,
                        FormulaParamSupport.lastDynamicHeaderField(dynamicHeaderState))) {
                    dynamicHeaderState.time++;
                }
                return resultArray;
            }
            // else fall through to the generic prefix branch
        }

        // Cross-row range (prefix column dependency)
        {
            // Collects the referenced column down all visible dynamic body rows. It is reached for
            // row-table targets when the cross-column branch does not apply or its header is
            // unbound.
            JSONArray resultArray = new JSONArray();
            // attrs.col is preferred over visionCol here, the same priority as the first pass of
            // the coordinate fallback.
            Object targetColIndex = ReportJsonUtils.attrsOf(fromNode).get("col");
            if (targetColIndex == null) {
                targetColIndex = FormulaParamSupport.visionColRaw(fromNode);
            }
            JSONArray tableContent = result.getJSONArray("content");
            if (tableContent != null) {
                for (Object rObj : tableContent) {
                    if (!(rObj instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject row = (JSONObject) rObj;
                    if (FormulaParamSupport.jsTruthy(ReportJsonUtils.attrsOf(row).get("ruleHidden"))) {
                        continue;
                    }
                    JSONObject rowBindData = FormulaParamSupport.attrBind(row);
                    if ((rowBindData != null && "header".equals(rowBindData.getString("bindArea")))
                            || !FormulaParamSupport.isInDynamicRow(rowBindData)) {
                        continue;
                    }
                    // A non-numeric column is passed as Integer.MIN_VALUE rather than null. Only
                    // an exact-position cell is used here, with no covering-span fallback.
                    JSONObject targetCell = FormulaParamSupport.findCellAtVisualCol(
                            row.getJSONArray("content"),
                            targetColIndex instanceof Number
                                    ? ((Number) targetColIndex).intValue() : Integer.MIN_VALUE,
                            false);
                    if (targetCell != null) {
                        String text = FormulaParamSupport.getTextFromNode(
                                FormulaParamSupport.firstObj(targetCell.getJSONArray("content")));
                        Object num = FormulaParamSupport.convertToNumberIfPossible(text);
                        // Each value is repeated per spanned row, so a cell with rowspan 2 adds
                        // its converted text twice.
                        int vSpan = FormulaParamSupport.spanAttr(
                                ReportJsonUtils.attrsOf(targetCell), "rowspan");
                        for (int s = 0; s < vSpan; s++) {
                            resultArray.add(num);
                        }
                    }
                }
            }
            return resultArray;
        }
    }

    // ---------------------------------------------------------------------
    // handleCellParamForText
    // ---------------------------------------------------------------------
    static Object handleCellParamForText(JSONObject result, JSONObject param,
            JSONObject doc, Object dataset) {
        // Same lookup as the formula path but without the coordinate fallback, so an unknown
        // relatedId always gives null.
        String relatedId = param.getString("relatedId");
        JSONObject related = getRelatedNode(doc, relatedId);
        JSONObject fromNode = related.getJSONObject("fromNode");
        JSONObject parentNode = related.getJSONObject("parentNode");
        if (fromNode == null) {
            return null;
        }
        // Only the target's parent row decides dynamic status here, with no column-table override
        // and no current-cell check.
        JSONObject targetBindData = FormulaParamSupport.attrBind(parentNode);
        boolean isTargetInDynamic = FormulaParamSupport.isInDynamicRow(targetBindData);
        JSONArray databindList = getAllDatabindListCellNode(fromNode);
        boolean hasDatabind = !databindList.isEmpty();
        String dataField = hasDatabind
                ? FormulaParamSupport.attrBind(databindList.getJSONObject(0)).getString("dataset")
                : null;
        JSONObject targetTbd = FormulaParamSupport.tbdOf(targetBindData);
        String currentDatasetKey = (targetTbd != null && FormulaParamSupport.jsTruthy(targetTbd.get("dataset")))
                ? targetTbd.getString("dataset") : null;
        String tableType = (targetTbd != null && FormulaParamSupport.jsTruthy(targetTbd.get("tableType")))
                ? targetTbd.getString("tableType") : "rowTable";
        JSONArray datasetData = FormulaParamSupport.datasetArray(dataset, currentDatasetKey, tableType);
        // A static target yields its first child's text, converted, as one value.
        if (!isTargetInDynamic) {
            String text = FormulaParamSupport.getTextFromNode(
                    FormulaParamSupport.firstObj(fromNode.getJSONArray("content")));
            return FormulaParamSupport.convertToNumberIfPossible(text);
        }
        // A dynamic target yields one element per dataset record, the record's dataField value
        // passed through numeric conversion. Unlike handleCellParam, falsy values are not replaced
        // by "" first.
        JSONArray out = new JSONArray();
        for (Object row : datasetData) {
            Object v = row instanceof JSONObject ? ((JSONObject) row).get(dataField) : null;
            out.add(FormulaParamSupport.convertToNumberIfPossible(v));
        }
        return out;
    }
}
