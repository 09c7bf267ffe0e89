/*
 * Fills table cells of a JSON document tree from report data, where each node has a type, attrs
 * and content. It also expands template cells into repeated column cells. dealRowCellData walks a
 * row's content and, for each cell, fills it in place, removes it, or swaps it for a list of cells
 * built by dealDynamicCell; that swap also takes in any adjacent cells bound to the same dynamic
 * dataset. dealColTableCell appends filled cells to an array the caller supplies. checkIsDeleta
 * decides whether a bound field is missing, and dealRowCellData and dealDynamicCell use it to skip
 * cells. Text substitution itself goes through TableCellDataReplacer.replaceCellData, and
 * generated cells carry the attrs flags isRepeatClone, _colDataIndex and _colDataLeafIndex.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格行 / 列 / 动态列 / 重复组等单元格级数据替换。
 */
final class TableCellReplacer {

    /**
     * Used only by evaluateMergeRule, to log a failed formula before it returns null.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TableCellReplacer.class);

    /**
     * Private and empty, so the class is used only through its static helpers.
     */
    private TableCellReplacer() {
    }
    /**
     * 处理列循环填充
     *
     * @param cell        原始列单元格模板
     * @param data        数据源
     * @param cols        结果单元格数组
     * @param dynamicCellNum     动态单元格数量
     */
    static void dealColTableCell(JSONObject cell, Object data, JSONArray cols, Integer dynamicCellNum) {
        // Delegates with no row index, not a dynamic row and no rule data; a null or 0
        // dynamicCellNum makes the cell be filled once from the whole data object.
        dealColTableCell(cell, data, cols, dynamicCellNum, null, false, null);
    }

    /**
     * 处理列循环填充
     *
     * @param cell        原始列单元格模板
     * @param data        数据源
     * @param cols        结果单元格数组
     */
    static void dealColTableCell(JSONObject cell, Object data, JSONArray cols) {
        // A null dynamicCellNum forces the single-cell path, so any colData in the data is ignored
        // and at most one filled cell is appended to cols.
        dealColTableCell(cell, data, cols, null, null, false, null);
    }

    /**
     * 处理列表单元格的循环逻辑，根据colData数据生成多个单元格
     *
     * @param cell        原始列单元格模板
     * @param data        数据源
     * @param cols        结果单元格数组
     * @param dynamicCellNum     动态单元格数量
     * @param dynamicRowIndex 动态行索引
     * @param isDynamicRow 是否动态行
     * @param ruleData 规则数据
     */
    static void dealColTableCell(JSONObject cell, Object data, JSONArray cols, Integer dynamicCellNum, Integer dynamicRowIndex, boolean isDynamicRow, JSONObject ruleData) {
        // Non-object data is still passed to the replacer on the direct path, but its colData,
        // rowspanData and colspanData cannot be read, so they become null.
        final JSONObject dataObj = data instanceof JSONObject ? (JSONObject) data : null;
        final Object colDataRaw = dataObj == null ? null : dataObj.get("colData");
        // Any one of three conditions sends the cell down the direct path: no target count, a
        // count of 0, or colData that is absent or not an array. Only a non-zero count together
        // with an array colData goes on to build one cell per item.
        if (dynamicCellNum == null || dynamicCellNum == 0 || !(colDataRaw instanceof JSONArray)) {
            // 非列循环数据，直接替换
            final Object replaced = TableCellDataReplacer.replaceCellData(
                    cell, data,
                    dataObj == null ? null : dataObj.get("rowspanData"),
                    dataObj == null ? null : dataObj.get("colspanData"),
                    null, null, ruleData, isDynamicRow);
            // The replacer's result is appended only when it is a JSON object; any other result
            // adds nothing to cols.
            if (replaced instanceof JSONObject) {
                cols.add(replaced);
            }
            return;
        }

        // Working on a deep copy lets the padding and cutting below change the list length without
        // touching the caller's colData.
        JSONArray list = ReportJsonUtils.deepClone((JSONArray) colDataRaw);
        if (list == null || list.isEmpty()) {
            // 处理空列表
            final JSONObject emptyCell = ReportJsonUtils.deepClone(cell);
            // An empty colData array still yields one cell, filled from an empty string so its
            // bound placeholders receive no values.
            final Object replaced = TableCellDataReplacer.replaceCellData(emptyCell, "");
            if (replaced instanceof JSONObject) {
                cols.add(replaced);
            }
            return;
        }

        // 检查并调整数组长度
        if (dynamicCellNum > 1) {
            // Fixes the list length to exactly dynamicCellNum so the generated cells line up with
            // the header columns. For example, with dynamicCellNum 3, five items are cut to the
            // first three, and a single item gains two empty objects. A count of 1 skips this
            // step, so every item is then used.
            if (list.size() >= dynamicCellNum) {
                // 列表数据超出表头数量时，截取前 dynamicCellNum 项
                ReportJsonUtils.splice(list, dynamicCellNum, list.size() - dynamicCellNum);
            } else {
                // 列表数据不足时，用空对象补齐
                for (int z = list.size(); z < dynamicCellNum; z++) {
                    // An insertion-ordered blank object; a padding column filled from it gets no
                    // values.
                    list.add(new JSONObject(true));
                }
            }
        }

        // The cell's own bound dataset name is the key looked up in each colData item to detect
        // nested groups; without it every item takes the flat path.
        final JSONObject bind = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
        final String cellContainer = bind == null ? null : bind.getString("dataset");

        // Each pass produces either one cell, or one cell per leaf when the item holds a non-empty
        // array under the cell's dataset key.
        for (int index = 0; index < list.size(); index++) {
            final Object curDataRaw = list.get(index);
            final JSONObject curData = curDataRaw instanceof JSONObject ? (JSONObject) curDataRaw : null;
            final JSONObject newCell = ReportJsonUtils.deepClone(cell);

            // 处理嵌套数据结构
            if (cellContainer != null && !cellContainer.isEmpty()
                    && curData != null
                    && curData.get(cellContainer) instanceof JSONArray
                    && !((JSONArray) curData.get(cellContainer)).isEmpty()) {
                // Wrapping the group array under its own key gives extractLeafData a root object
                // and a key path of one element to flatten into leaves.
                final JSONObject wrap = new JSONObject(true);
                wrap.put(cellContainer, curData.get(cellContainer));
                final java.util.List<String> containerKeys = new java.util.ArrayList<>();
                containerKeys.add(cellContainer);
                final JSONArray leafData = NodeFieldLookup.extractLeafData(wrap, containerKeys);

                for (int leafIndex = 0; leafIndex < leafData.size(); leafIndex++) {
                    // Leaves that are not JSON objects are treated as empty objects, so they still
                    // produce a cell, filled with no leaf values.
                    final Object leafItemObj = leafData.get(leafIndex);
                    final JSONObject leafItem = leafItemObj instanceof JSONObject
                            ? (JSONObject) leafItemObj : new JSONObject(true);
                    final JSONObject leafCell = ReportJsonUtils.deepClone(cell);

                    // 合并行上下文数据
                    final JSONObject ndRowData = dataObj == null ? null : dataObj.getJSONObject("rowData");
                    // Row-level context is read from data.rowData under the same dataset key, so a
                    // leaf cell can also use values of its enclosing row.
                    final Object rowDataRaw = ndRowData == null ? null : ndRowData.get(cellContainer);
                    // judgeData starts with the leaf's fields, and group fields copied after them
                    // overwrite leaf fields of the same name. The nested array itself and both
                    // span keys are left out. For example, leaf {name:A} inside group {dept:X,
                    // items:[...]} with container key items yields {name:A, dept:X}.
                    final JSONObject judgeData = new JSONObject(true);
                    judgeData.putAll(leafItem);
                    for (String groupKey : curData.keySet()) {
                        if (!groupKey.equals(cellContainer)
                                && !"rowspanData".equals(groupKey)
                                && !"colspanData".equals(groupKey)) {
                            judgeData.put(groupKey, curData.get(groupKey));
                        }
                    }
                    if (rowDataRaw instanceof JSONObject) {
                        final JSONObject rowDataCtx = (JSONObject) rowDataRaw;
                        final JSONObject rowCtx = new JSONObject(true);
                        for (String rowKey : rowDataCtx.keySet()) {
                            if (!"rowspanData".equals(rowKey) && !"colspanData".equals(rowKey)) {
                                rowCtx.put(rowKey, rowDataCtx.get(rowKey));
                            }
                        }
                        // The row context goes under one reserved key instead of being merged
                        // flat, so its fields cannot clash with leaf or group fields; span keys
                        // are stripped from it first.
                        judgeData.put("__rowDataCtx", rowCtx);
                    }

                    // Leaf cells take their span data from the group item, the caller's row index
                    // as index and the leaf position as idx; no rule data is passed on this path.
                    final Object replaced = TableCellDataReplacer.replaceCellData(
                            leafCell, judgeData,
                            curData.get("rowspanData"), curData.get("colspanData"),
                            dynamicRowIndex, Integer.valueOf(leafIndex),
                            null, isDynamicRow);

                    if (replaced instanceof JSONObject) {
                        // Only the first leaf of the first item counts as the original cell; every
                        // other generated cell is flagged as a repeat clone, and each one records
                        // which colData item it came from.
                        ReportJsonUtils.attrsOf((JSONObject) replaced).put("isRepeatClone",
                                index != 0 || leafIndex != 0);
                        ReportJsonUtils.attrsOf((JSONObject) replaced).put("_colDataIndex", Integer.valueOf(index));
                        cols.add(replaced);
                    }
                }
            } else {
                // 处理非嵌套数据结构
                final Object replaced = TableCellDataReplacer.replaceCellData(
                        newCell, curDataRaw,
                        curData == null ? null : curData.get("rowspanData"),
                        curData == null ? null : curData.get("colspanData"),
                        dynamicRowIndex, dynamicRowIndex, ruleData, isDynamicRow);
                // In the flat case the whole item is the data and dynamicRowIndex serves as both
                // index and idx. The first item's cell keeps isRepeatClone false, so with three
                // items the flags are false, true, true.
                if (replaced instanceof JSONObject) {
                    ReportJsonUtils.attrsOf((JSONObject) replaced).put("isRepeatClone", index != 0);
                    ReportJsonUtils.attrsOf((JSONObject) replaced).put("_colDataIndex", Integer.valueOf(index));
                    cols.add(replaced);
                }
            }
        }
    }

    /**
     * 检查单元格数据删除
     *
     * @param cell         单元格
     * @param data         数据
     * @param checkCell    是否为检查单元格
     * @return boolean
     */
    static boolean checkIsDeleta(JSONObject cell, Object data, boolean checkCell) {
        // Returns true when a bound field the cell needs is missing from the data; a null cell, or
        // one with no matching bindings, gives false. Non-object data makes every lookup pass null
        // to isMissingFieldValue, which decides what counts as missing.
        boolean res = false;
        final JSONObject dataObj = data instanceof JSONObject ? (JSONObject) data : null;

        // 检查是否为动态单元格
        final JSONObject attrs = cell == null ? null : cell.getJSONObject("attrs");
        final JSONObject bindData = attrs == null ? null : attrs.getJSONObject("bindData");

        // A truthy dynamicCell binding is checked by the last path segment of its own value unless
        // checkCell is set. dealDynamicCell passes true, so the cells it clones are judged by
        // their inline paragraph bindings instead.
        if (bindData != null
                && ReportJsonUtils.isTruthy(bindData.get("dynamicCell")) && !checkCell) {
            final String field = ReportJsonUtils.lastPathSegment(String.valueOf(bindData.get("dynamicCell")));
            if (NodeFieldLookup.isMissingFieldValue(dataObj == null ? null : dataObj.get(field))) {
                res = true;
            }
        } else {
            // 遍历段落中的绑定数据
            final JSONArray cellContent = cell == null ? null : cell.getJSONArray("content");
            if (cellContent != null) {
                for (int p = 0; p < cellContent.size(); p++) {
                    final JSONObject parItem = cellContent.getJSONObject(p);
                    // Only paragraph children of the cell are scanned, and only one level into
                    // each paragraph's content, so bindings nested deeper are not checked.
                    if (parItem == null || !"paragraph".equals(parItem.getString("type"))) continue;
                    if (!(parItem.get("content") instanceof JSONArray)) continue;
                    final JSONArray parContent = parItem.getJSONArray("content");
                    for (int t = 0; t < parContent.size(); t++) {
                        final JSONObject item = parContent.getJSONObject(t);
                        if (item == null) continue;
                        final JSONObject itemBind = ReportJsonUtils.attrsOf(item).getJSONObject("bindData");
                        // An inline node counts only when its type is bindData and its bindData
                        // attrs have isBindData exactly true. Its dataset string is used as the
                        // key as it stands, without taking the last path segment, and one missing
                        // field is enough to make the result true.
                        if ("bindData".equals(item.getString("type"))
                                && itemBind != null
                                && Boolean.TRUE.equals(itemBind.getBoolean("isBindData"))) {
                            final String field = itemBind.getString("dataset");
                            if (NodeFieldLookup.isMissingFieldValue(dataObj == null ? null : dataObj.get(field))) {
                                res = true;
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * 处理行单元格循环填充和动态单元列
     *
     * @param row          原始行
     * @param rowDataRaw   rowData({rowData, colData, rowspanData, colspanData})
     * @param isDynamicRow 是否为动态行
     * @param tableCellPaste 粘贴的单元格信息
     * @param dynamicHeader    动态列表头
     * @param num          当前行数据索引
     * @param columnHiddenMap 隐藏列数据
     * @param tableDatas 表格数据（含 colData）
     */
    static void dealRowCellData(JSONObject row, Object rowDataRaw, boolean isDynamicRow, JSONObject tableCellPaste, JSONArray dynamicHeader, Integer num, JSONObject columnHiddenMap, JSONObject tableDatas) {
        // Each call gives the row a fresh id, which later becomes rowId in the tableCellPaste
        // entries written below.
        ReportJsonUtils.attrsOf(row).put("id", WordEditorSupport.getUUid());

        final JSONObject rowData = rowDataRaw instanceof JSONObject ? (JSONObject) rowDataRaw : null;
        // Without object row data, clones left from an earlier expansion are removed and the other
        // cells are filled from the raw value. The replacer's result is set even when it is not an
        // object.
        if (rowData == null) {
            final JSONArray rowContent = row.getJSONArray("content");
            if (rowContent == null) return;
            for (int i = 0; i < rowContent.size(); i++) {
                final JSONObject cell = rowContent.getJSONObject(i);
                if (cell == null) continue;
                // 移除重复克隆出的单元格，其余按原数据替换
                if (ReportJsonUtils.isTruthy(ReportJsonUtils.attrsOf(cell).get("isRepeatClone"))) {
                    // Removing shifts the next cell into position i, so i is stepped back to visit
                    // it on the next pass.
                    rowContent.remove(i);
                    i--;
                } else {
                    final Object replaced = TableCellDataReplacer.replaceCellData(
                            cell, rowDataRaw,
                            null, null,
                            null, null, null, null);
                    rowContent.set(i, replaced);
                }
            }
            return;
        }

        final Object rowDataField = rowData.get("rowData");
        // Takes item num of rowData.rowData only when num is in range and that item is an object.
        // Otherwise it stays null, and the multi-level column path below falls back to colData.
        final JSONObject actualRowData = (rowDataField instanceof JSONArray
                && num != null && num >= 0 && num < ((JSONArray) rowDataField).size()
                && ((JSONArray) rowDataField).get(num) instanceof JSONObject)
                ? ((JSONArray) rowDataField).getJSONObject(num) : null;

        // A row without content keeps only its new id.
        final JSONArray rowContent = row.getJSONArray("content");
        if (rowContent == null) return;

        for (int i = 0; i < rowContent.size(); i++) {
            final JSONObject cell = rowContent.getJSONObject(i);
            if (cell == null) continue;

            final JSONObject cellAttrs = ReportJsonUtils.attrsOf(cell);
            final JSONObject cellBind = cellAttrs.getJSONObject("bindData");
            final JSONObject cellVision = cellAttrs.getJSONObject("visionCoordinate");

            // The position in the row is the fallback column when the cell has no
            // visionCoordinate; this index selects the header cells and keys the tableCellPaste
            // entry.
            final int colIndex = cellVision == null ? i : cellVision.getIntValue("colIndex");
            // 处理动态列
            if (cellBind != null && ReportJsonUtils.isTruthy(cellBind.get("dynamicCell")) && !isDynamicRow){
                final JSONObject needCell = cell;
                // 处理动态单元格
                final String dynamicField = ReportJsonUtils.lastPathSegment(cellBind.getString("dataset"));
                int dynamicLevelCount = 0;  // dynaminHeaders中绑定同一个 dynamicCell 的单元格实际个数（跨层级）
                java.util.List<String> dynamicTitles = new java.util.ArrayList<>();  // 每个层级实际绑定的 dataset（按模板层级顺序）
                int currdynamicTitleIndex = -1;
                // With at least two header rows, takes the first cell in this column from each
                // header row, keeps those that are dynamic, and finds this cell's level by
                // matching ids. For example, two header rows whose cells in this column are both
                // dynamic give dynamicLevelCount 2 and titles [dynamicField, second header's
                // dataset].
                if(dynamicHeader != null && dynamicHeader.size() > 1){
                    java.util.List<JSONObject> allHeaderCells = new java.util.ArrayList<>();
                    for (int h=0;h< dynamicHeader.size(); h++){
                        final JSONObject hRow = dynamicHeader.getJSONObject(h);
                        final JSONArray hContent = hRow == null ? null : hRow.getJSONArray("content");
                        if(hContent == null) continue;
                        for (int c=0;c< hContent.size(); c++){
                            final JSONObject item = hContent.getJSONObject(c);
                            if(item == null) continue;
                            final JSONObject vc = ReportJsonUtils.attrsOf(item).getJSONObject("visionCoordinate");
                            if(vc != null && vc.getIntValue("colIndex") == colIndex){
                                allHeaderCells.add(item);
                                break;
                            }
                        }
                    }
                    java.util.List<JSONObject> dynamicCells = new java.util.ArrayList<>();
                    for (JSONObject c : allHeaderCells) {
                        if (WordEditorSupport.isDynamicCell(c)) {
                            dynamicCells.add(c);
                        }
                    }
                    // 找出当前单元格的层级索引
                    for (int dc = 0; dc < dynamicCells.size(); dc++) {
                        if (Objects.equals(ReportJsonUtils.attrsOf(dynamicCells.get(dc)).getString("id"), ReportJsonUtils.attrsOf(cell).getString("id"))) {
                            currdynamicTitleIndex = dc;
                            break;
                        }
                    }
                    dynamicLevelCount = dynamicCells.size();
                    for (JSONObject c : dynamicCells) {
                        String t = WordEditorSupport.extractDatasetFromCell(c);
                        if (t != null && !t.isEmpty()) {
                            dynamicTitles.add(t);
                        }
                    }
                    // The first title is replaced by, or set to, this cell's own field, so the
                    // first level is read by the name the row data uses.
                    if (!dynamicTitles.isEmpty()) {
                        dynamicTitles.set(0, dynamicField);
                    } else {
                        dynamicTitles.add(dynamicField);
                    }
                }

                final JSONArray cells = new JSONArray();
                // delNums is a mutable counter shared with dealDynamicCell. After each call it
                // holds how many adjacent template cells that run took in, starting from 1 for the
                // cell itself.
                final JSONObject delNums = new JSONObject(true);
                delNums.put("num", 1);
                int isColspanItem = -1;

                // 处理合并列数据
                final Object colspanDataRaw = rowData.get("colspanData");
                // The loop scans the whole colspanData array without stopping, so when several
                // entries carry this cell's id, the last one wins.
                if (colspanDataRaw instanceof JSONArray) {
                    final JSONArray colspanDataArr = (JSONArray) colspanDataRaw;
                    for (int ci = 0; ci < colspanDataArr.size(); ci++) {
                        final JSONObject colspanItem = colspanDataArr.getJSONObject(ci);
                        if (colspanItem != null && Objects.equals(colspanItem.getString("cellId"), ReportJsonUtils.attrsOf(cell).getString("id"))) {
                            isColspanItem = ci;

                        }
                    }
                }
                int cloneNum = 0;
                final Object colDataRaw = rowData.get("colData");
                // A matching colspan entry yields one widened cell instead of a data expansion.
                // pasteNum is the entry colspan divided by the template colspan, using integer
                // division. A template colspan of 2 with colwidth [100,100] and an entry colspan
                // of 6 gives pasteNum 3 and a six-value colwidth. A template colspan of 0 or less
                // gives an empty colwidth.
                if (isColspanItem != -1) {
                    final JSONObject curCell = ReportJsonUtils.deepClone(cell);
                    final JSONObject ccAttrs = ReportJsonUtils.attrsOf(curCell);
                    final JSONObject csItem = ((JSONArray) colspanDataRaw).getJSONObject(isColspanItem);
                    final int templateColspan = ccAttrs.get("colspan") != null ? ccAttrs.getIntValue("colspan") : 1;
                    final int pasteNum = templateColspan > 0 ? csItem.getIntValue("colspan") / templateColspan : 0;
                    ccAttrs.put("colspan", csItem.getIntValue("colspan"));
                    ccAttrs.put("rowspan", csItem.getIntValue("rowspan"));
                    final JSONArray colwidth = ccAttrs.getJSONArray("colwidth");
                    // 列宽按 pasteNum 份重复拼接
                    final JSONArray newCw = new JSONArray();
                    for (int z = 0; z < pasteNum; z++) {
                        if (colwidth != null) {
                            newCw.addAll(colwidth);
                        }
                    }
                    ccAttrs.put("colwidth", newCw);
                    // The widened cell receives an id distinct from the template it was cloned
                    // from.
                    ccAttrs.put("id", WordEditorSupport.getUUid());
                    cells.add(curCell);
                } else if (dynamicLevelCount >= 2 && dynamicTitles.size() >= 2) {
                    // 二级及以上表头动态列：按第一层字段取数据源逐项展开
                    final String firstField = dynamicTitles.get(0);
                    // Header-area cells take the first level from colData first. Other cells try
                    // the current row's own non-empty array before colData. When no source is
                    // found, the method returns at once, leaving this cell and every later cell of
                    // the row unchanged.
                    final boolean isHeaderCell = "header".equals(cellBind.getString("bindArea"));
                    final Object actualDynField = (actualRowData == null) ? null : actualRowData.get(dynamicField);
                    final Object dataSource;
                    if (isHeaderCell && colDataRaw instanceof JSONObject
                            && ((JSONObject) colDataRaw).get(firstField) != null) {
                        dataSource = ((JSONObject) colDataRaw).get(firstField);
                    } else if (actualDynField instanceof JSONArray && !((JSONArray) actualDynField).isEmpty()) {
                        dataSource = actualDynField;
                    } else if (colDataRaw instanceof JSONObject && ((JSONObject) colDataRaw).get(firstField) != null) {
                        dataSource = ((JSONObject) colDataRaw).get(firstField);
                    } else {
                        return;
                    }
                    final JSONObject cellRules = cellBind == null ? null : cellBind.getJSONObject("rules");
                    // 单元格配置了 verticalSameCombine 时，表头不按叶子对齐
                    final boolean hasHeaderHorizontalCombine = ReportJsonUtils.isTruthy(
                            cellRules == null ? null : cellRules.get("verticalSameCombine"));
                    // Leaf alignment needs this cell's level to have been found among the header
                    // cells and verticalSameCombine to be off. When aligned, each generated cell
                    // spans one column instead of its leaf count.
                    final boolean isHeaderLeafAligned = currdynamicTitleIndex >= 0 && !hasHeaderHorizontalCombine;
                    // A non-array data source produces no cells, so the template cell stays in
                    // place.
                    if (dataSource instanceof JSONArray) {
                        final JSONArray dsArr = (JSONArray) dataSource;
                        for (int outerIndex = 0; outerIndex < dsArr.size(); outerIndex++) {
                            final Object item = dsArr.get(outerIndex);
                            // 展开当前层级对应的叶子 item
                            final java.util.List<Object> leafItems = HeaderLeafChainUtils.expandHeaderLeafItems(item, dynamicTitles, currdynamicTitleIndex, isHeaderLeafAligned);
                            // Leaf indexes are recorded only for the deepest header level or when
                            // aligned; cells of upper levels pass null.
                            final boolean isLeafLevelCell = dynamicLevelCount >= 2 && (currdynamicTitleIndex == dynamicLevelCount - 1 || isHeaderLeafAligned);

                            // 同一 outer 批次的所有 leaf 共享这个 headerGroupRule
                            JSONObject headerGroupRule = null;
                            // The outer item's fields become rule data shared by all its leaves. A
                            // non-object item gives an empty rule object, and a null item gives no
                            // rule data.
                            if (item != null) {
                                headerGroupRule = new JSONObject(true);
                                if (item instanceof JSONObject) {
                                    headerGroupRule.putAll((JSONObject) item);
                                }
                            }

                            for (int innerIndex = 0; innerIndex < leafItems.size(); innerIndex++) {
                                final Object leafItem = leafItems.get(innerIndex);
                                // Reset to 1 before each call because the run length is recounted
                                // per leaf, and the splice below uses the count from the last
                                // call.
                                delNums.put("num", 1);
                                // outerIndex is passed as the colData index, so all leaves of one
                                // outer item share it, and only the cells of the first outer item
                                // get isRepeatClone false.
                                dealDynamicCell(row, leafItem, cells, i, delNums,
                                        leafItem instanceof JSONObject ? ((JSONObject) leafItem).get("rowspanData") : null,
                                        leafItem instanceof JSONObject ? ((JSONObject) leafItem).get("colspanData") : null,
                                        outerIndex,
                                        dynamicHeader,
                                        null,
                                        isLeafLevelCell ? Integer.valueOf(innerIndex) : null,
                                        headerGroupRule,
                                        isHeaderLeafAligned);
                            }
                        }
                    }
                } else {
                    // 单层动态单元：遍历 colData 中的动态字段数据
                    if (colDataRaw instanceof JSONObject && ((JSONObject) colDataRaw).get(dynamicField) instanceof JSONArray) {
                        // Single-level expansion builds one cell run for each entry of colData
                        // under the field.
                        final JSONArray dfArr = ((JSONObject) colDataRaw).getJSONArray(dynamicField);
                        for (int index = 0; index < dfArr.size(); index++) {
                            final Object item = dfArr.get(index);
                            delNums.put("num", 1);
                            // A plain string entry is wrapped as {field: value} so the cell's
                            // binding can read it. Such entries carry no span data and no header
                            // rows, so colspan and colwidth stay as in the template.
                            if (item instanceof String) {
                                final JSONObject arr = new JSONObject(true);
                                arr.put(dynamicField, item);
                                dealDynamicCell(row, arr, cells, i, delNums, null, null, index, null, null, null, null, false);
                            } else {
                                final JSONObject itemObj = item instanceof JSONObject ? (JSONObject) item : null;
                                dealDynamicCell(row, item, cells, i, delNums, itemObj == null ? null : itemObj.get("rowspanData"),
                                        itemObj == null ? null : itemObj.get("colspanData"),
                                        index, dynamicHeader, null, null, null, false);
                            }
                        }
                    } else {
                        // Without colData for the field, the run count is the size of the first
                        // row record's array under that field, or 1 when it is missing or empty.
                        // Each run is filled from an empty object with the row's span data, so
                        // only j differs between copies.
                        final Object rdRowData = rowData.get("rowData");
                        final Object rowData0 = (rdRowData instanceof JSONArray && !((JSONArray) rdRowData).isEmpty())
                                ? ((JSONArray) rdRowData).get(0) : null;
                        final Object dfRaw = rowData0 instanceof JSONObject ? ((JSONObject) rowData0).get(dynamicField) : null;
                        final int loopCount = (dfRaw instanceof JSONArray && !((JSONArray) dfRaw).isEmpty())
                                ? ((JSONArray) dfRaw).size() : 1;
                        for (int j = 0; j < loopCount; j++) {
                            delNums.put("num", 1);
                            dealDynamicCell(row, new JSONObject(true), cells, i, delNums,
                                    rowData.get("rowspanData"), rowData.get("colspanData"), j, null, null, null, null, false);
                        }
                    }
                }
                // cloneNum is the number of extra columns beyond the template: the items in
                // colData for the field, minus one, minus the hidden entries for the field. For
                // example, four items with one hidden give 2, and no items give 0.
                final Object colDynRaw = rowData.get("colData");
                final Object dfCol = colDynRaw instanceof JSONObject ? ((JSONObject) colDynRaw).get(dynamicField) : null;
                if (dfCol instanceof JSONArray && !((JSONArray) dfCol).isEmpty()) {
                    cloneNum = ((JSONArray) dfCol).size() - 1;
                } else {
                    cloneNum = 0;
                }
                final Object hiddenColsRaw = columnHiddenMap == null ? null : columnHiddenMap.get("hiddenColumns");
                if (hiddenColsRaw instanceof JSONObject && ReportJsonUtils.isTruthy(((JSONObject) hiddenColsRaw).get(dynamicField))) {
                    cloneNum -= ((JSONObject) hiddenColsRaw).getJSONObject(dynamicField).size();
                }
                // The paste record describes the original template cell, not a generated one, and
                // is keyed by column index, so a later call for the same column overwrites it.
                // colNums is the run length from the last dealDynamicCell call.
                if (tableCellPaste != null) {
                    final JSONObject paste = new JSONObject(true);
                    paste.put("cloneNum", Integer.valueOf(cloneNum));
                    paste.put("colNums", Integer.valueOf(delNums.getIntValue("num")));
                    paste.put("rowId", ReportJsonUtils.attrsOf(row).getString("id"));
                    paste.put("colspan", ReportJsonUtils.attrsOf(needCell).get("colspan") != null
                            ? ReportJsonUtils.attrsOf(needCell).getIntValue("colspan") : 1);
                    paste.put("colwidth", ReportJsonUtils.attrsOf(needCell).get("colwidth"));
                    tableCellPaste.put(String.valueOf(colIndex), paste);
                }
                // Replaces the delNums.num template cells starting at i with the generated ones,
                // then moves i to the last inserted cell so the loop continues after them. For
                // example, two adjacent cells on one dataset expanded for three items give six
                // cells and num 2, and i advances by 5.
                if (!cells.isEmpty()) {
                    ReportJsonUtils.spliceReplace(rowContent, i, delNums.getIntValue("num"), cells);
                    // 跳过新插入的单元格
                    i += cells.size() - 1;
                }
            } else if (isDynamicRow) {
                // 处理动态行
                if (rowData.isEmpty()) {
                    // An empty row object fills the cell in place, so in that row dynamic and
                    // unbound cells alike stay single.
                    final Object replaced = TableCellDataReplacer.replaceCellData(
                            cell, rowData,
                            rowData.get("rowspanData"), rowData.get("colspanData"),
                            null, null, null, null);
                    rowContent.set(i, replaced);
                } else {
                    // In a dynamic row, a dynamic cell expands across the items stored in the row
                    // itself rather than in colData. Header data from tableDatas is merged in only
                    // as rule data.
                    if (cellBind != null && ReportJsonUtils.isTruthy(cellBind.get("dynamicCell"))) {
                        final String dynamicField = ReportJsonUtils.lastPathSegment(cellBind.getString("dataset"));
                        final java.util.List<String> dynamicTitles = new java.util.ArrayList<>();
                        // Level names come from the first item of the row's array through
                        // findDynamicPath, starting from the field name, and the first entry is
                        // then set back to the field itself. With one header row the list stays
                        // empty and the single-level path below is used.
                        if(dynamicHeader != null && dynamicHeader.size() > 1  && ReportJsonUtils.isTruthy(dynamicField)){
                            final Object dfRaw = rowData.get(dynamicField);
                            final Object first = (dfRaw instanceof JSONArray && !((JSONArray) dfRaw).isEmpty())
                                    ? ((JSONArray) dfRaw).get(0) : null;
                            final java.util.List<String> path = new java.util.ArrayList<>();
                            path.add(dynamicField);
                            dynamicTitles.addAll(NodeFieldLookup.findDynamicPath(first, path));
                            dynamicTitles.set(0, dynamicField);
                        }

                        if(dynamicTitles.size() >= 2 ){
                            final JSONArray cells = new JSONArray();
                            final JSONObject delNums = new JSONObject(true);
                            delNums.put("num", 1);
                            // A running count across all outer and inner items, passed as idx, so
                            // each generated cell in the row gets its own sequence number.
                            final int[] rowDynamicCellIndex = {0};
                            final String firstField = dynamicTitles.get(0);
                            final Object headerGroups;
                            // Header groups are the table-wide colData entries for the first
                            // field, matched to row items by outer position.
                            final Object tdColRawForGroup = tableDatas == null ? null : tableDatas.get("colData");
                            Object hgRaw = null;
                            if (tdColRawForGroup instanceof JSONObject) {
                                hgRaw = ((JSONObject) tdColRawForGroup).get(firstField);
                                headerGroups = hgRaw instanceof JSONArray ? hgRaw : null;
                            } else {
                                headerGroups = null;
                            }

                            final Object ffRaw = rowData.get(firstField);
                            if (ffRaw instanceof JSONArray) {
                                final JSONArray ffArr = (JSONArray) ffRaw;
                                for (int outerIndex = 0; outerIndex < ffArr.size(); outerIndex++) {
                                    final Object item = ffArr.get(outerIndex);
                                    // Leaves are gathered from level 1 of the titles downward,
                                    // once for the row item and once for the matching header
                                    // group. The two lists are then paired by inner position.
                                    final java.util.List<Object> leafItems = NodeFieldLookup.traverseNestedDataPlain(item, dynamicTitles, 1);
                                    final JSONObject headerGroup = (headerGroups instanceof JSONArray
                                            && outerIndex < ((JSONArray) headerGroups).size()
                                            && ((JSONArray) headerGroups).get(outerIndex) instanceof JSONObject)
                                            ? ((JSONArray) headerGroups).getJSONObject(outerIndex) : null;
                                    final java.util.List<Object> headerLeaves = headerGroup != null
                                            ? NodeFieldLookup.traverseNestedDataPlain(headerGroup, dynamicTitles, 1)
                                            : new java.util.ArrayList<>();

                                    for (int innerIndex = 0; innerIndex < leafItems.size(); innerIndex++) {
                                        final Object leafItem = leafItems.get(innerIndex);
                                        delNums.put("num", 1);
                                        final int actualColDataIndex;
                                        // All cells of one outer item share the outer index as
                                        // their colData index, as in the column path.
                                        if( dynamicTitles.size() >= 2) {
                                            // 多层时使用第一层索引
                                            actualColDataIndex = outerIndex;
                                        } else {
                                            // 处理单层动态列
                                            actualColDataIndex = (innerIndex != 0) ? innerIndex : outerIndex;
                                        }
                                        final JSONObject mergedRuleData;
                                        // Later putAll calls win, so for a shared key the header
                                        // leaf overrides the header group, which overrides the row
                                        // record. Without a header group the row record is passed
                                        // as it is.
                                        if (headerGroup != null) {
                                            mergedRuleData = new JSONObject(true);
                                            // 合并行数据、表头分组及表头叶子数据
                                            mergedRuleData.putAll(rowData);
                                            mergedRuleData.putAll(headerGroup);
                                            final Object headerLeaf = innerIndex < headerLeaves.size() ? headerLeaves.get(innerIndex) : null;
                                            if (headerLeaf instanceof JSONObject) {
                                                mergedRuleData.putAll((JSONObject) headerLeaf);
                                            }
                                        } else {
                                            mergedRuleData = rowData;
                                        }
                                        dealDynamicCell(row, leafItem, cells, i, delNums,
                                                rowData.get("rowspanData"), rowData.get("colspanData"),
                                                actualColDataIndex, null, rowDynamicCellIndex[0],
                                                dynamicTitles.size() >= 2 ? Integer.valueOf(innerIndex) : null,
                                                mergedRuleData, false);
                                        rowDynamicCellIndex[0]++;
                                    }
                                }
                            }
                            // Replaces the run of template cells with the generated ones and skips
                            // past them, as the column path does.
                            ReportJsonUtils.spliceReplace(rowContent, i, delNums.getIntValue("num"), cells);
                            i += cells.size() - 1;
                        }else{
                            // 单层动态
                            final String dynFieldFull = cellBind.getString("dataset");
                            final Object dynFieldRaw = rowData.get(dynFieldFull);
                            // A missing, falsy or non-array value still yields one cell run,
                            // filled from an empty object with the row as rule data.
                            if (!ReportJsonUtils.isTruthy(dynFieldRaw) || !(dynFieldRaw instanceof JSONArray)) {
                                final JSONArray cells = new JSONArray();
                                final JSONObject delNums = new JSONObject(true);
                                delNums.put("num", 1);
                                dealDynamicCell(row, new JSONObject(true), cells, i, delNums,
                                        rowData.get("rowspanData"), rowData.get("colspanData"), 0, null, null, null, rowData, false);
                                // Only the first row to reach a column records its paste entry.
                                // cloneNum starts at -1 here, so no data with two hidden entries
                                // gives -3.
                                if (tableCellPaste != null && !tableCellPaste.containsKey(String.valueOf(colIndex))) {
                                    int cloneNum = -1;
                                    final Object hiddenColsRaw = columnHiddenMap == null ? null : columnHiddenMap.get("hiddenColumns");
                                    if (hiddenColsRaw instanceof JSONObject
                                            && ReportJsonUtils.isTruthy(((JSONObject) hiddenColsRaw).get(dynFieldFull))) {
                                        cloneNum -= ((JSONObject) hiddenColsRaw).getJSONObject(dynFieldFull).size();
                                    }
                                    final JSONObject paste = new JSONObject(true);
                                    paste.put("cloneNum", Integer.valueOf(cloneNum));
                                    paste.put("colNums", Integer.valueOf(delNums.getIntValue("num")));
                                    paste.put("rowId", ReportJsonUtils.attrsOf(row).getString("id"));
                                    paste.put("colspan", ReportJsonUtils.attrsOf(cell).get("colspan") != null
                                            ? ReportJsonUtils.attrsOf(cell).getIntValue("colspan") : 1);
                                    paste.put("colwidth", ReportJsonUtils.attrsOf(cell).get("colwidth"));
                                    tableCellPaste.put(String.valueOf(colIndex), paste);
                                }
                                ReportJsonUtils.spliceReplace(rowContent, i, delNums.getIntValue("num"), cells);
                                i += cells.size() - 1;
                            } else {

                                final JSONArray dfArr = (JSONArray) dynFieldRaw;
                                final JSONArray cells = new JSONArray();
                                final JSONObject delNums = new JSONObject(true);
                                delNums.put("num", 1);
                                // Each item is paired with the header record at the same position
                                // in tableDatas.colData under the full dataset name. A missing or
                                // non-object record leaves the rule data as the row alone.
                                for (int index = 0; index < dfArr.size(); index++) {
                                    final Object item = dfArr.get(index);
                                    delNums.put("num", 1);
                                    JSONObject headerRecord = null;
                                    final Object tdColRaw = tableDatas == null ? null : tableDatas.get("colData");
                                    if (tdColRaw instanceof JSONObject) {
                                        final Object hRaw = ((JSONObject) tdColRaw).get(dynFieldFull);
                                        if (hRaw instanceof JSONArray && index < ((JSONArray) hRaw).size()) {
                                            final Object headerItem = ((JSONArray) hRaw).get(index);
                                            headerRecord = headerItem instanceof JSONObject ? (JSONObject) headerItem : null;
                                        }
                                    }
                                    // 表头数据合入规则数据
                                    final JSONObject mergedRuleData;
                                    // Header fields are copied after row fields, so a header value
                                    // replaces a row value of the same name.
                                    if (headerRecord != null) {
                                        mergedRuleData = new JSONObject(true);
                                        mergedRuleData.putAll(rowData);
                                        mergedRuleData.putAll(headerRecord);
                                    } else {
                                        mergedRuleData = rowData;
                                    }
                                    dealDynamicCell(row, item, cells, i, delNums,
                                            rowData.get("rowspanData"), rowData.get("colspanData"),
                                            index, null, null, null, mergedRuleData, false);
                                }
                                if (tableCellPaste != null && !tableCellPaste.containsKey(String.valueOf(colIndex))) {
                                    // Counts the extra columns beyond the template, so five items
                                    // with two hidden entries give 5 - 1 - 2 = 2.
                                    int cloneNum = dfArr.size() - 1;
                                    final Object hiddenColsRaw = columnHiddenMap == null ? null : columnHiddenMap.get("hiddenColumns");
                                    if (hiddenColsRaw instanceof JSONObject && ReportJsonUtils.isTruthy(((JSONObject) hiddenColsRaw).get(dynFieldFull))) {
                                        cloneNum -= ((JSONObject) hiddenColsRaw).getJSONObject(dynFieldFull).size();
                                    }
                                    final JSONObject paste = new JSONObject(true);
                                    paste.put("cloneNum", Integer.valueOf(cloneNum));
                                    paste.put("colNums", Integer.valueOf(delNums.getIntValue("num")));
                                    paste.put("rowId", ReportJsonUtils.attrsOf(row).getString("id"));
                                    paste.put("colspan", ReportJsonUtils.attrsOf(cell).get("colspan") != null
                                            ? ReportJsonUtils.attrsOf(cell).getIntValue("colspan") : 1);
                                    paste.put("colwidth", ReportJsonUtils.attrsOf(cell).get("colwidth"));
                                    tableCellPaste.put(String.valueOf(colIndex), paste);
                                }
                                ReportJsonUtils.spliceReplace(rowContent, i, delNums.getIntValue("num"), cells);
                                i += cells.size() - 1;
                            }
                        }

                    } else if (!checkIsDeleta(cell, rowData, false)) {
                        // Plain cells in a dynamic row are filled only when none of their bound
                        // fields is missing. Cells with a missing field are neither filled nor
                        // removed here.
                        final Object replaced = TableCellDataReplacer.replaceCellData(
                                cell, rowData,
                                rowData.get("rowspanData"), rowData.get("colspanData"),
                                null, null, null, null);
                        rowContent.set(i, replaced);
                        // A non-object result is removed from the row, and i steps back so the
                        // cell shifted into its place is visited.
                        if (!(rowContent.get(i) instanceof JSONObject)) {
                            ReportJsonUtils.splice(rowContent, i, 1);
                            i--;
                        } else {
                            final JSONObject riAttrs = ReportJsonUtils.attrsOf((JSONObject) rowContent.get(i));
                            final Object rs = riAttrs.get("rowspan");
                            // Only a numeric rowspan of exactly 0 counts, and such a cell is
                            // removed from this row only when its rules enable sameCombine.
                            final boolean rowspanZero = (rs instanceof Number) && ((Number) rs).intValue() == 0;
                            final JSONObject riBind = riAttrs.getJSONObject("bindData");
                            final JSONObject riRules = riBind == null ? null : riBind.getJSONObject("rules");
                            if (rowspanZero && riRules != null && ReportJsonUtils.isTruthy(riRules.get("sameCombine"))) {
                                // 合并单元格规则。
                                ReportJsonUtils.splice(rowContent, i, 1);
                                i--;
                            }
                        }
                    }
                }
            } else {
                // 处理普通行
                final Object replaced = TableCellDataReplacer.replaceCellData(
                        cell, rowData,
                        rowData.get("rowspanData"), rowData.get("colspanData"),
                        null, null, null, null);
                // Ordinary rows fill each cell in place from the row object, and the result is set
                // even when it is not an object.
                rowContent.set(i, replaced);
            }
        }
    }


    /**
     * 计算重复区域总行数
     *
     * @param data        重复数据
     * @param list        重复列表
     * @param baseCount      基础统计值
     * @return int
     */
    static int calcRepeatTotalRowspan(JSONArray data, JSONArray list, int baseCount) {
        // Each data entry adds baseCount rows. For every array-valued key it also adds the extra
        // copies of the template rows bound to that key at datasetList[1]. For example, baseCount
        // 3 and one entry whose items array has 4 elements, with 2 rows bound to items, give 3 +
        // (4 - 1) * 2 = 9.
        int count = 0;
        for (int di = 0; di < data.size(); di++) {
            final Object repreatData = data.get(di);
            count += baseCount;
            // Non-object entries still add baseCount but have no inner arrays to count.
            if (!(repreatData instanceof JSONObject)) continue;
            for (Map.Entry<String, Object> e : ((JSONObject) repreatData).entrySet()) {
                if (!(e.getValue() instanceof JSONArray)) continue;
                final JSONArray currInnerRepeatRows = new JSONArray();
                for (int ri = 0; ri < list.size(); ri++) {
                    final JSONObject rowitem = list.getJSONObject(ri);
                    final JSONObject rab = ReportJsonUtils.attrsOf(rowitem).getJSONObject("repeatAreaBind");
                    final JSONArray dl = rab == null ? null : rab.getJSONArray("datasetList");
                    final Object ds1 = ReportJsonUtils.nestedGet(dl, 1, "dataset");
                    // Rows whose datasetList yields no second dataset, either as DEEP_FIND_MISS or
                    // as null, are not matched.
                    if (ds1 != ReportJsonUtils.DEEP_FIND_MISS && ds1 != null
                            && ds1.equals(e.getKey())) {
                        currInnerRepeatRows.add(rowitem);
                    }
                }
                count += (((JSONArray) e.getValue()).size() - 1) * currInnerRepeatRows.size();
            }
        }
        return count;
    }


    /**
     * 执行合并规则公式
     *
     * @param ruleStr          公式规则 JSON 字符串
     * @param data            数据对象
     * @return Object 公式计算结果
     */
    static Object evaluateMergeRule(String ruleStr, Object data) {
        // Every failure, including an empty or non-object rule, is logged and becomes a null
        // result, so callers get null both for no value and for an error.
        try {
            // 移除键名中的 [] 括号
            final Object dataClean = FormulaReplacer.removeBracketsFromKeys(data);

            if (!ReportJsonUtils.isTruthy(ruleStr)) {
                throw new IllegalStateException("empty rule");
            }
            final Object formulaObj = JSON.parse(ruleStr);
            if (!(formulaObj instanceof JSONObject)) {
                throw new IllegalStateException("invalid formula");
            }

            final JSONObject formula = (JSONObject) formulaObj;

            // 处理公式参数中的字段引用
            final JSONArray formulaParam = formula.getJSONArray("formulaParam");
            if (formulaParam != null && !formulaParam.isEmpty()) {
                // Each parameter is rewritten as a field reference whose configData is its
                // replacedStr. This changes only the object parsed from ruleStr, and a null entry
                // throws and ends in a null result.
                for (int i = 0; i < formulaParam.size(); i++) {
                    final JSONObject param = formulaParam.getJSONObject(i);
                    param.put("type", "field");
                    param.put("configData", param.get("replacedStr"));
                }
            }

            final Object result = WordEditorSupport.execFormula(formula, dataClean);
            // Only a JSONObject result yields its value entry; any other result gives null.
            return (result instanceof JSONObject)
                    ? ((JSONObject) result).get("value") : null;
        } catch (Exception e) {
            LOGGER.error("表达式执行出错: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 处理动态单元列
     *
     * @param row            行
     * @param data           数据
     * @param cells          单元格
     * @param rowDataIndex      当前单元格在行内的索引
     * @param delNums        删除数量
     * @param rowspanData    行合并数据
     * @param colspanData    列合并数据
     * @param index          动态列数据索引
     * @param dynamicCellValue     动态列表头
     * @param idx 单元格顺序索引
     * @param leafIndex      叶子索引
     * @param specialRule    规则数据
     * @param headerLeafAligned 当前动态单元格与上一层动态单元格是否已按上一层 leaf 对齐
     */
    static void dealDynamicCell(JSONObject row, Object data, JSONArray cells, int rowDataIndex, JSONObject delNums, Object rowspanData, Object colspanData,
                                Integer index, JSONArray dynamicCellValue, Integer idx, Integer leafIndex, JSONObject specialRule, boolean headerLeafAligned) {
        // Builds the cell for one data item from the template at rowDataIndex and appends it to
        // cells. It then recurses into the following template cell while that cell is dynamic and
        // bound to the same dataset. delNums.num counts those template cells, so after the call
        // the caller knows how many to replace.
        final JSONArray rowContent = row == null ? null : row.getJSONArray("content");
        final Object cellObj = (rowContent == null || rowDataIndex < 0 || rowDataIndex >= rowContent.size()) ? null : rowContent.get(rowDataIndex);
        // Nothing is produced for an out-of-range index or a non-object template. Nothing is
        // produced either when an inline bound field is missing in data, since checkCell is true
        // here.
        if (!(cellObj instanceof JSONObject) || checkIsDeleta((JSONObject) cellObj, data, true)) {
            return;
        }

        JSONObject curCell = ReportJsonUtils.deepClone((JSONObject) cellObj);
        final JSONObject curAttrs = ReportJsonUtils.attrsOf(curCell);
        final JSONObject curBind = curAttrs.getJSONObject("bindData");
        // Header rows come only with the first cell of a run; recursive calls pass null, so
        // colspan and colwidth are adjusted only for that cell.
        if (dynamicCellValue != null && dynamicCellValue.size()> 1 ) {

            // 确定当前列位置和数据集信息
            final JSONObject curVision = curAttrs.getJSONObject("visionCoordinate");
            // The column's header cells are found as in dealRowCellData: the first cell with this
            // colIndex in each header row, filtered to dynamic ones.
            final int curColIndex = curVision == null ? rowDataIndex : curVision.getIntValue("colIndex");

            // 在多级表头中找到当前位置的所有单元格（用于定位同一列的所有层级单元格）
            java.util.List<JSONObject> allHeaderCells = new java.util.ArrayList<>();
            for (int h = 0; h < dynamicCellValue.size(); h++) {
                final JSONObject hRow = dynamicCellValue.getJSONObject(h);
                final JSONArray hContent = hRow == null ? null : hRow.getJSONArray("content");
                if(hContent == null) continue;
                for (int c = 0; c < hContent.size(); c++) {
                    final JSONObject item = hContent.getJSONObject(c);
                    if (item == null) continue;
                    final JSONObject vc = ReportJsonUtils.attrsOf(item).getJSONObject("visionCoordinate");
                    if (vc != null && vc.getIntValue("colIndex") == curColIndex) {
                        allHeaderCells.add(item);
                        break;
                    }
                }
            }
            java.util.List<JSONObject> dynamicCells = new java.util.ArrayList<>(); // 绑定动态字段的表头
            for (JSONObject c : allHeaderCells) {
                if (WordEditorSupport.isDynamicCell(c)) {
                    dynamicCells.add(c);
                }
            }
            final int dynamicLevelCount = dynamicCells.size();  // dynaminHeaders中绑定同一个 dynamicCell的单元格实际个数（跨层级）
            // 如果存在至少两层带有动态配置数据，需要修改colspan和colwidth
            if(dynamicLevelCount >= 2 ){
                // 已对齐时占一列，否则按叶子数量设置 colspan 和列宽
                final int totalLeafCount = headerLeafAligned ? 1 : MergeSpanCalculator.countLeafItems(data);
                curAttrs.put("colspan", totalLeafCount > 0 ? totalLeafCount : 1);
                DynamicHeadUtils.fillColwidthCopies(curAttrs, totalLeafCount > 0 ? totalLeafCount : 1);
            }else if(dynamicLevelCount == 1){
                // 只有一层表头，使用最后一个动态单元格的 dataset 名称查找 colspan
                final JSONObject lastDynamicCell = dynamicCells.get(dynamicCells.size() - 1);
                // With one dynamic level, colspan comes from data.colspanData under that header
                // cell's dataset and defaults to 1 when absent or falsy. A header cell without a
                // dataset leaves colspan unchanged.
                final String datasetTitle = WordEditorSupport.extractDatasetFromCell(lastDynamicCell);
                if (datasetTitle != null && !datasetTitle.isEmpty()) {
                    final Object csRaw = data instanceof JSONObject ? ((JSONObject) data).get("colspanData") : null;
                    int num = 1;
                    if (csRaw instanceof JSONObject && ReportJsonUtils.isTruthy(((JSONObject) csRaw).get(datasetTitle))) {
                        num = ((JSONObject) csRaw).getIntValue(datasetTitle);
                    }
                    curAttrs.put("colspan", num);
                    DynamicHeadUtils.fillColwidthCopies(curAttrs, num);
                }
            }

        }

        // 处理当前列数据替换
        final JSONArray rowContentArr = row.getJSONArray("content");
        // The next template cell is read before the current one is replaced, to decide on
        // recursion below; it is null at the end of the row.
        final JSONObject nextCell = (rowDataIndex + 1) < rowContentArr.size() ? rowContentArr.getJSONObject(rowDataIndex + 1) : null;
        final String dataset = curBind == null ? null : curBind.getString("dataset");
        // A template already flagged as a repeat clone produces no cell but still lets the run
        // continue into the next cell.
        if (!ReportJsonUtils.isTruthy(curAttrs.get("isRepeatClone"))) {
            final Object newCurCellObj = TableCellDataReplacer.replaceCellData(curCell, data, rowspanData, colspanData, index, idx, specialRule, null);
            if (newCurCellObj instanceof JSONObject) {
                curCell = (JSONObject) newCurCellObj;
                final JSONObject ccAttrs = ReportJsonUtils.attrsOf(curCell);
                ccAttrs.put("id", WordEditorSupport.getUUid());
                // Only index 0 or a null index marks the cell as original, and leafIndex is stored
                // only when the caller supplies one.
                ccAttrs.put("isRepeatClone", index != null && index != 0);
                ccAttrs.put("_colDataIndex", index);
                if (leafIndex != null) {
                    ccAttrs.put("_colDataLeafIndex", leafIndex);
                }
                cells.add(curCell);
            }
        }


        // 下一个单元格绑定同一动态字段时，递归处理
        final JSONObject nextBind = ReportJsonUtils.attrsOf(nextCell).getJSONObject("bindData");
        // The run stops at the first neighbour that is not dynamic or uses another dataset.
        // Recursive calls reuse the item, the spans and the index, but drop idx, the leaf index,
        // the rule data and the alignment flag.
        if (nextCell != null && nextBind != null
                && ReportJsonUtils.isTruthy(nextBind.get("dynamicCell"))
                && Objects.equals(nextBind.getString("dataset"), dataset)) {
            delNums.put("num", delNums.getIntValue("num") + 1);
            rowDataIndex = rowDataIndex + 1;
            dealDynamicCell(row, data, cells, rowDataIndex, delNums, rowspanData, colspanData, index, null, null, null, null, false);
        }
    }
}
