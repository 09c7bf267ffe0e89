package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多级表头相同内容合并工具类。
 *
 * <ul>
 *   <li><b>竖向（mergeRowTableMultiLevelHeaderVertical）</b>：表头区（{@code bindData.bindArea == 'header'} 的行）中，
 *       若表头单元格 {@code bindData.rules.sameCombine} 为真，其下相邻行中与之<b>列起始位置</b>与<b>列宽（colspan）</b>
 *       相同且文本内容完全一致的单元格，将被吸收为多行垂直合并（保留首行文本，其余行单元格整体删除）。</li>
 *   <li><b>横向（mergeColTableMultiLevelHeaderHorizontal）</b>：表头列（{@code bindArea == 'header'} 的单元格）上，
 *       对<b>连续</b>且<b>占行数(rowspan)相同</b>且内容一致的单元格，将被吸收为横向合并：放大 colspan 并同步扩充 colwidth，
 *       被吸收的单元格整体删除。</li>
 * </ul>
 *
 * <p>说明：</p>
 * <ul>
 *   <li>实现基于文档 JSON（{@link JSONArray}/{@link JSONObject}）修改。</li>
 *   <li>两个方法都是“原位修改”，不返回新对象；在扩张 colspan/rowspan 时，不会重新处理本次新纳入的子单元格。</li>
 * </ul>
 */
final class MultiLevelHeaderMergeUtils {

    private MultiLevelHeaderMergeUtils() {
        // 工具类，禁止实例化
    }

    /**
     * 单个单元格及其所在的行“跨度展开”后的位置，用于判断相同内容合并的邻接关系。
     */
    private static final class CellBox {
        final int row;
        final int col;
        final int spanC;
        final int spanR;
        final JSONObject cell;

        CellBox(int row, int col, int spanC, int spanR, JSONObject cell) {
            this.row = row;
            this.col = col;
            this.spanC = spanC;
            this.spanR = spanR;
            this.cell = cell;
        }
    }

    /**
     * 取单元格的纯文本：顺序拼接 type=text 的节点 text 字段，剔除零宽字符/BOM 后去除两端空白。
     *
     * @param cell 单元格节点
     * @return 拼接后的文本（非 null，可能为空字符串）
     */
    static String getCellPlainText(JSONObject cell) {
        StringBuilder texts = new StringBuilder();
        walkCellText(cell, texts);
        // Java 自带 String.trim() 仅处理 ≤ \u0020 的字符，无法消除零宽空格（\u200B）与 BOM（\uFEFF）；
        // 此处先剔除零宽/BOM 字符，再用 JS 同等语义的 trim 处理两端空白。
        return jsTrim(texts.toString().replaceAll("[\\u200B-\\u200D\\uFEFF]", ""));
    }

    private static void walkCellText(Object node, StringBuilder texts) {
        if (!(node instanceof JSONObject)) {
            return;
        }
        JSONObject n = (JSONObject) node;
        if ("text".equals(n.getString("type"))) {
            Object text = n.get("text");
            // 仅拼接“真值”文本（按 JS 布尔求值语义）
            if (ReportJsonUtils.isTruthy(text)) {
                texts.append(String.valueOf(text));
            }
        }
        Object content = n.get("content");
        if (content instanceof JSONArray) {
            JSONArray arr = (JSONArray) content;
            for (int i = 0; i < arr.size(); i++) {
                walkCellText(arr.get(i), texts);
            }
        }
    }

    /**
     * 按 JS {@code String.prototype.trim()} 的语义剔除两端空白字符。
     *
     * <p>剔除集合：</p>
     * {@code \t \n \v \f \r}、{@code U+0020} 半角空格、{@code U+00A0} 不换行空格、{@code U+1680}、
     * {@code U+2000..U+200A}、{@code U+2028}、{@code U+2029}、{@code U+202F}、{@code U+205F}、{@code U+3000}。
     * 零宽字符与 BOM 已由 {@link #getCellPlainText(JSONObject)} 在调用前单独 replaceAll 处理。
     */
    private static String jsTrim(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && isJsWhiteSpace(s.charAt(start))) {
            start++;
        }
        while (end > start && isJsWhiteSpace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(start, end);
    }

    private static boolean isJsWhiteSpace(char c) {
        switch (c) {
            case '\t':
            case '\n':
            case '\u000B':
            case '\f':
            case '\r':
            case ' ':        // U+0020
            case '\u00A0':   // U+00A0
            case '\u1680':   // U+1680
            case '\u2028':   // U+2028（LineTerminator）
            case '\u2029':   // U+2029（LineTerminator）
            case '\u202F':   // U+202F
            case '\u205F':   // U+205F
            case '\u3000':   // U+3000
                return true;
            default:
                // \u2000..\u200A（不同宽度的空格，不含零宽空格 U+200B）
                return c >= '\u2000' && c <= '\u200A';
        }
    }

    /**
     * 表头多级合并-竖向合并：具有多级表头的表体，进行内容的相同项合并（只处理 rowspan）。
     *
     * <p>根据 {@code bindData.rules.sameCombine}，对表头行（连续 header 区的前几行）中可合并单元格，
     * 沿列向下查找相邻行与之相同内容并扩张 rowspan，被吸收的单元格整体删除。</p>
     *
     * @param rows 报表 JSON 的 rows 数组（为 null 时直接返回）
     */
    static void mergeRowTableMultiLevelHeaderVertical(JSONArray rows) {
        if (rows == null || rows.size() < 2) {
            return;
        }

        int headerRowCount = 0;
        while (headerRowCount < rows.size() && isHeaderRow(rows.getJSONObject(headerRowCount))) {
            headerRowCount++;
        }
        if (headerRowCount < 2) {
            return;
        }

        // 遍历表头各行的各单元格，一旦命中第一个 sameCombine 为真的单元格即退出
        boolean enabled = false;
        for (int r = 0; r < headerRowCount && !enabled; r++) {
            JSONObject rowNode = rows.getJSONObject(r);
            JSONArray content = rowNode == null ? null : rowNode.getJSONArray("content");
            for (int c = 0; content != null && c < content.size(); c++) {
                JSONObject rules = bindRulesOf(content.getJSONObject(c));
                if (ReportJsonUtils.isTruthy(rules == null ? null : rules.get("sameCombine"))) {
                    enabled = true;
                    break;
                }
            }
        }
        if (!enabled) {
            return;
        }

        List<CellBox> boxes = spreadBoxes(rows, headerRowCount);
        Map<String, CellBox> boxAt = new HashMap<>();
        for (CellBox b : boxes) {
            boxAt.put(b.row + "-" + b.col, b);
        }

        // 记录被吸收的单元格 JSON（按所在行 row 分组），在主循环结束后整体删除
        Map<Integer, Set<JSONObject>> victims = new LinkedHashMap<>();

        for (CellBox b : boxes) {
            Set<JSONObject> swallowed = victims.get(b.row);
            if (swallowed != null && swallowed.contains(b.cell)) {
                continue;
            }
            String text = getCellPlainText(b.cell);
            if (text.isEmpty()) {
                continue;
            }
            int spanR = b.spanR;
            while (true) {
                CellBox next = boxAt.get((b.row + spanR) + "-" + b.col);
                if (next == null || next.spanC != b.spanC
                        || !getCellPlainText(next.cell).equals(text)) {
                    break;
                }
                spanR += next.spanR;
                victimsRow(victims, next.row).add(next.cell);
            }
            if (spanR != b.spanR) {
                ReportJsonUtils.attrsOf(b.cell).put("rowspan", spanR);
            }
        }

        // 删除所有被吸收的单元格
        deleteVictims(rows, victims);
    }

    /**
     * 表头多级合并-横向合并：具有多级表头的表头，进行内容的相同项合并（只处理 colspan）。
     *
     * <p>根据 {@code bindData.rules.sameCombine}，对表头列可合并单元格（连续且占行数相同），
     * 沿行向右查找相邻列与之相同内容并扩张 colspan + colwidth，被吸收的单元格整体删除。</p>
     *
     * @param rows 报表 JSON 的 rows 数组（为 null 时直接返回）
     */
    static void mergeColTableMultiLevelHeaderHorizontal(JSONArray rows) {
        if (rows == null || rows.size() < 1) {
            return;
        }

        List<CellBox> boxes = spreadBoxes(rows, rows.size());

        int headerColCount = 0;
        while (true) {
            boolean any = false;
            boolean allHeader = true;
            for (CellBox b : boxes) {
                if (b.col != headerColCount) {
                    continue;
                }
                any = true;
                // 命中首个非表头单元格即退出
                if (!isHeaderCell(b.cell)) {
                    allHeader = false;
                    break;
                }
            }
            if (!any || !allHeader) {
                break;
            }
            headerColCount++;
        }
        if (headerColCount < 2) {
            return;
        }

        // 在前 headerColCount 列中，一旦命中第一个「表头单元格且 sameCombine 为真」即退出
        boolean enabled = false;
        for (CellBox b : boxes) {
            if (b.col >= headerColCount) {
                continue;
            }
            if (!isHeaderCell(b.cell)) {
                continue;
            }
            JSONObject rules = bindRulesOf(b.cell);
            if (ReportJsonUtils.isTruthy(rules == null ? null : rules.get("sameCombine"))) {
                enabled = true;
                break;
            }
        }
        if (!enabled) {
            return;
        }

        Map<String, CellBox> boxAt = new HashMap<>();
        for (CellBox b : boxes) {
            boxAt.put(b.row + "-" + b.col, b);
        }

        Map<Integer, Set<JSONObject>> victims = new LinkedHashMap<>();

        for (CellBox b : boxes) {
            if (b.col >= headerColCount) {
                continue;
            }
            Set<JSONObject> swallowed = victims.get(b.row);
            if (swallowed != null && swallowed.contains(b.cell)) {
                continue;
            }
            String text = getCellPlainText(b.cell);
            if (text.isEmpty()) {
                continue;
            }
            JSONObject cellAttrs = ReportJsonUtils.attrsOf(b.cell);
            Object colwidthRaw = cellAttrs.get("colwidth");
            JSONArray colwidthArr = colwidthRaw instanceof JSONArray ? (JSONArray) colwidthRaw : null;
            // 无 colwidth 时默认列宽 10
            Object baseWidth = colwidthArr != null && !colwidthArr.isEmpty() ? colwidthArr.get(0) : Integer.valueOf(10);

            int spanC = b.spanC;
            List<Object> colwidth = new ArrayList<>();
            for (int i = 0; i < spanC; i++) {
                colwidth.add(baseWidth);
            }
            while (true) {
                CellBox next = boxAt.get(b.row + "-" + (b.col + spanC));
                if (next == null || next.spanR != b.spanR
                        || !getCellPlainText(next.cell).equals(text)) {
                    break;
                }
                Object nextWidthsRaw = ReportJsonUtils.attrsOf(next.cell).get("colwidth");
                JSONArray nextCw = nextWidthsRaw instanceof JSONArray ? (JSONArray) nextWidthsRaw : null;
                List<Object> nextWidths = new ArrayList<>();
                if (nextCw == null || nextCw.isEmpty()) {
                    for (int i = 0; i < next.spanC; i++) {
                        nextWidths.add(baseWidth);
                    }
                } else {
                    for (int i = 0; i < Math.min(next.spanC, nextCw.size()); i++) {
                        nextWidths.add(nextCw.get(i));
                    }
                }
                while (nextWidths.size() < next.spanC) {
                    nextWidths.add(baseWidth);
                }
                colwidth.addAll(nextWidths);
                spanC += next.spanC;
                victimsRow(victims, next.row).add(next.cell);
            }
            if (spanC != b.spanC) {
                cellAttrs.put("colspan", spanC);
                JSONArray colwidthOut = new JSONArray();
                colwidthOut.addAll(colwidth);
                cellAttrs.put("colwidth", colwidthOut);
            }
        }

        deleteVictims(rows, victims);
    }

    /**
     * 展开表格的单元格，得到每个单元格在网格中的占用矩形（行、列、跨列、跨行、单元格本身）。
     *
     * @param rows     行集合
     * @param rowCount 参与展开的行数（竖向取表头行数、横向取全部行数）
     * @return 展开后的单元格方块列表（按行、列的展开顺序）
     */
    private static List<CellBox> spreadBoxes(JSONArray rows, int rowCount) {
        List<Set<Integer>> occupied = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            occupied.add(new HashSet<>());
        }
        List<CellBox> boxes = new ArrayList<>();
        for (int r = 0; r < rowCount; r++) {
            JSONObject rowNode = rows.getJSONObject(r);
            JSONArray content = rowNode == null ? null : rowNode.getJSONArray("content");
            int col = 0;
            for (int ci = 0; content != null && ci < content.size(); ci++) {
                JSONObject cell = content.getJSONObject(ci);
                while (occupied.get(r).contains(col)) {
                    col++;
                }
                Integer colspan = ReportJsonUtils.attrsOf(cell).getInteger("colspan");
                int spanC = colspan == null || colspan == 0 ? 1 : colspan;
                Integer rowspan = ReportJsonUtils.attrsOf(cell).getInteger("rowspan");
                int spanR = rowspan == null || rowspan == 0 ? 1 : rowspan;
                for (int rr = r; rr < r + spanR; rr++) {
                    for (int cc = col; cc < col + spanC; cc++) {
                        if (rr < rowCount) {
                            occupied.get(rr).add(cc);
                        }
                    }
                }
                boxes.add(new CellBox(r, col, spanC, spanR, cell));
                col += spanC;
            }
        }
        return boxes;
    }

    /**
     * 判断行是否判定为表头的行：row.attrs.bindData.bindArea == 'header'。
     */
    private static boolean isHeaderRow(JSONObject rowNode) {
        JSONObject bind = ReportJsonUtils.attrsOf(rowNode).getJSONObject("bindData");
        return bind != null && "header".equals(bind.getString("bindArea"));
    }

    /**
     * 判断单元格是否判定为表头的单元格：cell.attrs.bindData.bindArea == 'header'。
     */
    private static boolean isHeaderCell(JSONObject cell) {
        JSONObject bind = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
        return bind != null && "header".equals(bind.getString("bindArea"));
    }

    private static JSONObject bindRulesOf(JSONObject cell) {
        JSONObject bind = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
        return bind == null ? null : bind.getJSONObject("rules");
    }

    private static Set<JSONObject> victimsRow(Map<Integer, Set<JSONObject>> victims, int row) {
        Set<JSONObject> set = victims.get(row);
        if (set == null) {
            set = Collections.newSetFromMap(new IdentityHashMap<>());
            victims.put(row, set);
        }
        return set;
    }

    /**
     * 删除标记为被吸收的单元格。
     *
     * <p>逐行从 {@code row.content} 中按对象引用删除（自后向前扫描）。</p>
     */
    private static void deleteVictims(JSONArray rows, Map<Integer, Set<JSONObject>> victims) {
        for (Map.Entry<Integer, Set<JSONObject>> e : victims.entrySet()) {
            int row = e.getKey();
            if (row < 0 || row >= rows.size()) {
                continue;
            }
            JSONArray content = rows.getJSONObject(row) == null ? null : rows.getJSONObject(row).getJSONArray("content");
            if (content == null) {
                continue;
            }
            for (int i = content.size() - 1; i >= 0; i--) {
                JSONObject cell = content.getJSONObject(i);
                if (cell != null && e.getValue().contains(cell)) {
                    ReportJsonUtils.splice(content, i, 1);
                }
            }
        }
    }
}
