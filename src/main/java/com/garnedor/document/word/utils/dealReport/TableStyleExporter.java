/*
 * Prepares table nodes of a JSON document tree for export through two independent static methods.
 * dealTableCellStyle walks the paragraphs and text nodes of each formula cell and evaluates style
 * rules through RuleEvaluator against DealReport.docRules. It stores the result in each text
 * node's ruleMark attrs with the background cleared, and moves a hit background onto the cell's
 * attrs.ruleInfo, editing the given object in place. dealTableExport works on the object returned
 * by ReportJsonUtils.deepClone: it counts columns per row, using numeric 0 placeholders for cells
 * covered by a rowspan, and pads short rows from tableCellPaste. It then rescales column widths to
 * the container, strips the placeholders and fills each cell's setheight.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格导出处理 + 表格单元格样式导出处理
 * <p>
 * 包含算法：
 * <ul>
 *   <li><b>dealTableCellStyle</b>：表格单元格样式导出处理。只处理设置了公式的单元格，
 *       且该单元格需带有样式规则（styleRuleIds）或其文本节点带有含规则的 ruleMark。
 *       对每个文本节点：已有 ruleMark 时用其计算规则信息并合并到该 mark 的 attrs 上；
 *       没有时用单元格的 styleRuleIds 构造 ruleMark 计算规则信息，并以新的 ruleMark 替换该节点的 marks。
 *       文本标记上的背景色置为 null，命中的背景色汇总后写入单元格 attrs.ruleInfo.ruleBackground。</li>
 *   <li><b>dealTableExport</b>：表格导出处理。对列数不足的行按 tableCellPaste 复制粘贴单元格：
 *       被复制的单元格中有 colspan 大于 1 的，则增加其 colspan 并追加列宽；
 *       否则深拷贝被复制的单元格（重新生成 id）并插入到相应位置。
 *       随后整理行高、列宽信息，超出页面宽度时按比例缩放列宽，并填充单元格的 setheight。</li>
 * </ul>
 * </p>
 */
final class TableStyleExporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(TableStyleExporter.class);

    private TableStyleExporter() {
    }

    /**
     * 表格单元格样式导出处理
     * <p>
     * 参考环境：<br>
     * "content": [{<br>
     * "type": "tableRow",<br>
     * "attrs": {索引信息},<br>
     * "content": [{<br>
     * "type": "tableCell",<br>
     * "content": [{<br>
     * "content": [{<br>
     * "text": "文本",<br>
     * "type": "text"<br>
     * }],<br>
     * "type": "paragraph",<br>
     * "attrs": {}<br>
     * }],<br>
     * "attrs": {<br>
     * "ruleInfo": {<br>
     * "ruleBackground": "#1CEE0A",<br>
     * "deleteline": false,<br>
     * "italic": false,<br>
     * "hidden": false,<br>
     * "ruleHidden": false,<br>
     * "bold": false,<br>
     * "ruleColor": "#FF6B6B",<br>
     * "underline": false<br>
     * }<br>
     * }<br>
     * }]<br>
     * }]
     * </p>
     *
     * @param tableItem 表格对象
     */
    static void dealTableCellStyle(JSONObject tableItem) {
        // A null table or one without a content array is left untouched; at each level below, a
        // missing content array is skipped in the same way, so a partial tree never stops the
        // walk.
        JSONArray tableContent = tableItem == null ? null : tableItem.getJSONArray("content");
        if (tableContent == null) {
            return;
        }

        for (int r = 0; r < tableContent.size(); r++) {
            JSONObject tableRowItem = tableContent.getJSONObject(r);
            JSONArray rowContent = tableRowItem == null ? null : tableRowItem.getJSONArray("content");
            if (rowContent == null) {
                continue;
            }

            for (int c = 0; c < rowContent.size(); c++) {
                JSONObject tableCellItem = rowContent.getJSONObject(c);
                JSONObject cellAttrs = ReportJsonUtils.attrsOf(tableCellItem);

                // 只处理设置了公式的单元格
                JSONObject formulaSetting = ReportJsonUtils.attrObjOf(tableCellItem, "formulaSetting");
                // getBoolean can yield null, so Boolean.TRUE.equals treats a missing or null
                // isFormula the same as false.
                if (formulaSetting == null || !Boolean.TRUE.equals(formulaSetting.getBoolean("isFormula"))) {
                    continue;
                }

                // 检查是否有样式规则（表格单元格的规则）
                JSONArray styleRuleIds = cellAttrs.getJSONArray("styleRuleIds");
                // The first pass only decides whether the cell qualifies; it stops at the first
                // ruleMark whose attrs carry a non-empty styleRuleIds, through the break below and
                // the !hasTextRuleMark guards on the outer loops.
                boolean hasTextRuleMark = false;

                // 检查单元格内的文本节点是否有 ruleMark
                JSONArray cellContent = tableCellItem.getJSONArray("content");
                if (cellContent != null) {
                    for (int p = 0; p < cellContent.size() && !hasTextRuleMark; p++) {
                        JSONArray parContent = cellContent.getJSONObject(p) == null ? null : cellContent.getJSONObject(p).getJSONArray("content");
                        if (parContent == null) {
                            continue;
                        }
                        for (int t = 0; t < parContent.size() && !hasTextRuleMark; t++) {
                            JSONArray nodeMarks = parContent.getJSONObject(t) == null ? null : parContent.getJSONObject(t).getJSONArray("marks");
                            if (nodeMarks == null) {
                                continue;
                            }
                            for (int m = 0; m < nodeMarks.size(); m++) {
                                JSONObject mark = nodeMarks.getJSONObject(m);
                                JSONArray markStyleRuleIds = (mark != null && mark.getJSONObject("attrs") != null)
                                        ? mark.getJSONObject("attrs").getJSONArray("styleRuleIds")
                                        : null;
                                if (mark != null && WordEditorConstants.KEY_MARK_TYPE.RULE_MARK.equals(mark.getString("type"))
                                        && markStyleRuleIds != null && !markStyleRuleIds.isEmpty()) {
                                    hasTextRuleMark = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // A cell is processed when either source of rules exists: its own non-empty
                // styleRuleIds, or at least one qualifying text ruleMark. Example: an empty
                // styleRuleIds and no ruleMark on any text gives a skip, while styleRuleIds ["r1"]
                // alone is enough.
                if ((styleRuleIds == null || styleRuleIds.isEmpty()) && !hasTextRuleMark) {
                    continue;
                }

                // 处理文本节点中的规则：已有 ruleMark 的直接计算，没有的用单元格的 styleRuleIds 创建 ruleMark 并计算 ruleInfo
                // 文本标记上不保留背景色，命中的背景色汇总到单元格上
                Object cellRuleBackground = null;
                // The second pass touches every text node of every paragraph. Each hit overwrites
                // cellRuleBackground, so when several text nodes yield a background, the one from
                // the last node in document order ends up on the cell.
                if (cellContent != null) {
                    for (int p = 0; p < cellContent.size(); p++) {
                        JSONObject contentItem = cellContent.getJSONObject(p);
                        JSONArray parContent = contentItem == null ? null : contentItem.getJSONArray("content");
                        if (parContent == null) {
                            continue;
                        }

                        for (int t = 0; t < parContent.size(); t++) {
                            JSONObject textItem = parContent.getJSONObject(t);
                            JSONArray nodeMarks = textItem == null ? null : textItem.getJSONArray("marks");
                            // Missing text becomes an empty string, so the temporary model and
                            // RuleEvaluator always receive a string.
                            String text = textItem == null || textItem.get("text") == null ? "" : textItem.getString("text");

                            // Only the first ruleMark of the node is used; markIndex stays -1 when
                            // marks is null or holds no ruleMark, and that sends the node down the
                            // synthetic branch.
                            int markIndex = -1;
                            if (nodeMarks != null) {
                                for (int m = 0; m < nodeMarks.size(); m++) {
                                    if (nodeMarks.getJSONObject(m) != null && WordEditorConstants.KEY_MARK_TYPE.RULE_MARK.equals(nodeMarks.getJSONObject(m).getString("type"))) {
                                        markIndex = m;
                                        break;
                                    }
                                }
                            }

                            // 创建临时模型数据
                            JSONObject tempData = new JSONObject(true);
                            // The model data maps the text to itself, so the evaluation sees this
                            // node's text under a key equal to its own value.
                            tempData.put(text, text);

                            if (markIndex > -1) {
                                // 已有 ruleMark，直接使用
                                JSONObject textRuleMark = nodeMarks.getJSONObject(markIndex);

                                JSONObject ruleInfo = RuleEvaluator.getMarkRuleInfo(textRuleMark, tempData, DealReport.docRules, text, true);
                                // A null result leaves the mark unchanged and adds no background.
                                if (ruleInfo != null) {
                                    // 收集背景色
                                    if (ruleInfo.get("ruleBackground") != null) {
                                        cellRuleBackground = ruleInfo.get("ruleBackground");
                                    }

                                    // The mark's attrs are merged, not replaced: keys that the
                                    // rule info does not carry keep their old values, shared keys
                                    // take the new ones, and other marks on the node are not
                                    // touched.
                                    JSONObject markAttrs = nodeMarks.getJSONObject(markIndex).getJSONObject("attrs");
                                    if (markAttrs == null) {
                                        markAttrs = new JSONObject(true);
                                    }
                                    // 将更新后的规则属性合并到 mark 的 attrs 中
                                    markAttrs.putAll(ruleInfo);
                                    // ruleBackground is cleared after the merge so the text mark
                                    // never keeps a background; the colour is kept only on the
                                    // cell, further down.
                                    markAttrs.put("ruleBackground", null);
                                    // Writing attrs back matters when a new object was created
                                    // because the mark had none.
                                    nodeMarks.getJSONObject(markIndex).put("attrs", markAttrs);
                                }
                            } else {
                                // 无 ruleMark，使用单元格的 styleRuleIds 创建
                                JSONObject syntheticAttrs = WordEditorConstants.defaultRuleInfo();
                                syntheticAttrs.put("styleRuleIds", styleRuleIds);
                                JSONObject syntheticMark = new JSONObject(true);
                                syntheticMark.put("type", WordEditorConstants.KEY_MARK_TYPE.RULE_MARK);
                                syntheticMark.put("attrs", syntheticAttrs);

                                JSONObject rInfo = RuleEvaluator.getMarkRuleInfo(syntheticMark, tempData, DealReport.docRules, text, true);
                                if (rInfo != null) {
                                    // 收集背景色
                                    if (rInfo.get("ruleBackground") != null) {
                                        cellRuleBackground = rInfo.get("ruleBackground");
                                    }

                                    JSONObject newMarkAttrs = new JSONObject(true);
                                    // The stored attrs are built from ReportJsonUtils.deepClone of
                                    // the result, and ruleBackground is then cleared on them, as
                                    // in the existing-mark branch.
                                    newMarkAttrs.putAll(ReportJsonUtils.deepClone(rInfo));
                                    newMarkAttrs.put("ruleBackground", null);

                                    JSONObject newMark = new JSONObject(true);
                                    newMark.put("type", WordEditorConstants.KEY_MARK_TYPE.RULE_MARK);
                                    newMark.put("attrs", newMarkAttrs);

                                    JSONArray newMarks = new JSONArray();
                                    newMarks.add(newMark);
                                    // The node's whole marks array is replaced by this single
                                    // ruleMark, so any other marks it had are dropped; this
                                    // happens only when the evaluation returned non-null.
                                    textItem.put("marks", newMarks);
                                }
                            }
                        }
                    }
                }

                // 将背景色应用到单元格的 attrs.ruleInfo
                if (cellRuleBackground != null) {
                    // An existing ruleInfo keeps its other keys and only ruleBackground is set; a
                    // missing ruleInfo is created. A cell with no background hit keeps its
                    // ruleInfo as it was.
                    JSONObject ruleInfoAttrs = cellAttrs.getJSONObject("ruleInfo");
                    if (ruleInfoAttrs == null) {
                        ruleInfoAttrs = new JSONObject(true);
                    }
                    ruleInfoAttrs.put("ruleBackground", cellRuleBackground);
                    cellAttrs.put("ruleInfo", ruleInfoAttrs);
                }
            }
        }
    }

    /**
     * 表格导出处理
     *
     * @param node            表格对象
     * @param tableCellPaste  需要复制粘贴数据的位置和数量
     * @param containerWidth  容器宽度
     * @return 深拷贝后的表格对象
     */
    public static JSONObject dealTableExport(JSONObject node, JSONObject tableCellPaste, double containerWidth) {
        // Every later change goes to result; node is only read, for the row count, tableMaxWidth
        // and the original setheight values.
        JSONObject result = ReportJsonUtils.deepClone(node);

        JSONArray resultContent = result.getJSONArray("content");
        JSONArray nodeContent = node.getJSONArray("content");
        // rowNum counts the rows of the input node and is written to rowInfo later. rowspanNum[i]
        // accumulates how many columns row i loses to cells spanning down from rows above it.
        int rowNum = nodeContent == null ? 0 : nodeContent.size();
        int[] rowspanNum = new int[resultContent == null ? 0 : resultContent.size()];

        // 第一步：统计每行有多少列
        JSONArray colWidth = new JSONArray();

        // lengths[i] ends up as the column count of row i: the spanned-in columns plus the colspan
        // of each real cell. A row without a content array counts 0.
        int[] lengths = new int[resultContent == null ? 0 : resultContent.size()];

        for (int index = 0; index < resultContent.size(); index++) {
            int num = 0;
            JSONObject rowItem = resultContent.getJSONObject(index);
            if (rowItem == null || !(rowItem.get("content") instanceof JSONArray)) {
                lengths[index] = num;
                continue;
            }

            // 上方单元格跨行占用的列数
            num += rowspanNum[index];
            int curCol = 0;

            JSONArray cells = rowItem.getJSONArray("content");
            for (int c = 0; c < cells.size(); c++) {
                Object cellObj = cells.get(c);
                // A non-object entry is a 0 placeholder put here by a rowspan cell above; it is
                // already counted through rowspanNum, so it only moves curCol.
                if (!(cellObj instanceof JSONObject)) {
                    curCol++;
                    continue;
                }

                JSONObject cellItem = (JSONObject) cellObj;
                JSONObject cellAttrs = cellItem.getJSONObject("attrs");
                // A missing colspan counts as 1.
                int colspan = (cellAttrs == null || cellAttrs.get("colspan") == null) ? 1 : cellAttrs.getIntValue("colspan");

                num += colspan;

                // The initial column widths come only from the first row's cells, concatenated in
                // order.
                if (index == 0 && cellAttrs != null && cellAttrs.get("colwidth") instanceof JSONArray
                        && !((JSONArray) cellAttrs.get("colwidth")).isEmpty()) {
                    colWidth.addAll((JSONArray) cellAttrs.get("colwidth"));
                }

                // 跨行单元格在下方各行对应位置插入占位 0
                int rowspan = cellAttrs == null ? 0 : cellAttrs.getIntValue("rowspan");
                // Example: row 0 holds a cell with rowspan 3 and colspan 2 at curCol 1. Rows 1 and
                // 2 each get rowspanNum += 2 and two 0 placeholders inserted at indexes 1 and 2,
                // so their real cells shift right and index positions line up with columns. Rows
                // past the end of the table are skipped, and the insert index is capped at the
                // row's size.
                if (rowspan > 1) {
                    for (int r = 1; r < rowspan; r++) {
                        if (index + r >= resultContent.size()) {
                            continue;
                        }
                        rowspanNum[index + r] += colspan;

                        JSONObject targetRow = resultContent.getJSONObject(index + r);
                        JSONArray targetCells = targetRow == null ? null : targetRow.getJSONArray("content");
                        if (targetCells == null) {
                            continue;
                        }

                        for (int z = 0; z < colspan; z++) {
                            targetCells.add(Math.min(curCol + z, targetCells.size()), 0);
                        }
                    }
                }

                // curCol advances by colspan, so the placeholders of the next spanning cell go to
                // its true column.
                curCol += colspan;
            }

            lengths[index] = num;
        }

        // 第二步：统计最大列数
        int cellNum = 0;
        // cellNum is the width of the widest row; rows with fewer columns are padded in step
        // three.
        for (int length : lengths) {
            cellNum = Math.max(cellNum, length);
        }

        // 第三步：内容填充
        for (int rowIndex = 0; rowIndex < resultContent.size(); rowIndex++) {
            JSONObject row = resultContent.getJSONObject(rowIndex);

            // 为每行插入复制的数据
            if (lengths[rowIndex] < cellNum && row != null) {
                if (tableCellPaste != null) {
                    for (String key : tableCellPaste.keySet()) {
                        // Each key is a starting column index and must parse as an integer. Its
                        // value gives colNums, the width of the column range to copy, and
                        // cloneNum, the number of copies to add.
                        int intKey = Integer.parseInt(key);
                        JSONObject pasteInfo = tableCellPaste.getJSONObject(key);
                        int colNums = pasteInfo.getIntValue("colNums");
                        int cloneNum = pasteInfo.getIntValue("cloneNum");

                        int currCol = 0;
                        List<JSONObject> cloneCells = new ArrayList<>();
                        int insertCellIndex = 0;

                        JSONArray rowCells = row.getJSONArray("content");
                        if (rowCells != null) {
                            for (int cellIndex = 0; cellIndex < rowCells.size(); cellIndex++) {
                                Object cellObj = rowCells.get(cellIndex);
                                if (cellObj instanceof JSONObject) {
                                    JSONObject cell = (JSONObject) cellObj;
                                    JSONObject cellAttrs = cell.getJSONObject("attrs");
                                    int cellColspan = (cellAttrs == null || cellAttrs.get("colspan") == null) ? 1 : cellAttrs.getIntValue("colspan");

                                    // A cell is picked when it starts inside columns
                                    // intKey..intKey+colNums-1, or when it starts before intKey
                                    // and its colspan reaches into it. Example: key 2, colNums 1,
                                    // cells with colspans 1, 2, 1 at columns 0, 1, 3: the second
                                    // cell starts at 1 and covers column 2, so only it is picked
                                    // and insertCellIndex is 1.
                                    if ((currCol >= intKey && currCol <= intKey + colNums - 1)
                                            || (currCol < intKey && currCol + cellColspan - 1 >= intKey)) {
                                        cloneCells.add(cell);
                                        if (cloneCells.size() == 1) {
                                            insertCellIndex = cellIndex;
                                        }
                                    }
                                    currCol += cellColspan;
                                } else {
                                    // A placeholder counts as one covered column.
                                    currCol++;
                                }
                            }
                        }

                        // No cell in the range means there is nothing to copy for this key.
                        if (cloneCells.isEmpty()) {
                            continue;
                        }

                        // 查找影响的单元，进行 colspan 增加
                        JSONObject colspanCell = null;
                        for (JSONObject cloneCell : cloneCells) {
                            JSONObject ccAttrs = cloneCell.getJSONObject("attrs");
                            // getIntValue yields 0 for a missing colspan, so only cells with an
                            // explicit colspan above 1 qualify, and the first such picked cell is
                            // used.
                            if (ccAttrs != null && ccAttrs.getIntValue("colspan") > 1) {
                                colspanCell = cloneCell;
                                break;
                            }
                        }

                        if (colspanCell != null) {
                            JSONObject ccAttrs = colspanCell.getJSONObject("attrs");
                            // The spanning cell is widened instead of copied: colspan grows by
                            // cloneNum times colNums, so colspan 2 with cloneNum 2 and colNums 1
                            // becomes 4. The key's colwidth array is appended cloneNum times.
                            ccAttrs.put("colspan", ccAttrs.getIntValue("colspan") + cloneNum * colNums);
                            JSONArray cw = (ccAttrs.get("colwidth") instanceof JSONArray)
                                    ? ccAttrs.getJSONArray("colwidth") : new JSONArray();
                            if (ccAttrs.get("colwidth") == null) {
                                ccAttrs.put("colwidth", cw);
                            }
                            JSONArray pasteCw = pasteInfo.getJSONArray("colwidth");
                            if (pasteCw != null) {
                                for (int n = 0; n < cloneNum; n++) {
                                    cw.addAll(pasteCw);
                                }
                            }
                        } else {
                            // 将需要复制的单元格进行复制，并插入至相应的位置
                            JSONArray rowCellsArr = row.getJSONArray("content");
                            for (int n = 0; n < cloneNum; n++) {
                                JSONArray newCloneCells = new JSONArray();
                                for (JSONObject cloneCell : cloneCells) {
                                    JSONObject newCloneCell = ReportJsonUtils.deepClone(cloneCell);
                                    // Each copy gets a new attrs.id from WordEditorSupport.getUUid
                                    // and then goes through ReportNodeBuilder.changeAllNodeId
                                    // before it is added.
                                    newCloneCell.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                                    ReportNodeBuilder.changeAllNodeId(newCloneCell);
                                    newCloneCells.add(newCloneCell);
                                }

                                // Copies go at insertCellIndex plus colNums, capped at the row's
                                // length; for example, insertCellIndex 2 with colNums 1 inserts at
                                // 3. Every round uses the same position, so each later batch lands
                                // before the earlier one.
                                int insertPos = Math.min(insertCellIndex + colNums, rowCellsArr.size());
                                for (int z = 0; z < newCloneCells.size(); z++) {
                                    rowCellsArr.add(insertPos + z, newCloneCells.get(z));
                                }
                            }
                        }
                    }
                }

                // After padding, row 0's colwidth arrays are read again, so colWidth includes
                // widths added to widened cells.
                if (rowIndex == 0) {
                    colWidth.clear();
                    JSONArray firstRowCells = row.getJSONArray("content");
                    if (firstRowCells == null) {
                        continue;
                    }

                    for (int c = 0; c < firstRowCells.size(); c++) {
                        JSONObject cell = firstRowCells.getJSONObject(c);
                        if (cell != null && cell.get("attrs") instanceof JSONObject) {
                            Object cw = cell.getJSONObject("attrs").get("colwidth");
                            if (cw instanceof JSONArray) {
                                colWidth.addAll((JSONArray) cw);
                            }
                        }
                    }
                }
            }
        }

        JSONObject resAttrs = result.getJSONObject("attrs");
        // rowInfo is filled only when the table attrs already hold a rowInfo object. Every row
        // height is reset to 0.635, with one entry per row of the input node.
        if (resAttrs != null && resAttrs.get("rowInfo") instanceof JSONObject) {
            JSONObject rowInfo = resAttrs.getJSONObject("rowInfo");
            rowInfo.put("rows", rowNum);
            JSONArray rowHeight = new JSONArray();
            for (int r = 0; r < rowNum; r++) {
                rowHeight.add(0.635);
            }
            rowInfo.put("rowHeight", rowHeight);
        }


        // 第五步 处理表格列宽数据->整理列宽度数据
        double tableWidth = 0;
        // toNumber turns each stored width into a double; the sum is compared with the container
        // width, which cm2px converts to px.
        for (int c = 0; c < colWidth.size(); c++) {
            tableWidth += ReportJsonUtils.toNumber(colWidth.get(c));
        }

        double pageWidth = PixelCalculator.cm2px(containerWidth);
        // Widths change only when the table is wider than the container. Each column is scaled by
        // target/tableWidth, where target = max(tableMaxWidth in px, pageWidth), with a floor of
        // 10. Example: widths 300 and 500, pageWidth 400 and tableMaxWidthPx 200 give target 400,
        // so the widths become 150 and 250.
        if (tableWidth > pageWidth) {
            JSONObject nodeAttrs = node.getJSONObject("attrs");
            double tableMaxWidthPx = TableCoordinateUtils.handleTableMaxWidth2px(
                    nodeAttrs == null ? null : nodeAttrs.getJSONObject("tableMaxWidth"),
                    containerWidth);
            double tableMaxWidth = Math.max(tableMaxWidthPx, pageWidth);

            for (int c = 0; c < colWidth.size(); c++) {
                colWidth.set(c, Math.max(tableMaxWidth * ReportJsonUtils.toNumber(colWidth.get(c)) / tableWidth, 10.0));
            }

            // Every cell's colwidth is rebuilt as its slice of the scaled colWidth. The 0
            // placeholders are still in the rows at this point and each advances colIndex by one,
            // which keeps cells under a rowspan on their real columns. Indexes past the end of
            // colWidth are left out of the slice.
            for (int rIdx = 0; rIdx < resultContent.size(); rIdx++) {
                JSONObject row = resultContent.getJSONObject(rIdx);
                JSONArray rowCells = row == null ? null : row.getJSONArray("content");
                if (rowCells == null) {
                    continue;
                }

                int colIndex = 0;
                for (int cIdx = 0; cIdx < rowCells.size(); cIdx++) {
                    Object cellObj = rowCells.get(cIdx);
                    if (!(cellObj instanceof JSONObject)) {
                        colIndex++;
                        continue;
                    }

                    JSONObject cell = (JSONObject) cellObj;
                    JSONObject cellAttrs = cell.getJSONObject("attrs");
                    int cellColspan = (cellAttrs == null || cellAttrs.get("colspan") == null) ? 1 : cellAttrs.getIntValue("colspan");

                    JSONArray slice = new JSONArray();
                    for (int z = colIndex; z < colIndex + cellColspan; z++) {
                        if (z < colWidth.size()) {
                            slice.add(colWidth.get(z));
                        }
                    }

                    // A cell without attrs gets one so that the slice can be stored.
                    if (cellAttrs == null) {
                        cellAttrs = new JSONObject(true);
                        cell.put("attrs", cellAttrs);
                    }
                    cellAttrs.put("colwidth", slice);
                    colIndex += cellColspan;
                }
            }
        }

        if (resAttrs != null && resAttrs.get("colInfo") instanceof JSONObject) {
            JSONObject colInfo = resAttrs.getJSONObject("colInfo");
            // cols is the widest row count from step two; colWidth is converted from px to cm
            // whether or not it was scaled.
            colInfo.put("cols", cellNum);

            JSONArray colWidthCm = new JSONArray();
            for (int c = 0; c < colWidth.size(); c++) {
                colWidthCm.add(PixelCalculator.px2cm(ReportJsonUtils.toNumber(colWidth.get(c))));
            }
            colInfo.put("colWidth", colWidthCm);
        }

        // 移除行内跨行占位用的数字0
        for (int rIdx = 0; rIdx < resultContent.size(); rIdx++) {
            JSONObject row = resultContent.getJSONObject(rIdx);
            JSONArray rowCells = row == null ? null : row.getJSONArray("content");
            if (rowCells == null || rowCells.isEmpty()) {
                continue;
            }

            // Walking from the end lets splice remove items without shifting the indexes still to
            // visit. Any numeric entry equal to 0 is removed, which covers every placeholder
            // inserted in step one.
            for (int cIdx = rowCells.size() - 1; cIdx >= 0; cIdx--) {
                Object item = rowCells.get(cIdx);
                if (item instanceof Number && ((Number) item).doubleValue() == 0) {
                    ReportJsonUtils.splice(rowCells, cIdx, 1);
                }
            }
        }

        // 遍历单元格，使用原单元格的setheight属性值填充行高属性值
        for (int i = 0; i < (nodeContent == null ? 0 : nodeContent.size()) && i < resultContent.size(); i++) {
            JSONObject row = nodeContent.getJSONObject(i);
            if (row == null || !(row.get("content") instanceof JSONArray)
                    || ((JSONArray) row.get("content")).isEmpty()) {
                continue;
            }
            JSONArray origCells = row.getJSONArray("content");
            JSONObject resRow = resultContent.getJSONObject(i);
            JSONArray resCells = resRow == null ? null : resRow.getJSONArray("content");
            if (resCells == null) {
                continue;
            }

            for (int j = 0; j < origCells.size() && j < resCells.size(); j++) {
                JSONObject cell = origCells.getJSONObject(j);
                JSONObject resCell = resCells.getJSONObject(j);
                if (cell == null || resCell == null || !(resCell.get("attrs") instanceof JSONObject)) {
                    continue;
                }
                Object sh = cell.getJSONObject("attrs") == null ? null : cell.getJSONObject("attrs").get("setheight");
                // setheight counts as unset when it is null, false, numeric 0 or an empty string.
                // Such cells get TABLE_CELL_MIN_HEIGHT, 24, so for example false gives 24; any
                // other value goes through toNumber.
                boolean falsy = sh == null || Boolean.FALSE.equals(sh)
                        || (sh instanceof Number && ((Number) sh).doubleValue() == 0)
                        || (sh instanceof String && ((String) sh).isEmpty());
                resCell.getJSONObject("attrs").put("setheight", falsy
                        ? WordEditorConstants.TABLE_CELL_MIN_HEIGHT
                        : ReportJsonUtils.toNumber(sh));
            }
        }
        return result;
    }

}
