/*
 * Turns an array of data items into editor table nodes, each built by
 * ElnTableNodeBuilder.creatTableNode, with blank separator paragraphs between them. handleELNTable
 * splices the results into a cell's content in place of one paragraph and records the new table
 * ids in ElnNodeModels.elnTableIds, while handleNormalElnHandle returns the node list built
 * against a section width. Both push the field name and each "[i]" index onto dataSetPath before
 * building and pop them afterwards, so the path the builder sees names the current item. Items
 * shaped as report > sheet are expanded into one table per sheet.
 */
package com.garnedor.document.word.utils.dealReport.eln;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.DealReport;

/**
 * 电子实验本表格处理（handleELNTable + handleNormalElnHandle）。
 * 依赖 ElnNodeModels 基础设施与 ElnTableNodeBuilder.creatTableNode。
 */
final class ElnTableHandler {

    /**
     * 是否为 report > sheet 结构值：
     * type 为 report 且 value 非空数组，且 value 中每项为 sheet 且其 value 为非空数组。
     */
    static boolean isReportSheetValue(JSONObject dataItem) {
        // Stops at the first mismatch; e.g. a report whose second entry is a sheet with an empty
        // value array returns false, and the whole item then goes through the single-table branch.
        if (dataItem == null || !"report".equals(dataItem.getString("type"))) return false;
        JSONArray value = dataItem.getJSONArray("value");
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.size(); i++) {
            JSONObject item = value.getJSONObject(i);
            if (item == null || !"sheet".equals(item.getString("type"))) return false;
            JSONArray itemValue = item.getJSONArray("value");
            if (itemValue == null || itemValue.isEmpty()) return false;
        }
        return true;
    }

    /** 构造块间空段落（elnTableDataSet + isRepeatClone:true + 1 个空格文本）。 */
    private static JSONObject newBlankParagraph(String fieldName) {
        // Placed between tables and tagged with the field name, like the tables of the same
        // dataset.
        JSONObject p = ElnNodeModels.newParagraphNodeModel();
        p.getJSONObject("attrs").put("elnTableDataSet", fieldName);
        p.getJSONObject("attrs").put("isRepeatClone", true);
        p.getJSONArray("content").add(ElnNodeModels.creatTextNode(" ", new JSONObject(true)));
        return p;
    }

    /** 替换段落内容为单个空格文本（新 content）。 */
    private static void replaceParagraphContent(JSONArray cellContent, int parIndex) {
        // The paragraph node stays in place with its attrs, but its content is replaced by a new
        // list holding only a space text.
        JSONObject parNode = cellContent.getJSONObject(parIndex);
        JSONArray parContent = new JSONArray();
        parContent.add(ElnNodeModels.creatTextNode(" ", new JSONObject(true)));
        parNode.put("content", parContent);
    }

    /**
     * 处理电子实验本表格：把 cell 中 parIndex 处的段落替换为生成的表格节点。
     * dataSetPath 传 null 即用 []。始终返回 cell。
     */
    public static JSONObject handleELNTable(Object data, int parIndex, JSONObject cell, String fieldName, JSONArray dataSetPath) {
        // A null path is replaced by a local array, so nothing outside sees path changes; a passed
        // array is modified during the call and restored on normal return.
        if (dataSetPath == null) {
            dataSetPath = new JSONArray();
        }
        JSONArray cellContent = cell.getJSONArray("content");
        // Empty arrays and non-array data skip to the emptying step at the end of the method.
        if (data instanceof JSONArray && !((JSONArray) data).isEmpty()) {
            JSONArray dataArr = (JSONArray) data;
            JSONArray tableIds = new JSONArray();
            JSONArray newNodes = new JSONArray();

            // The first segment has no dot, so with an empty path and field "rows" the path
            // becomes ["rows", "[0]"], and with ["a"] it becomes ["a", ".rows", "[0]"].
            dataSetPath.add((dataSetPath.isEmpty() ? "" : ".") + fieldName);

            // 使用for循环，以便能够访问当前索引i
            for (int i = 0; i < dataArr.size(); i++) {
                dataSetPath.add("[" + i + "]");
                // Working on a clone keeps the crossPageBreakAllRow writes below off the caller's
                // data.
                JSONObject dataItem = ElnNodeModels.cloneDeep(dataArr.getJSONObject(i));
                if (isReportSheetValue(dataItem)) {
                    JSONArray value = dataItem.getJSONArray("value");
                    for (int j = 0; j < value.size(); j++) {
                        // crossPageBreakAllRow 默认为 true（字段不存在或为 true 都跨页，仅显式 false 不跨）
                        value.getJSONObject(j).put("crossPageBreakAllRow", !Boolean.FALSE.equals(dataItem.getBoolean("crossPageBreakAllRow")));
                        Object newTable = ElnTableNodeBuilder.creatTableNode(value.getJSONObject(j), cell, fieldName, dataSetPath, "cell", 0);
                        // A null result from the builder is skipped, and no separator is added for
                        // it.
                        if (ElnNodeModels.isTruthy(newTable)) {
                            JSONObject newTableNode = (JSONObject) newTable;
                            newTableNode.getJSONObject("attrs").put("elnTableDataSet", fieldName);
                            tableIds.add(newTableNode.getJSONObject("attrs").get("id"));
                            newNodes.add(newTableNode);
                            // Separators go only between sheets, so a report with 3 sheets yields
                            // table, blank, table, blank, table.
                            if (j < value.size() - 1) {
                                newNodes.add(newBlankParagraph(fieldName));
                            }
                        }
                    }
                    // A further blank paragraph separates this item's tables from the next item's.
                    if (i < dataArr.size() - 1) {
                        newNodes.add(newBlankParagraph(fieldName));
                    }
                    // elnTable格式的cellContent[1]以上都不要了
                    if (cellContent != null && !cellContent.isEmpty()) {
                        // Index 0 is the paragraph about to be replaced; every later node already
                        // in the cell gets isRepeatClone true.
                        for (int index = 1; index < cellContent.size(); index++) {
                            JSONObject item = cellContent.getJSONObject(index);
                            if (item != null && item.getJSONObject("attrs") != null) {
                                item.getJSONObject("attrs").put("isRepeatClone", true);
                            }
                        }
                    }
                } else {
                    Object newTable = ElnTableNodeBuilder.creatTableNode(dataArr.getJSONObject(i), cell, fieldName, dataSetPath, "cell", 0);
                    if (ElnNodeModels.isTruthy(newTable)) {
                        JSONObject newTableNode = (JSONObject) newTable;
                        // Tables after the first item are flagged isRepeatClone; the first keeps
                        // the template's false.
                        if (i > 0) {
                            newTableNode.getJSONObject("attrs").put("isRepeatClone", true);
                        }
                        newTableNode.getJSONObject("attrs").put("elnTableDataSet", fieldName);
                        tableIds.add(newTableNode.getJSONObject("attrs").get("id"));
                        newNodes.add(newTableNode);
                        if (i < dataArr.size() - 1) {
                            newNodes.add(newBlankParagraph(fieldName));
                        }
                    }
                }
                // Pops "[i]" so the next index replaces it rather than piling up.
                dataSetPath.remove(dataSetPath.size() - 1); // 移除当前元素路径
            }
            // Pops the field segment pushed before the loop, leaving the path as it was on entry.
            dataSetPath.remove(dataSetPath.size() - 1); // 移除集合路径

            if (!newNodes.isEmpty()) {
                // Replaces the single paragraph at parIndex with all new nodes; e.g. two tables
                // plus one blank paragraph give three nodes and addContentNum 2.
                ElnNodeModels.splice(cellContent, parIndex, 1, newNodes);
                // -1 为扣掉原本就存在的一个
                cell.getJSONObject("attrs").put("addContentNum", newNodes.size() - 1);
            } else {
                // When every builder call returned null, the paragraph is kept but emptied.
                replaceParagraphContent(cellContent, parIndex);
            }

            // Overwrites the shared list, so getElnTableIds reports this call's tables only.
            ElnNodeModels.elnTableIds = tableIds;
            return cell;
        }
        // 替换为空内容
        replaceParagraphContent(cellContent, parIndex);
        return cell;
    }

    /**
     * 获取 ELN 表格 ID 列表。
     * 由 handleELNTable 处理非空数据时写入；此前返回空数组。
     */
    public static JSONArray getElnTableIds() {
        // Returns the shared array itself, the same object each time until the next handleELNTable
        // run with data.
        return ElnNodeModels.elnTableIds;
    }

    /**
     * 处理具有独立ELN处理方式的数据：data 为非空数组时生成表格节点列表，否则返回 null。
     * isDevMode 在数组分支首步赋值。
     */
    public static JSONArray handleNormalElnHandle(Object data, JSONObject databindNode, double sectionWidth,
                                                  String fieldName, DealReport self) {
        if (data instanceof JSONArray && !((JSONArray) data).isEmpty()) {
            JSONArray dataArr = (JSONArray) data;
            JSONArray tableNodes = new JSONArray();
            JSONArray tableIds = new JSONArray();

            // Copies DealReport's static dev flag into the shared one; a null self forces false.
            ElnNodeModels.isDevMode = self != null && DealReport.isDevMode;
            // With a non-null self and path, DealReport.dataSetPath itself is modified during the
            // loop; pushes and pops are balanced, so it ends as it started on normal return.
            JSONArray dataSetPath = (self != null && DealReport.dataSetPath != null) ? DealReport.dataSetPath : new JSONArray();

            dataSetPath.add((dataSetPath.isEmpty() ? "" : ".") + fieldName);

            // 使用for循环，以便能够访问当前索引i
            for (int i = 0; i < dataArr.size(); i++) {
                dataSetPath.add("[" + i + "]");
                JSONObject dataItem = ElnNodeModels.cloneDeep(dataArr.getJSONObject(i));
                if (isReportSheetValue(dataItem)) {
                    JSONArray value = dataItem.getJSONArray("value");
                    for (int j = 0; j < value.size(); j++) {
                        // crossPageBreakAllRow 默认为 true（字段不存在或为 true 都跨页，仅显式 false 不跨）
                        value.getJSONObject(j).put("crossPageBreakAllRow", !Boolean.FALSE.equals(dataItem.getBoolean("crossPageBreakAllRow")));
                        Object newTable = ElnTableNodeBuilder.creatTableNode(value.getJSONObject(j), databindNode, fieldName, dataSetPath, "sectionWidth", sectionWidth);
                        if (ElnNodeModels.isTruthy(newTable)) {
                            // In this mode the builder may return an array of nodes, which is
                            // appended as-is without setting elnTableDataSet or collecting ids.
                            if (newTable instanceof JSONArray) {
                                tableNodes.addAll((JSONArray) newTable);
                            } else {
                                JSONObject newTableNode = (JSONObject) newTable;
                                newTableNode.getJSONObject("attrs").put("elnTableDataSet", fieldName);
                                tableIds.add(newTableNode.getJSONObject("attrs").get("id"));
                                tableNodes.add(newTableNode);
                            }
                            if (j < value.size() - 1) {
                                tableNodes.add(newBlankParagraph(fieldName));
                            }
                        }
                    }
                    if (i < dataArr.size() - 1) {
                        tableNodes.add(newBlankParagraph(fieldName));
                    }
                    // elnTable格式的cellContent[1]以上都不要了
                    if (!tableNodes.isEmpty()) {
                        // Runs over every node gathered so far, including those from earlier
                        // items, flagging all but the first as isRepeatClone.
                        for (int index = 1; index < tableNodes.size(); index++) {
                            JSONObject item = tableNodes.getJSONObject(index);
                            if (item != null && item.getJSONObject("attrs") != null) {
                                item.getJSONObject("attrs").put("isRepeatClone", true);
                            }
                        }
                    }
                } else {
                    Object newTable = ElnTableNodeBuilder.creatTableNode(dataItem, databindNode, fieldName, dataSetPath, "sectionWidth", sectionWidth);
                    if (ElnNodeModels.isTruthy(newTable)) {
                        if (newTable instanceof JSONArray) {
                            tableNodes.addAll((JSONArray) newTable);
                        } else {
                            JSONObject newTableNode = (JSONObject) newTable;
                            if (i > 0) {
                                newTableNode.getJSONObject("attrs").put("isRepeatClone", true);
                            }
                            newTableNode.getJSONObject("attrs").put("elnTableDataSet", fieldName);
                            tableIds.add(newTableNode.getJSONObject("attrs").get("id"));
                            tableNodes.add(newTableNode);
                        }
                        if (i < dataArr.size() - 1) {
                            tableNodes.add(newBlankParagraph(fieldName));
                        }
                    }
                }
                dataSetPath.remove(dataSetPath.size() - 1); // 移除当前元素路径
            }
            dataSetPath.remove(dataSetPath.size() - 1); // 移除集合路径

            // The list may be empty when every builder call returned null; null is returned only
            // for empty or non-array data.
            return tableNodes;
        }

        return null;
    }
}
