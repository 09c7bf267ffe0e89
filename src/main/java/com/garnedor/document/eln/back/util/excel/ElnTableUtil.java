/*
 * Expands one source cell's structured model into rows of a new worksheet: picture grids, nested
 * rich-text tables, or plain input text. Each public handler resolves the source cell's merged
 * span, base style and cell, then writes generated cells into newSheet starting at nRIdx and
 * appends span entries to the shared rcSpan list held by the parsing object. Each handler advances
 * nRIdx by rowSpan per emitted row, plus one blank row after each model entry when the model holds
 * more than one entry. Each ends in getHandleRichTextTableResult, which records the extra inserted
 * rows and returns the advanced nRIdx and rCount to the caller.
 */
package com.garnedor.document.eln.back.util.excel;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.util.ScheduleProcessReader;
import com.garnedor.document.eln.back.vo.eln.ElnCellTextVo;
import com.garnedor.document.eln.back.vo.eln.ElnCellVo;
import com.garnedor.document.eln.back.vo.eln.ElnNewRowVo;
import com.garnedor.document.eln.back.vo.eln.ElnPictureCellVo;
import com.garnedor.document.eln.back.vo.eln.ElnRCSpanVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.eln.ElnStyleVo;
import com.garnedor.document.eln.back.vo.eln.ElnTableRow;
import com.garnedor.document.eln.back.vo.param.ELnSameRow;
import com.garnedor.document.eln.back.vo.result.DealMergeDataResult;
import com.garnedor.document.eln.back.vo.result.ElnStyleResultVo;
import com.garnedor.document.eln.back.vo.result.HandleRichTextTableResult;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * 富文本表格解析工具
 */
public class ElnTableUtil {
    /**
     * 处理多个图片表格
     *
     * @param model             数据模型
     * @param sheet             表格数据
     * @param rIdx              行索引
     * @param cIdx              列索引
     * @param nRIdx             新行索引
     * @param rCount            行数
     * @param newSheet          新表格数据
     * @param eLnSheetDataParsingVo      其他配置数据
     * @param styles            样式
     * @param isImage           是否是图片表格
     * @return HandleRichTextTableResult 处理结果
     */
    public static HandleRichTextTableResult handleMultiPicture(List<Object> model, IWorksheetDataVo sheet, int rIdx, int cIdx,
                                                               int nRIdx, int rCount, IWorksheetDataVo newSheet,
                                                               ElnSheetDataParsingVo eLnSheetDataParsingVo, Map<String, IStyleDataVo> styles, boolean isImage) {
        // These lists belong to the shared parsing object, so spans, new-row records and same-row
        // records added here are seen by later calls for other cells.
        List<ElnRCSpanVo> rcSpans = eLnSheetDataParsingVo.getRcSpan();
        List<ElnNewRowVo> newRows = eLnSheetDataParsingVo.getNewRows();
        List<ELnSameRow> sameRows = eLnSheetDataParsingVo.getELnSameRows();

        // 处理合并单元格
        DealMergeDataResult mergedResult = ElnMergeDataUtil.dealMergeData(sheet, newSheet, rIdx, cIdx,
                eLnSheetDataParsingVo.getElnSameMergeData());
        // The merged span of the source cell sets the scale: every generated picture row takes
        // rowSpan target rows, and every picture is widened to colSpan columns.
        int colSpan = mergedResult.getColSpan();
        int rowSpan = mergedResult.getRowSpan();
        ELnSameRow sameRow = ElnRowColUtil.getSameRow(rIdx, rowSpan, colSpan);
        // rCount tracks source rows consumed, so it grows by the source span once, however many
        // rows are generated.
        rCount += rowSpan;
        // 获取初始单元格
        ICellDataVo cell = (ICellDataVo) sheet.getCellData().get(rIdx).get(cIdx);
        // 获取初始样式，并生成样式唯一标识key
        IStyleDataVo style = ElnStyleUtil.getInitStyle(sheet, cell, styles, mergedResult.getElnCurrentMergeData());
        // One style key is shared by every cell this method writes, so all pictures and
        // descriptions look like the source cell.
        String styleKey = ElnAssistanceUtil.generateStyleKey(style, styles);
        // 处理新行数集合
        int addRows = 0;
        // Accumulates one flag per generated row across all model entries; calculateRowOffset
        // later reads only the tail that belongs to the current entry.
        List<Boolean> isRichTextRow = new ArrayList<>();
        int modelSize = model.size();
        for (Object value : model) {
            // Each model entry is first turned into a map, then the value under the
            // ElnCellUtil.boolean_ key is converted into a grid of picture cells; entries with no
            // grid are skipped.
            List<List<ElnPictureCellVo>> values = JsonUtil.convertValue(
                    JsonUtil.convertValue(value, new TypeReference<Map<String,Object>>(){}).get(ElnCellUtil.boolean_("")),
                    new TypeReference<List<List<ElnPictureCellVo>>>() {});
            if (CollectionUtils.isEmpty(values)) {
                continue;
            }
            List<List<ElnPictureCellVo>> data = analyzePictureTable(values, colSpan, isRichTextRow, isImage);
            // Set once a description cell is met in the current row and reset after the row is
            // written, so it decides both the span height and the nRIdx step for that row.
            boolean descRow = false;
            // 处理图片
            for (int j = 0; j < data.size(); j++) {
                // Column cursor for the row; it restarts at the source column and moves right by
                // each picture's column count.
                int cIdx1 = cIdx;
                // 存储当前行的所有列
                Map<Integer, ICellDataVo> rowValue = new HashMap<>();

                List<ElnPictureCellVo> datas = data.get(j);
                if (CollectionUtils.isEmpty(datas)) {
                    continue;
                }
                for (ElnPictureCellVo imageCellVo : datas) {
                    ICellDataVo cellData = new ICellDataVo();
                    cellData.setS(styleKey);
                    // A type-marked description cell is written as plain value text and flags the
                    // row as a description row; any other cell becomes a picture paragraph.
                    if ("".equals(imageCellVo.getType())) {
                        cellData.setV(imageCellVo.getImageDesc());
                        descRow = true;
                    } else {
                        // 获取当前图片段落
                        cellData.setP(ElnCellUtil.getCellStyleParagraphPicture(imageCellVo));
                    }
                    // 设置初始化数据
                    cellData.setCustom(ElnInitDataUtil.initElnCellCustom(cell, cIdx, j, cIdx1));
                    rowValue.put(cIdx1,cellData);

                    // Row offset inside this block equals rows used by earlier entries plus the
                    // rows of earlier rows of this entry; the subList takes the last data.size()
                    // flags, which are the ones analyzePictureTable just appended for this entry.
                    int rowOffset = addRows + calculateRowOffset(j, isRichTextRow.subList(isRichTextRow.size() - data.size(), isRichTextRow.size()), rowSpan);
                    // 描述行只占一行
                    int r = descRow ? 1 : rowSpan * (imageCellVo.getRows() > 0 ? imageCellVo.getRows() : 1);
                    int c = imageCellVo.getCols() > 0 ? imageCellVo.getCols() : 1;
                    boolean isExist = ElnMergeDataUtil.isExist(rcSpans, rIdx, rowOffset, cIdx1, 0);
                    // A span is recorded when the cell covers more than one row, or covers more
                    // than one column with no span already registered at that origin.
                    if (r > 1 || (c > 1 && !isExist)) {
                        ElnRCSpanVo rcSpan = ElnMergeDataUtil.getElnRCSpan(rIdx, cIdx1, rowOffset, 0, r, c);
                        ElnMergeDataUtil.setBorder(style, rcSpan);
                        rcSpans.add(rcSpan);
                    }
                    cIdx1 += imageCellVo.getCols() > 0 ? imageCellVo.getCols() : 1;
                }

                // The whole row map replaces whatever was stored at nRIdx in the target sheet.
                newSheet.getCellData().put(nRIdx, rowValue);

                // 设置相同的行的其他列
                ElnRowColUtil.setSameRowOtherCol(sameRow, cIdx, cIdx1, sameRows);
                // Description rows move the target cursor by one row, picture rows by the full
                // source span, matching the span heights set above.
                if (descRow) {
                    nRIdx = nRIdx + 1;
                } else {
                    nRIdx = nRIdx + rowSpan;
                }
                descRow = false;
            }
            // 图片行占rowSpan行，描述行占一行
            addRows = addRows + Math.max(data.size() / 2, 1) * rowSpan + data.size() / 2;
            // The separator row is added after every non-empty entry, the last one included, and
            // nRIdx skips it so both counters stay aligned.
            if (modelSize > 1) {
                // 如果设置的model大于1，那么需要在每个图片之间加一行空行
                addRows = addRows + 1;
                nRIdx = nRIdx + 1;
            }
        }
        return getHandleRichTextTableResult(rIdx, nRIdx, rCount, newRows, rowSpan, addRows, eLnSheetDataParsingVo);
    }

    /**
     * 解析图片数据
     *
     * @param datas 图片表格数据
     * @param col 列数
     * @param isRichTextRow      各行是否是描述行
     * @param isImage 是否是图片表格
     * @return 解析后的图片表格数据
     */
    public static List<List<ElnPictureCellVo>> analyzePictureTable(List<List<ElnPictureCellVo>> datas, int col,
                                                                   List<Boolean> isRichTextRow, boolean isImage) {
        // Returns an empty list on null or empty input without touching isRichTextRow, so the
        // caller's subList then covers no new flags.
        List<List<ElnPictureCellVo>> data = new ArrayList<>();
        if (datas == null || datas.isEmpty()) {
            return data;
        }
        // Image mode flattens all pictures into one row flagged as a non-description row; each
        // picture gets the configured prefix on its source and the full width col.
        if (isImage) {
            isRichTextRow.add(false);
            List<ElnPictureCellVo> rowDatas = new ArrayList<>();
            for (List<ElnPictureCellVo> rowData : datas) {
                if (CollectionUtils.isEmpty(rowData)) {
                    continue;
                }
                for (ElnPictureCellVo picture : rowData) {
                    // Rewrites the input objects in place, so calling this twice on the same data
                    // would prefix the image source twice.
                    picture.setImageSrc(ElnConfigUtil.getElnPrefix() + picture.getImageSrc());
                    picture.setCols(col);
                    rowDatas.add(picture);
                }
            }
            data.add(rowDatas);
            return data;
        }

        // Outside image mode each input row becomes a pair: the pictures themselves and a matching
        // row of description cells, one per picture, each col wide.
        for (List<ElnPictureCellVo> imageCells : datas) {
            List<ElnPictureCellVo> newData = new ArrayList<>();
            if (CollectionUtils.isEmpty(imageCells)) {
                continue;
            }
            // The first cell's descRowPosition decides the order of the pair for the whole row;
            // when it differs from the ImageDataBaseVo.assert_ value the description row comes
            // first.
            boolean b = !Objects.equals(imageCells.get(0).getDescRowPosition(), ImageDataBaseVo.assert_(""));
            for (ElnPictureCellVo imageCellVo : imageCells) {
                imageCellVo.setImageSrc(ElnConfigUtil.getElnPrefix() + imageCellVo.getImageSrc());
                imageCellVo.setCols(col);
                ElnPictureCellVo value = new ElnPictureCellVo();
                value.setType("");
                value.setImageDesc(imageCellVo.getImageDesc());
                value.setCols(col);
                newData.add(value);
            }
            // Flags are appended in the same order as the rows so that index i in isRichTextRow
            // describes data row i.
            if (b) {
                data.add(newData);
                data.add(imageCells);
                isRichTextRow.add(true);
                isRichTextRow.add(false);
            } else {
                data.add(imageCells);
                data.add(newData);
                isRichTextRow.add(false);
                isRichTextRow.add(true);
            }
        }
        return data;
    }

    /**
     * 处理富文本表格
     *
     * @param model 数据模型
     * @param sheet 表格数据
     * @param rIdx  行索引
     * @param cIdx  列索引
     * @param nRIdx 新行索引
     * @param rCount 行数
     * @param newSheet 新表格数据
     * @param eLnSheetDataParsingVo 其他配置数据
     * @param styles 样式
     * @param isAddTableBorder 是否添加表格边框
     * @param type 表格类型
     * @return HandleRichTextTableResult 处理结果
     */
    @SuppressWarnings("unchecked")
    public static HandleRichTextTableResult handleRichTextTable(List<Object> model, IWorksheetDataVo sheet, int rIdx, int cIdx,
                                                                int nRIdx, int rCount, IWorksheetDataVo newSheet,
                                                                ElnSheetDataParsingVo eLnSheetDataParsingVo, Map<String, IStyleDataVo> styles,
                                                                boolean isAddTableBorder, String type) {
        // Writes into the same shared span and new-row lists as the other handlers; same-row
        // records are added only through getHandleRichTextTableResult.
        List<ElnRCSpanVo> rcSpans = eLnSheetDataParsingVo.getRcSpan();
        List<ElnNewRowVo> newRows = eLnSheetDataParsingVo.getNewRows();

        // 处理合并单元格
        DealMergeDataResult mergedResult = ElnMergeDataUtil.dealMergeData(sheet, newSheet, rIdx, cIdx,
                eLnSheetDataParsingVo.getElnSameMergeData());
        int colSpan = mergedResult.getColSpan();
        int rowSpan = mergedResult.getRowSpan();
        // Only the source span is counted here, as in the other handlers.
        rCount += rowSpan;
        // 获取行高、列宽
        double rowHeight = ElnRowColUtil.getRowHeight(rIdx, rowSpan, sheet.getRowData());
        double colWidth = ElnRowColUtil.getColWidth(cIdx, colSpan, sheet.getColumnData());
        // 获取初始单元格
        ICellDataVo cell = (ICellDataVo) sheet.getCellData().get(rIdx).get(cIdx);
        // 获取初始样式
        IStyleDataVo style = ElnStyleUtil.getInitStyle(sheet, cell, styles, null);
        // 处理新行数集合
        int addedRows = 0;
        int modelSize = model.size();
        // 处理富文本表格
        for (Object value : model) {
            // Unchecked cast: each model entry must already be a Map, otherwise a
            // ClassCastException is thrown.
            Map<String, Object> values = (Map<String, Object>) value;
            Object tables = values.get(ElnCellUtil.boolean_(""));
            List<ElnTableRow> datas = ElnDataConstructionUtil.tableDataConstruction(tables, type);
            if (CollectionUtils.isEmpty(datas)) {
                continue;
            }
            // The parsed rows are passed through getParsingElnData with the merged width, border
            // flag, start column and row span before layout.
            datas = ElnRowColUtil.getParsingElnData(datas, colSpan, isAddTableBorder, cIdx, rowSpan);
            // 获取公共样式
            Map<String, Object> elnCellStyle = JsonUtil.convertValue(values.get(ImageDataBaseVo.assert_("")), Map.class);
            for (int j = 0; j < datas.size(); j++) {
                // 获取当前行的样式
                ElnTableRow elnRow = datas.get(j);
                Map<String, Object> sRow = elnRow.getStyle() != null ? elnRow.getStyle() : new HashMap<>();
                sRow = ElnStyleUtil.mergeStyle(elnCellStyle, sRow);
                int cIdx1 = cIdx;
                // 存储当前行的所有列
                Map<Integer, ICellDataVo> rowValue = new HashMap<>();

                // 处理当前行的所有列
                List<ElnCellVo> cellVos = elnRow.getCells();
                // 给单元格赋值列偏移量
                cIdx1 = cIdx1 + elnRow.getColOffset();
                for (ElnCellVo elnCellVo : cellVos) {
                    // 获取当前单元格的样式
                    Map<String, Object> sCell = elnCellVo.getStyle() != null ? elnCellVo.getStyle() : new HashMap<>();
                    // Row style is merged into a fresh map first so the shared row map is not
                    // written to while cell styles are layered on.
                    Map<String, Object> mergedStyle = ElnStyleUtil.mergeStyle(ElnStyleUtil.mergeStyle(new HashMap<>(), sRow), sCell);
                    mergedStyle = ElnStyleUtil.mergeStyle(sCell, mergedStyle);
                    // 获取单元格元素
                    ElnStyleResultVo elnStyleResultVo = null;
                    if (ElnCellUtil.boolean_("").equals(elnCellVo.getType())) {
                        ICellDataVo cellData = new ICellDataVo();
                        String cellType = ElnCellUtil.getCellType(mergedStyle);
                        // The type from the style must be a numeric string when present, or
                        // parseInt throws NumberFormatException.
                        if (StringUtils.isNotEmpty(cellType)) {
                            cellData.setT(Integer.parseInt(cellType));
                        }
                        ElnStyleVo elnStyle = JsonUtil.convertValue(mergedStyle, new TypeReference<ElnStyleVo>() {});
                        elnStyleResultVo = ElnCellUtil.getCellStyle(elnStyle, style, styles, isAddTableBorder, cellType);
                        cellData.setS(elnStyleResultVo.getS());
                        // 设置初始化数据
                        cellData.setCustom(ElnInitDataUtil.initElnCellCustom(cell, cIdx, j, cIdx1));
                        // 给单元格赋值有三种情况：1、有附件则给p赋值；2、有文本则给v赋值并处理段落；3、其余只处理段落
                        if (elnCellVo.getAttachment() != null) {
                            List<ElnCellTextVo> cellTexts = new ArrayList<>();
                            ElnCellTextVo elnCellTextVo = new ElnCellTextVo();
                            elnCellTextVo.setText(elnCellVo.getText());
                            elnCellTextVo.setType(ImageDataBaseVo.assert_(""));
                            elnCellTextVo.setAttachment(elnCellVo.getAttachment());
                            cellTexts.add(elnCellTextVo);
                            cellData.setP(ElnCellUtil.getCellStyleParagraph(cellTexts, elnStyleResultVo, styles));
                        } else if (elnCellVo.getText() != null) {
                            cellData.setV(elnCellVo.getText());
                            dealParagraph(styles, rowHeight, colWidth, elnCellVo, elnStyleResultVo, cellData);
                        } else {
                            dealParagraph(styles, rowHeight, colWidth, elnCellVo, elnStyleResultVo, cellData);
                        }
                        rowValue.put(cIdx1,cellData);
                    } else if (ElnCellUtil.boolean_("").equals(elnCellVo.getType())) {
                        ElnStyleVo elnStyle = JsonUtil.convertValue(sCell, new TypeReference<ElnStyleVo>() {});
                        elnStyleResultVo = ElnCellUtil.getCellStyle(elnStyle, style, styles, isAddTableBorder, null);
                    }
                    // Target row offset is rows used by earlier entries plus rowSpan per earlier
                    // row. Example: addedRows 0, rowSpan 2, j 3 gives offset 6.
                    int rOffset = addedRows + j * rowSpan;
                    int cOffset = 0;
                    int r = rowSpan * (elnCellVo.getRows() > 0 ? elnCellVo.getRows() : 1);
                    int c = elnCellVo.getCols() > 0 ? elnCellVo.getCols() : 1;
                    boolean isExist = ElnMergeDataUtil.isExist(rcSpans, rIdx, rOffset, cIdx1, cOffset);
                    // Spans are only created for cells with an explicit positive row count; the
                    // border comes from the resolved cell style when one exists.
                    if (elnCellVo.getRows() > 0 && (r > 1 || c > 1) && !isExist) {
                        ElnRCSpanVo rcSpan = ElnMergeDataUtil.getElnRCSpan(rIdx, cIdx1, rOffset, cOffset, r, c);
                        if (elnStyleResultVo != null && elnStyleResultVo.getStyle() != null && elnStyleResultVo.getStyle().getBd() != null) {
                            rcSpan.setBorder(elnStyleResultVo.getStyle().getBd());
                        }
                        rcSpans.add(rcSpan);
                    }
                    cIdx1 = cIdx1 + (elnCellVo.getCols() > 0 ? elnCellVo.getCols() : 1);
                }
                newSheet.getCellData().put(nRIdx, rowValue);
                // Column count only grows, up to the cursor after the last cell, so wide nested
                // tables widen the target sheet.
                newSheet.setColumnCount(Math.max(newSheet.getColumnCount(), cIdx1));
                nRIdx += rowSpan;
            }
            // Each parsed row took rowSpan target rows, so an entry of 4 rows with rowSpan 2 adds
            // 8.
            addedRows = addedRows + datas.size() * rowSpan;
            if (modelSize > 1) {
                // 如果设置的model大于1，那么需要在每个表格之间加一行空行
                addedRows = addedRows + 1;
                nRIdx = nRIdx + 1;
            }
        }

        return getHandleRichTextTableResult(rIdx, nRIdx, rCount, newRows, rowSpan, addedRows, eLnSheetDataParsingVo);
    }
    /**
     * 处理行列偏移量
     * @param rIdx 原行索引
     * @param nRIdx 新表格的行索引
     * @param rCount 行数
     * @param newRows 新行数集合
     * @param rowSpan 行合并的个数
     * @param addedRows 已经新增的行数
     * @param eLnSheetDataParsingVo 中间数据类
     */
    private static HandleRichTextTableResult getHandleRichTextTableResult(int rIdx, int nRIdx, int rCount, List<ElnNewRowVo> newRows, int rowSpan, int addedRows, ElnSheetDataParsingVo eLnSheetDataParsingVo) {
        // 处理新增行数集合
        ElnNewRowVo newRow = new ElnNewRowVo();
        // The record starts just below the source span and counts only rows beyond it. Example:
        // rIdx 4, rowSpan 2, addedRows 9 gives sr 6 and cnt 7; if nothing was emitted, cnt is
        // -rowSpan.
        newRow.setSr(rIdx + rowSpan);
        newRow.setCnt(addedRows - rowSpan);
        newRow.setBc(addedRows - rowSpan);
        newRow.setBs(1);
        newRow.setIgnoreParentStyle(false);
        newRows.add(newRow);
        // 处理相同的行 isSame
        ElnRowColUtil.setSameRow(eLnSheetDataParsingVo, rIdx, nRIdx);
        HandleRichTextTableResult handleRichTextTableResult = new HandleRichTextTableResult();
        // Callers continue from the returned nRIdx and rCount, since the int arguments they passed
        // were changed only locally.
        handleRichTextTableResult.setNRIdx(nRIdx);
        handleRichTextTableResult.setRCount(rCount);
        return handleRichTextTableResult;
    }
    /**
     * 解析表格数据
     *
     * @param tables JSON数据
     * @return 解析后的表格数据
     */
    public static List<List<ElnTableRow>> analyzeTable(List<ElnTableRow> tables) {
        // Groups the rows in order: consecutive rows of other types stay together, while each row
        // whose type is empty, null or the ImageDataBaseVo.assert_ value becomes its own group.
        // Example: types X, X, empty, X give [[X, X], [empty], [X]].
        List<List<ElnTableRow>> result = new ArrayList<>();
        List<ElnTableRow> currentGroup = new ArrayList<>();

        if (tables == null || tables.isEmpty()) {
            return result;
        }
        // Items are read as Object because the typed list can still hold Map instances at runtime,
        // for example after untyped JSON conversion, since generics are erased.
        for (Object item : tables) {
            ElnTableRow elnTableRow;
            if (item instanceof ElnTableRow) {
                elnTableRow = (ElnTableRow) item;
            } else if (item instanceof Map) {
                try {
                    // 先序列化 Map 为 JSON 字符串，再反序列化为 ElnTableRow
                    String jsonStr = JsonUtil.asJSONString(item);
                    // A Map item is round-tripped through a JSON string so fastjson can bind it to
                    // the row class; any failure is rethrown as IllegalArgumentException with the
                    // item attached.
                    elnTableRow = JSON.parseObject(jsonStr, ElnTableRow.class);
                } catch (Exception e) {
                    throw new IllegalArgumentException(ElnCellUtil.boolean_("") + item, e);
                }
            } else {
                // Any item that is neither a row nor a Map stops parsing with its class name in
                // the message.
                throw new IllegalArgumentException(ImageDataBaseVo.assert_("") + item.getClass().getName() + ElnCellUtil.boolean_(""));
            }
            String type = elnTableRow.getType();
            // 确保 type 安全
            if (type == null) {
                // A null type is handled like an empty one, so such rows always become singletons.
                type = "";
            }

            if (type.isEmpty() || ImageDataBaseVo.assert_("").equals(type)) {
                // 先收集当前连续对象块
                if (!currentGroup.isEmpty()) {
                    // The pending block is copied before clearing, because the same list object is
                    // reused for the next block.
                    result.add(new ArrayList<>(currentGroup));
                    currentGroup.clear();
                }
                // 然后把这个对象作为一组单独加入（保持原顺序）
                List<ElnTableRow> singleton = new ArrayList<>();
                singleton.add(elnTableRow);
                result.add(singleton);
            } else {
                // 连续块
                currentGroup.add(elnTableRow);
            }
        }
        // 收尾：把最后的连续块加入结果
        if (!currentGroup.isEmpty()) {
            // Without this final flush a trailing run of grouped rows would be lost.
            result.add(new ArrayList<>(currentGroup));
        }
        return result;
    }

    /**
     * 处理行偏移量
     * @param tRowIdx 当前行索引
     * @param isRichTextRow 各行是否是描述行
     * @param rowSpan 行数
     * @return 偏移量
     */
    public static int calculateRowOffset(int tRowIdx, List<Boolean> isRichTextRow, int rowSpan) {
        // Sums row heights of the rows before tRowIdx: description rows count 1, others rowSpan.
        // Example: flags false, true, false, true with rowSpan 2 and tRowIdx 3 give 2 + 1 + 2 = 5.
        int count = 0;
        // 如果是描述行，则加1，否则加rowSpan
        for (int i = 0; i < tRowIdx; i++) {
            if (isRichTextRow.get(i)) {
                count++;
            } else {
                count += rowSpan;
            }
        }
        return count;
    }

    /**
     * 处理富文本段落
     * @param styles 样式集合
     * @param rowHeight 行高
     * @param colWidth 列宽
     * @param elnCellVo 当前单元格
     * @param elnStyle 当前单元格的样式结果
     * @param cellData 新单元格数据
     */
    private static void dealParagraph(Map<String, IStyleDataVo> styles, double rowHeight, double colWidth, ElnCellVo elnCellVo, ElnStyleResultVo elnStyle, ICellDataVo cellData) {
        // 给p赋值
        if (elnCellVo.getInlineStr() != null && !elnCellVo.getInlineStr().isEmpty()) {
            // Only builds a paragraph when inline segments exist; otherwise the cell keeps just
            // its value or stays empty.
            List<ElnCellTextVo> cellTexts = new ArrayList<>();
            for (Object o : elnCellVo.getInlineStr()) {
                ElnCellTextVo elnCellTextVo = JsonUtil.convertValue(o, new TypeReference<ElnCellTextVo>(){});
                // Segments that convert to null are dropped, so the paragraph may have fewer items
                // than the input list.
                if (elnCellTextVo != null) {
                    cellTexts.add(elnCellTextVo);
                }
            }
            // 填充行列值
            elnStyle.setRowHeight(rowHeight);
            elnStyle.setColWidth(colWidth);
            cellData.setP(ElnCellUtil.getCellStyleParagraph(cellTexts, elnStyle, styles));
        }
    }

    /**
     * 处理文本输入框表格
     *
     * @param model             数据模型
     * @param sheet             表格数据
     * @param rIdx              行索引
     * @param cIdx              列索引
     * @param nRIdx             新行索引
     * @param rCount            行数
     * @param newSheet          新表格数据
     * @param eLnSheetDataParsingVo      其他配置数据
     * @param styles            样式
     * @return HandleRichTextTableResult 处理结果
     */
    public static HandleRichTextTableResult handleInput(List<Object> model, IWorksheetDataVo sheet, int rIdx, int cIdx,
                                                        int nRIdx, int rCount, IWorksheetDataVo newSheet, ElnSheetDataParsingVo eLnSheetDataParsingVo,
                                                        Map<String, IStyleDataVo> styles) {
        // When this check fails the handler returns null before touching any shared list, so
        // callers must handle a null result.
        if (!ScheduleProcessReader.isValid(ImageDataBaseVo.assert_(""))) {
            return null;
        }
        List<ElnRCSpanVo> rcSpans = eLnSheetDataParsingVo.getRcSpan();
        List<ElnNewRowVo> newRows = eLnSheetDataParsingVo.getNewRows();
        List<ELnSameRow> sameRows = eLnSheetDataParsingVo.getELnSameRows();

        // 处理合并单元格
        DealMergeDataResult mergedResult = ElnMergeDataUtil.dealMergeData(sheet, newSheet, rIdx, cIdx,
                eLnSheetDataParsingVo.getElnSameMergeData());
        int colSpan = mergedResult.getColSpan();
        int rowSpan = mergedResult.getRowSpan();
        // Same-row data is built from the source position and span and extended after each written
        // row via setSameRowOtherCol.
        ELnSameRow sameRow = ElnRowColUtil.getSameRow(rIdx, rowSpan, colSpan);
        rCount += rowSpan;
        // 获取初始单元格
        ICellDataVo cell = (ICellDataVo) sheet.getCellData().get(rIdx).get(cIdx);
        // 获取初始样式，并生成样式唯一标识key
        IStyleDataVo style = ElnStyleUtil.getInitStyle(sheet, cell, styles, mergedResult.getElnCurrentMergeData());
        String styleKey = ElnAssistanceUtil.generateStyleKey(style, styles);
        // 处理新行数集合
        int addRows = 0;
        int modelSize = model.size();
        // Each model entry becomes at most one cell at the source column; the loop index j is
        // passed on as the cell's row index in custom data.
        for (int j = 0; j < modelSize; j++) {
            Map<String, Object> value = JsonUtil.convertValue(model.get(j), new TypeReference<Map<String,Object>>(){});
            String text = value.get(ElnCellUtil.boolean_("")) == null ? "" : value.get(ImageDataBaseVo.assert_("")).toString();
            // 文本为空时，不处理
            if (StringUtils.isEmpty(text)) {
                continue;
            }
            int cIdx1 = cIdx;
            // 存储当前行的所有列
            Map<Integer, ICellDataVo> rowValue = new HashMap<>();
            ICellDataVo cellData = new ICellDataVo();
            cellData.setS(styleKey);
            cellData.setV(text);
            // 设置初始化数据
            cellData.setCustom(ElnInitDataUtil.initElnCellCustom(cell, cIdx, j, cIdx1));
            rowValue.put(cIdx1,cellData);
            // Row offset of this cell inside the block equals the rows already added. Example:
            // rowSpan 2 puts the third non-empty text at offset 4.
            int r = addRows;
            int c = 0;
            // 当前单元格占用的行数
            int cellRowSpan = Math.max(rowSpan, 1);
            // 当前单元格占用的列数
            int cellColSpan = Math.max(colSpan, 1);
            boolean isExist = ElnMergeDataUtil.isExist(rcSpans, rIdx, r, cIdx1, c);
            if ((cellRowSpan > 1 || cellColSpan > 1) && !isExist) {
                // Each text cell is merged over the source area: rowSpan rows by the merged column
                // width.
                ElnRCSpanVo rcSpan = ElnMergeDataUtil.getElnRCSpan(rIdx, cIdx1, r, c, rowSpan, cellColSpan);
                ElnMergeDataUtil.setBorder(style, rcSpan);
                rcSpans.add(rcSpan);
            }
            // Moves the cursor past the merged width so setSameRowOtherCol gets the end column of
            // the written area.
            cIdx1 += cellColSpan;
            newSheet.getCellData().put(nRIdx, rowValue);
            // 设置相同的行的其他列
            ElnRowColUtil.setSameRowOtherCol(sameRow, cIdx, cIdx1, sameRows);
            nRIdx = nRIdx + rowSpan;
            // Unlike the other handlers, no blank separator row is added between entries here.
            addRows += rowSpan;
        }
        return getHandleRichTextTableResult(rIdx, nRIdx, rCount, newRows, rowSpan, addRows, eLnSheetDataParsingVo);
    }
}
