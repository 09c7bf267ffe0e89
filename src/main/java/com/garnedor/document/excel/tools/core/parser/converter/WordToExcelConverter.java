package com.garnedor.document.excel.tools.core.parser.converter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.excel.tools.core.dto.TableConvertResult;
import com.garnedor.document.excel.tools.core.parser.enums.WordToExcelEnum;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将word格式json转换成为excel格式json
 *
 */
public class WordToExcelConverter {

    public static Logger logger = LoggerFactory.getLogger(WordToExcelConverter.class);

    static ThreadLocal<Map<String, String>> styleMap = ThreadLocal.withInitial(HashMap::new);

    public static void convertWordToExcel(Map<String, Object> sheetDataSetMap, Map<Integer, Map<Integer, ICellDataVo>> cellDatas) {
        // 缓存已解析的数据集
        Map<String, JSONObject> parsedDataSets = new HashMap<>();
        Map<String, Boolean> modifiedDataSets = new HashMap<>();
        for (Map.Entry<Integer, Map<Integer, ICellDataVo>> entry : cellDatas.entrySet()) {
            for (Map.Entry<Integer, ICellDataVo> cell : entry.getValue().entrySet()) {
                try {
                    ICellDataVo cellData = cell.getValue();
                    Map<String, Object> custom = cellData.getCustom();
                    if (HussarUtils.isNotEmpty(custom) && HussarUtils.isNotEmpty(custom.get("field"))) {
                        Map<String, Object> map = (Map<String, Object>) custom.get("field");
                        String dataSetId = map.get("dataSetId").toString();
                        // 使用缓存，避免重复解析
                        JSONObject dataSet = parsedDataSets.get(dataSetId);
                        if (dataSet == null) {
                            Object raw = sheetDataSetMap.get(dataSetId);
                            if (raw == null) {
                                continue;
                            }
                            Object parsed = JSONObject.parse(raw.toString());
                            if (!(parsed instanceof JSONObject)) {
                                continue;
                            }
                            dataSet = (JSONObject) parsed;
                            parsedDataSets.put(dataSetId, dataSet);
                        }
                        String field = map.get("field").toString();
                        JSONObject data = dataSet.getJSONObject(field);
                        JSONObject fieldParent = dataSet;
                        if (HussarUtils.isEmpty(data)) {
                            // 部分格式的字段嵌套在第一层的第一个值中
                            Object firstValue = dataSet.values().iterator().next();
                            if (firstValue instanceof JSONObject) {
                                fieldParent = (JSONObject) firstValue;
                                data = fieldParent.getJSONObject(field);
                            }
                        }
                        if (HussarUtils.isNotEmpty(data) && "word".equals(data.get("type").toString())) {
                            JSONObject result = convertToExcel(data, 0, 0);
                            JSONArray values = new JSONArray();
                            values.add(result);
                            // 将格式设置回到json中
                            JSONObject object = new JSONObject();
                            object.put("type", "excel");
                            object.put("value", values);
                            fieldParent.put(field, object);
                            modifiedDataSets.put(dataSetId, Boolean.TRUE);
                        }
                    }
                } catch (Exception e) {
                    logger.warn("单元格数据转换异常，跳过该单元格处理: row={}, col={}", entry.getKey(), cell.getKey(), e);
                }
            }
        }
        // 将修改后的数据集写回sheetDataSetMap
        for (Map.Entry<String, Boolean> entry : modifiedDataSets.entrySet()) {
            JSONObject dataSet = parsedDataSets.get(entry.getKey());
            if (dataSet != null) {
                sheetDataSetMap.put(entry.getKey(), dataSet.toJSONString());
            }
        }
    }

    public static String extractDataField(String expression) {
        if (expression == null || expression.isEmpty()) {
            return null;
        }
        String content = expression.replaceAll("[#{}]", "");
        String[] parts = content.split("\\.");
        return parts.length >= 2 ? parts[1] : null;
    }

    public static JSONObject convertToExcel(JSONObject data, Integer row ,Integer col) {
        // 默认样式只写入本次结果的styles，每次转换重新生成
        styleMap.remove();
        // result用于返回最终的json
        JSONObject result = new JSONObject();
        // 存放每个表格单元格数据
        JSONObject cellData = new JSONObject();
        // 存放合并单元格数据
        JSONArray mergeData = new JSONArray();
        // 存放单元格样式数据
        JSONObject styles = new JSONObject();
        // 存放行高
        JSONObject rowData = new JSONObject();
        // word各种元素
        JSONArray nodes = data.getJSONArray("value");
        // 待填充的行和列
        int currentRow = row, baseCol = col, rowCount = 0, colCount = 1;
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String type = node.getString("type");
            if (WordToExcelEnum.WORD_PARAGRAPH.getName().equals(type)) {
                buildParagraph(node, currentRow, baseCol, cellData, styles);
                rowCount++;
                currentRow++;
            } else {
                if (WordToExcelEnum.WORD_TABLE.getName().equals(type)) {
                    TableConvertResult tableResult = convertTable(node, currentRow, baseCol, cellData, styles, mergeData, rowData);
                    // 保证解析的表格属性中存在rows 和 cols 属性，否则表格数据不会存值
                    try {
                        rowCount += node.getJSONObject(WordToExcelEnum.WORD_ATTRS.getName()).getJSONObject("rowInfo").getInteger("rows");
                        colCount += node.getJSONObject(WordToExcelEnum.WORD_ATTRS.getName()).getJSONObject("colInfo").getInteger("cols") - 1;
                        // 将currentRow设置为表格结束行的下一行
                        currentRow = tableResult.getMaxRow() + 1;
                    } catch (Exception e) {
                        logger.error("请检查表格属性attrs，找不到行列数rows或cols:{}", e.getMessage());
                    }
                }
                if (WordToExcelEnum.WORD_TEXT.getName().equals(type)) {
                    buildText(node, currentRow, baseCol, cellData, styles);
                    rowCount++;
                    currentRow++;
                } else if (WordToExcelEnum.WORD_IMAGE.getName().equals(type)) {
                    // 图片填充
                    buildImage(node, currentRow, baseCol, cellData, styles);
                    rowCount++;
                    currentRow++;
                }
            }
        }
        result.put("cellData", cellData);
        result.put("styles", styles);
        result.put("mergeData", mergeData);
        result.put("rowData", rowData);
        result.put("columnData", new JSONObject());
        result.put("dataType", "table");
        result.put("rowCount", rowCount);
        result.put("columnCount", colCount);
        return result;
    }

    /**
     * 图片填充 word中导入的图片默认居中对齐
     */
    private static void buildImage(JSONObject node, int row, int col, JSONObject cellData, JSONObject styles) {
        // 单元格数据
        JSONObject cell = new JSONObject();
        // 单元格类型type （行号全局从0开始）
        cell.put("t", 0);
        // 单元格的p对象
        cell.put("p", buildImageRichText(node));
        cell.put("v", "");
        String styleId = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        if (styleMap.get().containsKey("default")) {
            cell.put("s", styleMap.get().get("default"));
        } else {
            buildDefaultCellStyle(styles);
            cell.put("s", styleMap.get().get("default"));
        }
        putCell(cellData, row, col, cell);
    }

    /**
     * 文本填充
     */
    private static void buildText(JSONObject node, int row, int col, JSONObject cellData, JSONObject styles) {
        // 单元格数据
        JSONObject cell = new JSONObject();
        // 单元格类型type  3.0是numberdata  0是string    （行号全局从0开始）
        cell.put("t", 0);
        // 单元格的p对象（读取富文本格式）
        cell.put("p", buildTextRichText(node));
        cell.put("v", "");
        String styleId = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        if (styleMap.get().containsKey("default")) {
            cell.put("s", styleMap.get().get("default"));
        } else {
            buildDefaultCellStyle(styles);
            cell.put("s", styleMap.get().get("default"));
        }
        putCell(cellData, row, col, cell);
    }

    // 处理一个单元格里面有多个段落的文字部分，图片单独处理
    private static JSONObject buildTextRichText(JSONArray paragraphs) {
        JSONArray customRanges = new JSONArray();
        // d 对象
        JSONObject richText = new JSONObject();
        // 唯一标识 id
        richText.put("id", "d");
        // 富文本数据 body
        JSONObject body = new JSONObject();
        // body 中的 dataStream
        StringBuilder dataStream = new StringBuilder();
        // 样式数据 textRuns
        JSONArray textRuns = new JSONArray();
        // 存放段落信息
        JSONArray paragraphList = new JSONArray();
        int index = 0;
        // 按照正常的逻辑只需要段落层
        for (int i = 0; i < paragraphs.size(); i++) {
            JSONObject paragraph = paragraphs.getJSONObject(i);
            JSONArray contents = paragraph.getJSONArray("content");
            if (contents != null) {
                int paragraphStart = index;
                for (int j = 0; j < contents.size(); j++) {
                    JSONObject node = contents.getJSONObject(j);
                    if (!"text".equals(node.getString("type"))) {
                        logger.warn("单元格中既有文本，又有图片，省略图片");
                    } else {
                        String text = node.getString("text");
                        if (text == null || text.isEmpty()) {
                            continue;
                        }
                        index = buildTextRuns(index, text, dataStream, node, customRanges, textRuns);
                    }
                }
                // 段落结束符，最后一个段落以\r\n结尾
                if (i == paragraphs.size() - 1) {
                    dataStream.append("\r\n");
                    index += 2;
                } else {
                    dataStream.append("\r");
                    index += 1;
                }
                // 构建段落
                JSONObject p2 = new JSONObject();
                p2.put("startIndex", paragraphStart);
                JSONObject paragraphStyle = buildParagraphStyle(paragraph);
                p2.put("paragraphStyle", paragraphStyle);
                paragraphList.add(p2);
                JSONObject p = new JSONObject();
                p.put("startIndex", paragraphStart);
                JSONObject paragraphStyle2 = buildParagraphStyle(paragraph);
                p.put("paragraphStyle", paragraphStyle2);
                paragraphList.add(p);
            }
        }
        // 添加 dataStream 和 textRuns 到 body
        body.put("dataStream", dataStream.toString());
        body.put("textRuns", textRuns);
        // 添加段落信息
        body.put("paragraphs", paragraphList);
        // 构建 body 的其他部分
        buildTextRichTextDefaultValue(dataStream, body, customRanges, richText);
        return richText;
    }

    // 文本处理
    private static JSONObject buildTextRichText(JSONObject paragraph) {
        JSONObject richText = new JSONObject();
        JSONArray customRanges = new JSONArray();
        // 唯一标识 id
        richText.put("id", "d");
        // 富文本数据 body
        JSONObject body = new JSONObject();
        // body 中的 dataStream
        StringBuilder dataStream = new StringBuilder();
        // 样式数据 textRuns
        JSONArray textRuns = new JSONArray();
        int index = 0;
        // 如果段落在 attrs中有类型是文本，肯定没有 content
        if (HussarUtils.isNotEmpty(paragraph.get("type")) &&
                WordToExcelEnum.WORD_TEXT.getName().equals(paragraph.getString("type"))) {
            String text = paragraph.getString("text");
            index = buildTextRuns(index, text, dataStream, paragraph, customRanges, textRuns);
        } else {
            // 提取段落中的内容
            JSONArray contents = paragraph.getJSONArray("content");
            // 提取段落中内容的文字部分，图片或者其他不处理
            for (int j = 0; j < contents.size(); j++) {
                JSONObject node = contents.getJSONObject(j);
                if ("text".equals(node.getString("type"))) {
                    String text = node.getString("text");
                    if (text == null || text.isEmpty()) {
                        continue;
                    }
                    index = buildTextRuns(index, text, dataStream, node, customRanges, textRuns);
                }
            }
        }
        dataStream.append("\r\n");
        // 添加 dataStream 和 textRuns 到 body
        body.put("dataStream", dataStream.toString());
        body.put("textRuns", textRuns);
        // 构建 body 的其他部分
        buildTextRichTextDefaultValue(dataStream, body, customRanges, richText);
        return richText;
    }

    /**
     * 构建 样式数据
     */
    private static JSONObject buildTextStyle(JSONObject textNode, JSONArray customRanges, int startIndex, int endIndex) {
        JSONObject ts = new JSONObject();
        JSONArray marks = textNode.getJSONArray("marks");
        if (marks == null) {
            return ts;
        }
        // 处理每个 mark
        for (int i = 0; i < marks.size(); i++) {
            JSONObject mark = marks.getJSONObject(i);
            String type = mark.getString("type");
            switch (type) {
                case "link": {
                    setLink(mark, customRanges, startIndex, endIndex);
                    break;
                }
                case "textStyle": {
                    setTextStyle(mark, ts);
                    break;
                }
                case "strike":
                    setStrike(ts);
                    break;
            }
        }
        return ts;
    }

    private static void setStrike(JSONObject ts) {
        // 创建 strikethrough 对象
        JSONObject st = new JSONObject();
        st.put("s", 1);
        ts.put("st", st);
    }

    private static void setTextStyle(JSONObject mark, JSONObject ts) {
        // 获取属性
        JSONObject attrs = mark.getJSONObject("attrs");
        if (attrs == null) {
            return;
        }
        // 设置字体相关属性
        String fontSize = attrs.getString("fontSize");
        if (fontSize != null) {
            ts.put("fs", fontSize.replace("pt", ""));
        }
        if (attrs.containsKey("fontFamilyLabel")) {
            ts.put("ff", attrs.getString("fontFamilyLabel"));
        }
        // 设置粗体
        if ("700".equals(attrs.getString("fontWeight"))) {
            ts.put("bl", 1);
        }
        // 设置斜体
        if ("italic".equals(attrs.getString("fontStyle"))) {
            ts.put("it", 1);
        }
        // 设置下划线
        if ("underline".equals(attrs.getString("textDecoration"))) {
            JSONObject ul = new JSONObject();
            ul.put("s", 1);
            ts.put("ul", ul);
        }
        // 设置字体颜色
        String color = attrs.getString("fontColor");
        if (color != null) {
            JSONObject cl = new JSONObject();
            cl.put("rgb", color);
            ts.put("cl", cl);
        }
        // 设置上下标
        String script = attrs.getString("script");
        if ("sub".equals(script)) {
            ts.put("va", 2);
        } else if ("super".equals(script)) {
            ts.put("va", 3);
        }
        // 设置背景色
        String fontBackground = attrs.getString("fontBackground");
        if (fontBackground != null) {
            JSONObject bg = new JSONObject();
            bg.put("rgb", fontBackground);
            ts.put("bg", bg);
        }
    }

    private static void setLink(JSONObject mark, JSONArray customRanges, int startIndex, int endIndex) {
        JSONObject attrs = mark.getJSONObject("attrs");
        String href = attrs.getString("href");
        String rangeId = "r" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        // 构造自定义范围对象
        JSONObject customRange = new JSONObject();
        // 链接覆盖该段文字：起止位置均包含在内
        customRange.put("startIndex", startIndex);
        customRange.put("endIndex", endIndex);
        customRange.put("rangeType", 0);
        customRange.put("rangeId", rangeId);
        // 构造元数据
        JSONObject properties = new JSONObject();
        properties.put("url", href);
        customRange.put("properties", properties);
        customRanges.add(customRange);
    }

    /**
     * 根据 image 属性节点构建 drawings
     */
    private static JSONObject buildDrawing(String drawingId, JSONObject imageNode) {
        JSONObject attrs = imageNode.getJSONObject("attrs");
        // 构造最外层对象
        JSONObject drawing = new JSONObject();
        drawing.put("unitId", "d");
        drawing.put("subUnitId", "d");
        drawing.put("drawingId", drawingId);
        // drawingType.IMAGE
        drawing.put("drawingType", 0);
        drawing.put("source", attrs.getString("src"));
        // 构造变换属性 transform
        JSONObject transform = new JSONObject();
        transform.put("flipY", false);
        transform.put("flipX", false);
        transform.put("angle", 0);
        transform.put("skewX", 0);
        transform.put("skewY", 0);
        transform.put("left", 0);
        transform.put("top", 0);
        double width = 88;
        double height = 25;
        String transformStr = attrs.getString("transform");
        if (transformStr != null) {
            try {
                JSONObject tf = JSON.parseObject(transformStr);
                width = tf.getDoubleValue("width") * 37.8;
                height = tf.getDoubleValue("height") * 37.8;
            } catch (Exception ignore) {
            }
        }
        transform.put("width", width);
        transform.put("height", height);
        drawing.put("transform", transform);
        // 构造文档布局属性 docTransform
        JSONObject docTransform = new JSONObject();
        JSONObject size = new JSONObject();
        size.put("width", width);
        size.put("height", height);
        docTransform.put("size", size);
        // 水平偏移为0
        JSONObject positionH = new JSONObject();
        positionH.put("relativeFrom", 0);
        positionH.put("posOffset", 0);
        docTransform.put("positionH", positionH);
        // 垂直偏移为0
        JSONObject positionV = new JSONObject();
        positionV.put("relativeFrom", 1);
        positionV.put("posOffset", 0);
        docTransform.put("positionV", positionV);
        docTransform.put("angle", 0);
        drawing.put("docTransform", docTransform);
        // 前后顺序 前面的是最上面的 behindDoc: 文本在上
        drawing.put("behindDoc", 0);
        // 文字围绕
        drawing.put("layoutType", 0);
        // 文字环绕
        drawing.put("wrapText", 0);
        drawing.put("distB", 0);
        drawing.put("distL", 0);
        drawing.put("distR", 0);
        drawing.put("distT", 0);
        return drawing;
    }

    private static JSONObject buildParagraphStyle(JSONObject paragraph) {
        JSONObject style = new JSONObject();
        JSONObject attrs = paragraph.getJSONObject("attrs");
        // 段落属性可能为空，返回左对齐
        if (attrs == null) {
            style.put("horizontalAlign", 0);
            return style;
        }
        String align = attrs.getString("textAlign");
        if ("center".equals(align)) {
            style.put("horizontalAlign", 2);
        } else if ("right".equals(align)) {
            style.put("horizontalAlign", 3);
        } else {
            style.put("horizontalAlign", 0);
        }
        return style;
    }

    /**
     * 构建默认的 documentStyle（文档级渲染配置）
     */
    private static JSONObject buildDocumentStyle() {
        JSONObject documentStyle = new JSONObject();
        JSONObject pageSize = new JSONObject();
        pageSize.put("width", 0);
        pageSize.put("height", 0);
        documentStyle.put("pageSize", pageSize);
        documentStyle.put("marginTop", 0);
        documentStyle.put("marginBottom", 2);
        documentStyle.put("marginRight", 2);
        documentStyle.put("marginLeft", 2);
        JSONObject renderConfig = new JSONObject();
        renderConfig.put("horizontalAlign", 2);
        renderConfig.put("verticalAlign", 2);
        renderConfig.put("centerAngle", 0);
        renderConfig.put("vertexAngle", 0);
        renderConfig.put("wrapStrategy", 2);
        renderConfig.put("zeroWidthParagraphBreak", 1);
        documentStyle.put("renderConfig", renderConfig);
        return documentStyle;
    }

    /**
     * 创建单元格的默认样式
     */
    private static void buildDefaultCellStyle(JSONObject styles) {
        String styleId = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        JSONObject style = new JSONObject();
        style.put("ht", 1);
        style.put("vt", 2);
        style.put("tb", 3);
        styles.put(styleId, style);
        styleMap.get().put("default", styleId);
    }

    /**
     * 构建 段落
     */
    private static void buildParagraph(JSONObject paragraph, int row, int col, JSONObject cellData, JSONObject styles) {
        // 单元格数据
        JSONObject cell = new JSONObject();
        // 单元格类型type  3.0是numberdata  0是string  ,默认是0   （行号全局从0开始）
        cell.put("t", 0);
        // 提取段落中的内容
        JSONArray contents = paragraph.getJSONArray(WordToExcelEnum.WORD_CONTENT.getName());
        JSONObject first = HussarUtils.isEmpty(contents) ? null : contents.getJSONObject(0);
        // 单元格的p对象（可以读取富文本格式）
        if (HussarUtils.isNotEmpty(first) && WordToExcelEnum.WORD_TEXT.getName().equals(first.getString("type"))) {
            cell.put("p", buildTextRichText(paragraph));
            cell.put("v", buildParagraphValue(paragraph));
        }
        if (HussarUtils.isNotEmpty(first) && WordToExcelEnum.WORD_IMAGE.getName().equals(first.getString("type"))) {
            cell.put("p", buildImageRichText(first));
            cell.put("v", "");
        }
        // 单元格的样式
        JSONObject attrs = paragraph.getJSONObject(WordToExcelEnum.WORD_ATTRS.getName());
        if (HussarUtils.isNotEmpty(attrs)) {
            String styleId = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
            styles.put(styleId, buildCellStyle(attrs));
            // 单元格的样式ID
            cell.put("s", styleId);
        } else {
            if (styleMap.get().containsKey("default")) {
                cell.put("s", styleMap.get().get("default"));
            } else {
                buildDefaultCellStyle(styles);
                cell.put("s", styleMap.get().get("default"));
            }
        }
        // 预存入单元格数据
        putCell(cellData, row, col, cell);
    }

    private static JSONObject buildCellStyle(JSONObject attrs) {
        JSONObject style = new JSONObject();
        // 水平对齐 (ht)
        String textAlign = attrs.getString("textAlign");
        if (HussarUtils.isNotEmpty(textAlign)) {
            switch (textAlign) {
                case "left":
                    style.put("ht", 1);
                    break;
                case "center":
                    style.put("ht", 2);
                    break;
                case "right":
                    style.put("ht", 3);
                    break;
                default:
                    style.put("ht", 2);
            }
            // 垂直对齐 (vt)
            style.put("vt", 2);
            // 文本换行 (tb)
            style.put("tb", 2);
        }
        return style;
    }

    private static void putCell(JSONObject cellData, int row, int col, JSONObject cell) {
        JSONObject rowObj = cellData.getJSONObject(String.valueOf(row));
        if (rowObj == null) {
            rowObj = new JSONObject();
            cellData.put(String.valueOf(row), rowObj);
        }
        rowObj.put(String.valueOf(col), cell);
    }

    /**
     * 转换表格
     */
    private static TableConvertResult convertTable(JSONObject table, int startRow, int startCol, JSONObject cellData, JSONObject styles, JSONArray mergeData, JSONObject rowData) {
        // 获取表格属性中的行列数和行高（包含一个表格中的行和列的数量以及表格对应的渲染属性）
        JSONObject attrs = table.getJSONObject(WordToExcelEnum.WORD_ATTRS.getName());
        JSONObject rowInfo = attrs.getJSONObject(WordToExcelEnum.WORD_TABLE_ROW_INFO.getName());
        JSONObject colInfo = attrs.getJSONObject(WordToExcelEnum.WORD_TABLE_COL_INFO.getName());
        int rows = rowInfo.getIntValue("rows");
        List<Double> rowHeights = rowInfo.getJSONArray("rowHeight").toJavaList(Double.class);
        int cols = colInfo.getIntValue("cols");
        // 提取表格的tableRow
        JSONArray tableRows = table.getJSONArray(WordToExcelEnum.WORD_CONTENT.getName());
        // 占据的网格 true表示被占据 false 表示空闲
        boolean[][] occupied = new boolean[rows][cols];
        // 维持返回的行号和列号（因为之后excel的行号列号需要改变，所以需要返回）
        int maxRow = startRow;
        int maxCol = startCol;
        for (int r = 0; r < tableRows.size(); r++) {
            // 提取tableRow
            JSONObject tableRow = tableRows.getJSONObject(r);
            // 提取tableRow中的tableCells（也就是行中的单元格）
            JSONArray cells = tableRow.getJSONArray(WordToExcelEnum.WORD_CONTENT.getName());
            if (cells == null) {
                continue;
            }
            // 逻辑列号索引
            int logicalCol = 0;
            for (int c = 0; c < cells.size(); c++) {
                JSONObject tableCell = cells.getJSONObject(c);
                // 查找下一个未被占用的列
                while (logicalCol < cols) {
                    if (!occupied[r][logicalCol]) {
                        break;
                    }
                    logicalCol++;
                }
                // 逻辑列号超出表格列数，则退出当前行
                if (logicalCol >= cols) {
                    break;
                }
                JSONObject cellAttrs = tableCell.getJSONObject("attrs");
                int rowspan = 1;
                int colspan = 1;
                if (cellAttrs != null) {
                    Integer rs = cellAttrs.getInteger("rowspan");
                    Integer cs = cellAttrs.getInteger("colspan");
                    if (rs != null && rs > 0) {
                        rowspan = rs;
                    }
                    if (cs != null && cs > 0) {
                        colspan = cs;
                    }
                }
                // 标记占用范围
                for (int rr = r; rr < Math.min(rows, r + rowspan); rr++) {
                    for (int cc = logicalCol; cc < Math.min(cols, logicalCol + colspan); cc++) {
                        occupied[rr][cc] = true;
                    }
                }
                // 映射到Excel坐标(excelRow和excelCol代表excel实际的填充行和列)
                int excelRow = startRow + r;
                int excelCol = startCol + logicalCol;
                // 构造单元格并填充到excel中
                JSONObject excelCell = buildTableCell(tableCell, styles);
                putCell(cellData, excelRow, excelCol, excelCell);
                // 处理合并
                if (rowspan > 1 || colspan > 1) {
                    JSONObject merge = new JSONObject();
                    merge.put("startRow", excelRow);
                    merge.put("startColumn", excelCol);
                    merge.put("endRow", excelRow + rowspan - 1);
                    merge.put("endColumn", excelCol + colspan - 1);
                    mergeData.add(merge);
                }
                // 更新最大的行号列号
                maxRow = Math.max(maxRow, excelRow + rowspan - 1);
                maxCol = Math.max(maxCol, excelCol + colspan - 1);
                // 逻辑列号后移
                logicalCol += colspan;
            }
        }
        for (int i = 0; i < rowHeights.size(); i++) {
            JSONObject rowHeight = new JSONObject();
            // 存放表格渲染属性
            //96 dpi（device pixels per inch）：96px = 1inch = 2.54cm
            double convertRowHeight = rowHeights.get(i) * 96 / 2.54;
            rowHeight.put("h", convertRowHeight);
            rowData.put(String.valueOf(startRow + i), rowHeight);
        }
        return new TableConvertResult(maxRow, maxCol);
    }

    private static JSONObject buildTableCell(JSONObject tableCell, JSONObject styles) {
        JSONObject cell = new JSONObject();
        // 默认为字符串  此处excel中的单元格参照上面段落类型t处
        cell.put("t", 0);
        // 提取单元格中的段落
        JSONArray paragraphs = tableCell.getJSONArray(WordToExcelEnum.WORD_CONTENT.getName());
        // 首段的内容，空段落没有内容
        JSONArray firstContent = paragraphs.isEmpty() ? null : paragraphs.getJSONObject(0).getJSONArray("content");
        // 单元格没有内容默认为空
        if (paragraphs.isEmpty()) {
            cell.put("v", "");
        } else if (HussarUtils.isNotEmpty(firstContent) && WordToExcelEnum.WORD_IMAGE.getName().equals(
                firstContent.getJSONObject(0).getString("type"))) {
            // 存在图片时
            cell.put("p", buildImageRichText(firstContent.getJSONObject(0)));
            cell.put("v", "");
        } else {
            // 有段落存在
            // 单元格的p对象（可以读取富文本格式）
            cell.put("p", buildTextRichText(paragraphs));
            // 仅供导出，不供编辑使用 （合并单元格只显示第一个单元格的值）
            cell.put("v", buildCellValueFromParagraphs(paragraphs));
        }
        if (tableCell.containsKey(WordToExcelEnum.WORD_ATTRS.getName())) {
            cell.put("s", buildTableCellStyle(tableCell.getJSONObject(WordToExcelEnum.WORD_ATTRS.getName()), styles));
        } else {
            if (styleMap.get().containsKey("default")) {
                cell.put("s", styleMap.get().get("default"));
            } else {
                buildDefaultCellStyle(styles);
                cell.put("s", styleMap.get().get("default"));
            }
        }
        return cell;
    }

    /**
     * 构建表格单个单元格的样式
     */
    private static String buildTableCellStyle(JSONObject attrs, JSONObject styles) {
        String styleId = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        JSONObject style = new JSONObject();
        // 背景色 (bg)
        String backgroundColor = attrs.getString("backgroundColor");
        if (HussarUtils.isNotEmpty(backgroundColor)) {
            JSONObject bg = new JSONObject();
            bg.put("rgb", backgroundColor);
            style.put("bg", bg);
        }
        JSONArray borderColor = attrs.getJSONArray("borderColor");
        // 边框样式 (bd)
        JSONObject bd = new JSONObject();
        JSONObject t = new JSONObject();
        JSONObject b = new JSONObject();
        JSONObject l = new JSONObject();
        JSONObject r = new JSONObject();
        JSONArray borderStatus = attrs.getJSONArray("borderStatus");
        if (HussarUtils.isEmpty(borderStatus)) {
            // 表格线都存在，判断颜色是不是有值，没值就用黑色，有值就用对应的颜色
            if (HussarUtils.isEmpty(borderColor)) {
                bd.put("t", buildDefaultSingleBorder(t));
                bd.put("b", buildDefaultSingleBorder(b));
                bd.put("l", buildDefaultSingleBorder(l));
                bd.put("r", buildDefaultSingleBorder(r));
            } else {
                bd.put("t", buildDefaultCustomBorder(t, borderColor.getString(0)));
                bd.put("r", buildDefaultCustomBorder(r, borderColor.getString(1)));
                bd.put("b", buildDefaultCustomBorder(b, borderColor.getString(2)));
                bd.put("l", buildDefaultCustomBorder(l, borderColor.getString(3)));
            }
        } else {
            // 存在指定边框线
            for (int i = 0; i < borderStatus.size(); i++) {
                String border = borderStatus.getString(i);
                switch (border) {
                    case "top": {
                        if (HussarUtils.isEmpty(borderColor)) {
                            bd.put("t", buildDefaultSingleBorder(t));
                        } else {
                            bd.put("t", buildDefaultCustomBorder(t, borderColor.getString(0)));
                        }
                        break;
                    }
                    case "bottom": {
                        if (HussarUtils.isEmpty(borderColor)) {
                            bd.put("b", buildDefaultSingleBorder(b));
                        } else {
                            bd.put("b", buildDefaultCustomBorder(b, borderColor.getString(2)));
                        }
                        break;
                    }
                    case "left": {
                        if (HussarUtils.isEmpty(borderColor)) {
                            bd.put("l", buildDefaultSingleBorder(l));
                        } else {
                            bd.put("l", buildDefaultCustomBorder(l, borderColor.getString(3)));
                        }
                        break;
                    }
                    case "right": {
                        if (HussarUtils.isEmpty(borderColor)) {
                            bd.put("r", buildDefaultSingleBorder(r));
                        } else {
                            bd.put("r", buildDefaultCustomBorder(r, borderColor.getString(1)));
                        }
                        break;
                    }
                }
            }
        }
        style.put("bd", bd);
        styles.put(styleId, style);
        return styleId;
    }

    private static JSONObject buildDefaultCustomBorder(JSONObject border, String rgb) {
        border.put("s", 1);
        JSONObject cl = new JSONObject();
        cl.put("rgb", rgb);
        border.put("cl", cl);
        return border;
    }

    private static JSONObject buildDefaultSingleBorder(JSONObject border) {
        border.put("s", 1);
        JSONObject cl = new JSONObject();
        cl.put("rgb", "#000000");
        border.put("cl", cl);
        return border;
    }

    private static String buildCellValueFromParagraphs(JSONArray paragraphs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paragraphs.size(); i++) {
            JSONObject paragraph = paragraphs.getJSONObject(i);
            // 提取段落中的内容
            JSONArray contents = paragraph.getJSONArray("content");
            if (contents != null) {
                // 提取段落中内容的文字部分，图片或者其他不处理
                for (int j = 0; j < contents.size(); j++) {
                    JSONObject node = contents.getJSONObject(j);
                    if (WordToExcelEnum.WORD_TEXT.getName()
                            .equals(node.getString(WordToExcelEnum.WORD_TYPE.getName()))) {
                        String text = node.getString(WordToExcelEnum.WORD_TEXT.getName());
                        if (text != null) {
                            sb.append(text);
                        }
                    }
                }
                if (i != paragraphs.size() - 1) {
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    private static String buildParagraphValue(JSONObject paragraph) {
        StringBuilder sb = new StringBuilder();
        JSONArray contents = paragraph.getJSONArray(WordToExcelEnum.WORD_CONTENT.getName());
        if (contents == null) {
            return "";
        }
        for (int i = 0; i < contents.size(); i++) {
            JSONObject node = contents.getJSONObject(i);
            if (WordToExcelEnum.WORD_TEXT.getName().
                    equals(node.getString(WordToExcelEnum.WORD_TYPE.getName()))) {
                String text = node.getString(WordToExcelEnum.WORD_TEXT.getName());
                if (text != null) {
                    sb.append(text);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 构建 图片
     */
    private static JSONObject buildImageRichText(JSONObject imageNode) {
        JSONObject richText = new JSONObject();
        richText.put("id", "d");
        // 使用uuid前6位作为图片唯一id
        String drawingId = UUID.randomUUID().toString().replace("-", "").substring(0, 6);
        // body的固定格式(table里面一个img的情况是这样的)
        JSONObject body = new JSONObject();
        body.put("dataStream", "\u0008\r\n");
        body.put("textRuns", new JSONArray());
        JSONArray paragraphs = new JSONArray();
        JSONObject p = new JSONObject();
        p.put("startIndex", 1);
        JSONObject style = new JSONObject();
        style.put("horizontalAlign", 1);
        p.put("paragraphStyle", style);
        paragraphs.add(p);
        body.put("paragraphs", paragraphs);
        JSONArray sectionBreaks = new JSONArray();
        JSONObject sb = new JSONObject();
        sb.put("startIndex", 2);
        sectionBreaks.add(sb);
        body.put("sectionBreaks", sectionBreaks);
        // customRanges是空数组
        body.put("customRanges", new JSONArray());
        // customDecorations是空数组
        body.put("customDecorations", new JSONArray());
        JSONArray customBlocks = new JSONArray();
        JSONObject block = new JSONObject();
        block.put("startIndex", 0);
        block.put("blockId", drawingId);
        customBlocks.add(block);
        body.put("customBlocks", customBlocks);
        richText.put("body", body);
        // 构建 drawings
        JSONObject drawings = new JSONObject();
        // 渲染配置参数
        JSONObject drawing = buildDrawing(drawingId, imageNode);
        drawings.put(drawingId, drawing);
        richText.put("drawings", drawings);
        // 将drawingId作为顺序
        JSONArray orders = new JSONArray();
        orders.add(drawingId);
        richText.put("drawingsOrder", orders);
        // documentStyle格式和上面表格单元格里面的一致
        richText.put("documentStyle", buildDocumentStyle());
        return richText;
    }

    /**
     * 追加文本并记录样式区间，返回追加后的位置
     */
    private static int buildTextRuns(int index, String text, StringBuilder dataStream, JSONObject paragraph, JSONArray customRanges, JSONArray textRuns) {
        int start = index;
        dataStream.append(text);
        index += text.length();
        // 添加 textRuns 信息
        JSONObject run = new JSONObject();
        run.put("st", start);
        run.put("ed", index);
        JSONObject ts = buildTextStyle(paragraph, customRanges, start, index - 1);
        run.put("ts", ts);
        textRuns.add(run);
        return index;
    }

    /**
     * 构建 body 的其他部分
     */
    private static void buildTextRichTextDefaultValue(StringBuilder dataStream, JSONObject body, JSONArray customRanges, JSONObject richText) {
        JSONArray sectionBreaks = new JSONArray();
        JSONObject section = new JSONObject();
        section.put("startIndex", dataStream.length());
        sectionBreaks.add(section);
        body.put("sectionBreaks", sectionBreaks);
        body.put("customRanges", customRanges);
        body.put("customDecorations", new JSONArray());
        // 将 body 放入 richText
        richText.put("body", body);
        // 构建 documentStyle
        richText.put("documentStyle", buildDocumentStyle());
        // drawings为空
        richText.put("drawings", new JSONObject());
        // drawingsOrder为空数组
        richText.put("drawingsOrder", new JSONArray());
    }
}
