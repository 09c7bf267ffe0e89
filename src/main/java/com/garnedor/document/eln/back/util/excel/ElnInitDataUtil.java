/*
 * Builds starting objects for sheet conversion: a custom-data map for a new cell, a paragraph body
 * that embeds a drawing by id, that body's document style, an empty same-row holder, and a parsing
 * result whose collections are preset empty. The paragraph body and the style are converted from
 * fixed JSON texts through JsonUtil on each call, so every caller gets fresh objects it can change
 * without affecting other callers.
 */
package com.garnedor.document.eln.back.util.excel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.eln.ElnOldNewRIdxVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.param.ELnSameRow;
import com.garnedor.document.eln.back.vo.param.ELnSameRowOtherColParamVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;
import com.garnedor.document.eln.back.vo.univer.paragraph.ICellDataPBodyVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 电子实验单初始化数据
 */
public class ElnInitDataUtil {

    /**
     * 初始化单元格自定义数据
     *
     * @param oCell      原始单元格
     * @param oldColIdx  原始列索引
     * @param newRowIdx  新行索引
     * @param newColIdx  新列索引
     * @return 自定义数据
     */
    public static Map<String, Object> initElnCellCustom(ICellDataVo oCell, int oldColIdx, int newRowIdx, int newColIdx) {
        // The returned map always holds the first flag set to true. The second entry is added only
        // in the case below.
        Map<String, Object> custom = new HashMap<>();
        custom.put(ImageDataBaseVo.assert_(""), true);
        //起始行且是同列需要将自定义数据拿过来
        if (newRowIdx == 0 && oldColIdx == newColIdx && oCell != null && oCell.getCustom() != null) {
        	custom.put(ImageDataBaseVo.assert_(""), oCell.getCustom().get(ImageDataBaseVo.assert_("")));
        }
        return custom;
    }

    /**
     * Template for a picture cell's document: zero page size, fixed margins and render settings.
     * It is parsed into a new map on each call.
     */
    private static final String documentStyleJson = "{\"pageSize\":{\"width\":0,\"height\":0},\"marginTop\":0,\"marginBottom\":2,\"marginRight\":2,\"marginLeft\":2,\"renderConfig\":{\"horizontalAlign\":2,\"verticalAlign\":2,\"centerAngle\":0,\"vertexAngle\":0,\"wrapStrategy\":2,\"zeroWidthParagraphBreak\":1}}";

    /**
     * Template body with a single custom block at index 0, whose block id is replaced with the
     * caller's drawing id.
     */
    private static final String paragraphBodyJson = "{\"dataStream\":\"\\b\\r\\n\",\"textRuns\":[],\"paragraphs\":[{\"startIndex\":1,\"paragraphStyle\":{\"horizontalAlign\":2}}],\"sectionBreaks\":[{\"startIndex\":2}],\"customBlocks\":[{\"startIndex\":0,\"blockId\":\"ktR6zD\"}],\"customRanges\":[],\"customDecorations\":[]}";

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ICellDataPBodyVo initParagraphPictureBodyData(String drawingId) {
        // A fresh object is built from the immutable template text, so the put below never changes
        // what later calls receive.
        ICellDataPBodyVo paragraphBody = JsonUtil.convertValue(paragraphBodyJson, new TypeReference<ICellDataPBodyVo>() {});
        // The cast expects the first custom block to be held as a Map after conversion. The
        // template has exactly one block, so index 0 exists.
        Map customBlock = (Map) paragraphBody.getCustomBlocks().get(0);
        customBlock.put(ImageDataBaseVo.assert_(""), drawingId);
        return paragraphBody;
    }

    public static ELnSameRow initSameRow() {
        ELnSameRow sRow = new ELnSameRow();
        // The column parameter is preset so that callers can fill it without a null check.
        sRow.setColParam(new ELnSameRowOtherColParamVo());
        return sRow;
    }

    public static Map<String, Object> initParagraphPictureDocumentStyleData() {
        return JsonUtil.convertValue(documentStyleJson, new TypeReference<Map<String, Object>>() {});
    }

    public static ElnSheetDataParsingVo initParsingVo() {
        // Every list, and both index maps inside the old/new row index holder, start empty so that
        // parsing code can add to them without null checks.
        ElnSheetDataParsingVo sheetDataParsing = new ElnSheetDataParsingVo();
        sheetDataParsing.setNewRows(new ArrayList<>());
        ElnOldNewRIdxVo oldNewRIdx = new ElnOldNewRIdxVo();
        oldNewRIdx.setOld(new HashMap<>());
        oldNewRIdx.setNewIdx(new HashMap<>());
        sheetDataParsing.setOldOrNewRIdx(oldNewRIdx);
        sheetDataParsing.setRcSpan(new ArrayList<>());
        sheetDataParsing.setELnSameRows(new ArrayList<>());
        sheetDataParsing.setElnSameMergeData(new ArrayList<>());
        return sheetDataParsing;
    }
}
