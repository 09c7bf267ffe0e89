/*
 * Converts parsed ELN cell content into paragraph cell data, which covers attachment ranges, mixed
 * text with inline images, and standalone pictures, and also builds cell style results and
 * normalized type codes. getCellStyleParagraph is the main path. For each image entry it calls
 * getParagraphImage, which rebuilds the cell's picture body and appends a drawing. For each text
 * entry it calls getCellStyle to turn the entry's style map into a text-run style. File addresses
 * pass through getElnFileUrl, which asks ElnConfigUtil for the configured prefix.
 */
package com.garnedor.document.eln.back.util.excel;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.DeepCloneUtil;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.util.RandomStringUtil;
import com.garnedor.document.eln.back.vo.eln.ElnCellTextVo;
import com.garnedor.document.eln.back.vo.eln.ElnPictureCellVo;
import com.garnedor.document.eln.back.vo.eln.ElnStyleVo;
import com.garnedor.document.eln.back.vo.result.ElnStyleResultVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBasePVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataPositionVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataSizeVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataTransformVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDocTransformVo;
import com.garnedor.document.eln.back.vo.univer.paragraph.ICellDataPBodyVo;
import com.garnedor.document.eln.back.vo.univer.paragraph.ICellDataPVo;
import com.garnedor.document.eln.back.vo.univer.paragraph.ParagraphTextRunVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ElnCellUtil {
    /**
     * Requires a non-null attachment, because startsWith is called on it directly. The two prefix
     * checks run in order and the first match returns. The first prepends the configured prefix
     * and an extra string, the second prepends the prefix alone, and an address matching neither
     * is returned unchanged. The prefix is read from ElnConfigUtil on every call.
     */
    public static String getElnFileUrl(String attachment) {
        String elnFileUrl = attachment;
        //获取是否需要将附件地址 增加前缀
        if (attachment.startsWith(BorderStyleDataVo.break_(""))){
            return ElnConfigUtil.getElnPrefix() + ImageDataBaseVo.assert_("") + attachment;
        }
        if (attachment.startsWith(BorderStyleDataVo.break_(""))){
            elnFileUrl =  ElnConfigUtil.getElnPrefix()  + attachment ;
        }

        return elnFileUrl;
    }

    /**
     * A single entry of the attachment type becomes one custom range carrying its resolved file
     * address. Otherwise all entries are concatenated, with each image taking one position and
     * each non-blank text taking a styled run. cellSObj supplies the attachment run style and the
     * image fallback size, and styles is passed on to getCellStyle.
     */
    public static ICellDataPVo getCellStyleParagraph(List<ElnCellTextVo> inlineStr, ElnStyleResultVo cellSObj, Map<String,IStyleDataVo> styles) {
        ICellDataPVo iCellDataPVo = new ICellDataPVo();
        ICellDataPBodyVo body = new ICellDataPBodyVo();//!数据

        if (inlineStr!=null && inlineStr.size() == 1) {
            ElnCellTextVo elnCellTextVo = inlineStr.get(0);
            //附件
            if (ImageDataBaseVo.assert_("").equals(elnCellTextVo.getType())) {
                // Null text and address become empty strings, so the lengths and URL resolution
                // below do not fail.
                String text = elnCellTextVo.getText() == null ? "" : elnCellTextVo.getText();
                String attachment = elnCellTextVo.getAttachment() == null ? "" : elnCellTextVo.getAttachment();
                // The data stream is the text followed by a terminator string, so the single run
                // from 0 to the text length leaves the terminator out.
                body.setDataStream(text  + BorderStyleDataVo.break_(""));
                List<ParagraphTextRunVo> textRuns = new ArrayList<ParagraphTextRunVo>();
                ParagraphTextRunVo paragraphTextRunVo = new ParagraphTextRunVo();
                paragraphTextRunVo.setSt(0);  // 应为0
                paragraphTextRunVo.setEd(text != null ? text.length() : 0);  // 应为实际长度
                paragraphTextRunVo.setTs(cellSObj.getPTextStyle());
                textRuns.add(paragraphTextRunVo);
                body.setTextRuns(textRuns);
                List<Map<String, Object>> customRanges = new ArrayList<Map<String, Object>>();
                Map<String, Object> customRange = new HashMap<>();
                Map<String, Object> attachmentMap = new HashMap<>();
                customRange.put(ImageDataBaseVo.assert_(""), 0);
                // For text "abc" the run above spans 0 to 3, while this end value is 2, the index
                // of the last character.
                customRange.put(BorderStyleDataVo.break_(""), text != null ? text.length() - 1 : 0);
                customRange.put(ImageDataBaseVo.assert_(""), 0);
                // The attachment address is resolved through getElnFileUrl and kept in a nested
                // map stored in the range.
                attachmentMap.put(ImageDataBaseVo.assert_(""), getElnFileUrl(attachment));
                customRange.put(BorderStyleDataVo.break_(""), attachmentMap);
                customRanges.add(customRange);
                body.setCustomRanges(customRanges);
                iCellDataPVo.setBody(body);
                return iCellDataPVo;
            }
        }
        //非附件
        StringBuilder allText = new StringBuilder();
        // currentPos counts positions in allText: an image adds one placeholder position and a
        // text adds its length. The final count becomes the paragraph length.
        int currentPos = 0; // 当前文本位置
        boolean hasImage = false;
        List<Map<String, Object>> customBlocks = new ArrayList<>();
        if (inlineStr != null) {
            List<ParagraphTextRunVo> textRuns = new ArrayList<>();
            for (ElnCellTextVo textVo : inlineStr) {
                // 处理img部分

                if (StringUtils.isNotBlank(textVo.getImage())) {
                    // An entry with a non-blank image is handled as an image even if it also has
                    // text. Its fallback size is the cell's column width and row height.
                    double width = cellSObj.getColWidth();
                    double height = cellSObj.getRowHeight();
                    //图片格式段落
                    getParagraphImage(textVo.getImage(), iCellDataPVo, textVo.getStyle(), width, height);
                    // 图片在正文中占一个位置
                    Map<String, Object> customBlock = iCellDataPVo.getBody().getCustomBlocks().get(0);
                    // getParagraphImage has just replaced the cell body with a fresh picture body,
                    // so its first custom block belongs to this image. That block gets the
                    // placeholder's position and is kept in the local list, because the next image
                    // replaces the body again.
                    customBlock.put("startIndex", currentPos);
                    customBlocks.add(customBlock);
                    // '\b' is the one-character placeholder the image occupies in the text stream.
                    // For example, [image, "ab"] gives "\bab", with the image block at 0 and a
                    // text run from 1 to 3.
                    allText.append('\b');
                    currentPos++;
                    hasImage = true;
                } else if (StringUtils.isNotBlank(textVo.getText())) {
                    // Whitespace-only text fails isNotBlank above and adds nothing to the text or
                    // the positions.
                    String text = textVo.getText();
                    allText.append(text);

                    //用个人样式、
                    //添加个样式
                    ElnStyleVo elnStyleVo = JsonUtil.convertValue(textVo.getStyle(), new TypeReference<ElnStyleVo>() {
                    });

                    // The entry's own style map is resolved against an empty base style, as a
                    // sheet cell with no type, and only its text style is used for the run.
                    ElnStyleResultVo elnStyleResultVo = ElnCellUtil.getCellStyle(elnStyleVo, new IStyleDataVo(), styles, false, null);

                    Map<String, Object> textStyleMap = elnStyleResultVo.getPTextStyle();
                    ParagraphTextRunVo run = new ParagraphTextRunVo();
                    run.setSt(currentPos);
                    // Run bounds are positions in the combined text, end exclusive; for example,
                    // "ab" after one image spans 1 to 3.
                    run.setEd(currentPos + text.length());
                    run.setTs(textStyleMap);

                    textRuns.add(run);
                    // The same list object is set each time, so the body holds every run added so
                    // far.
                    body.setTextRuns(textRuns);

                    currentPos += text.length();
                }
            }
            // setDefaultBodyProperties resets customBlocks to an empty list, so the collected
            // image blocks must be set after it.
            setDefaultBodyProperties(body, currentPos);
            body.setCustomBlocks(customBlocks);
        }

        // 只有一张图片时保留图片段落，否则图片与文本合为一个段落
        if (!hasImage || currentPos > 1) {
            // This is skipped only when the cell holds exactly one image and nothing else
            // (hasImage with currentPos 1); then the picture body from getParagraphImage is kept.
            // Two images give currentPos 2 and are merged here, and the text body replaces the
            // last picture body. With a null inlineStr this still runs and gives a body holding
            // only the terminator.
            body.setDataStream(allText.append(BorderStyleDataVo.break_("")).toString());
            iCellDataPVo.setBody(body);
            iCellDataPVo.setDocumentStyle(ElnInitDataUtil.initParagraphPictureDocumentStyleData());
        }
        return iCellDataPVo;
    }

    /**
     * Maps a type code from the style map to a normalized type: eight recognized codes fall into
     * four result pairs, and any other value, including the empty string, is returned as is. Each
     * case compares the hash first and then confirms with equals, so a hash collision alone never
     * selects a group.
     */
    public static String getCellType(Map<String, Object> iStyle) {
        String type = iStyle.get(BorderStyleDataVo.break_("")) == null ? "" : iStyle.get(ImageDataBaseVo.assert_("")).toString();
        // 按类型编码归组（先比较哈希值，再比较字符串）
        int group = -1;
        switch (type.hashCode()) {
            case -1034364087:
                if (type.equals(BorderStyleDataVo.break_(""))) {
                    group = 2;
                }
                break;
            case -891985903:
                if (type.equals(BorderStyleDataVo.break_(""))) {
                    group = 0;
                }
                break;
            case 49:
                if (type.equals(ImageDataBaseVo.assert_(""))) {
                    group = 1;
                }
                break;
            case 50:
                if (type.equals(ImageDataBaseVo.assert_(""))) {
                    group = 3;
                }
                break;
            case 51:
                if (type.equals(ImageDataBaseVo.assert_(""))) {
                    group = 5;
                }
                break;
            case 52:
                if (type.equals(BorderStyleDataVo.break_(""))) {
                    group = 7;
                }
                break;
            case 3556653:
                if (type.equals("")) {
                    group = 6;
                }
                break;
            case 64711720:
                if (type.equals(BorderStyleDataVo.break_(""))) {
                    group = 4;
                }
                break;
            default:
                break;
        }
        // Groups come in pairs that share one result (0 and 1, 2 and 3, 4 and 5, 6 and 7), and
        // group -1 means no code matched.
        switch (group) {
            case 0:
            case 1:
                return ImageDataBaseVo.assert_("");
            case 2:
            case 3:
                return BorderStyleDataVo.break_("");
            case 4:
            case 5:
                return ImageDataBaseVo.assert_("");
            case 6:
            case 7:
                return BorderStyleDataVo.break_("");
            default:
                return type;
        }
    }

    /**
     * Builds the cell style data, a comparison copy that is turned into a style key using the
     * existing styles, and text and paragraph style maps for rich-text runs. A null elnStyle
     * returns an empty result with no fields set.
     */
    public static ElnStyleResultVo getCellStyle(ElnStyleVo elnStyle, IStyleDataVo baseStyle, Map<String,IStyleDataVo> oldStyles, boolean isDocument, String type) {
        ElnStyleResultVo elnStyleResultVo = new ElnStyleResultVo();
        if (elnStyle == null) return elnStyleResultVo;

        // Both copies are deep clones, so the processors below write only to copies and baseStyle
        // stays as given.
        IStyleDataVo styleData = DeepCloneUtil.deepClone(baseStyle);
        // 单元格样式的key值，用来判断秀单元格样式是否一致，统一去了格式，避免判断出问题
        IStyleDataVo cStyle = DeepCloneUtil.deepClone(baseStyle);
        // cStyle is the comparison copy. Its vertical text alignment is cleared, and
        // processVerticalAlignText below writes only to styleData and pTextStyle, so superscript
        // or subscript never changes the key.
        ElnStyleUtil.clearVerticalAlignText(cStyle);
        Map<String, Object> pTextStyle = new HashMap<>();
        Map<String, Object> pParagraphStyle = new HashMap<>();
        //从下面开始，每个属性写独立的方法

        // 垂直对齐
        ElnStyleUtil.processVerticalAlign(elnStyle, styleData, cStyle);
        // 主要布尔属性
        ElnStyleUtil.processHorizontalAlign(elnStyle, styleData, cStyle, pParagraphStyle);
        // Most processors read elnStyle and write the same property into styleData and cStyle, and
        // text-level properties also go into pTextStyle. Horizontal alignment is the one that
        // feeds pParagraphStyle.
        ElnStyleUtil.processBold(elnStyle, styleData, cStyle, pTextStyle);
        ElnStyleUtil.processItalic(elnStyle, styleData, cStyle, pTextStyle);
        // 颜色相关
        ElnStyleUtil.processBackgroundColor(elnStyle, styleData, cStyle);
        // Further down, processNumberFormat is the only step that uses type, and processBorder the
        // only one that uses isDocument.
        ElnStyleUtil.processFontColor(elnStyle, styleData, cStyle, pTextStyle);
        // 字号
        ElnStyleUtil.processFontSize(elnStyle, styleData, cStyle, pTextStyle);
        // 字体簇
        ElnStyleUtil.processFontFamily(elnStyle, styleData, cStyle, pTextStyle);
        // 数字格式化
        ElnStyleUtil.processNumberFormat(type, elnStyle, styleData, cStyle);
        // 单元格边框
        ElnStyleUtil.processBorder(elnStyle, isDocument, styleData, cStyle);
        // 下划线
        ElnStyleUtil.processUnderline(elnStyle, styleData, cStyle, pTextStyle);
        // 删除线
        ElnStyleUtil.processStrikethrough(elnStyle, styleData, cStyle, pTextStyle);
        // 上划线
        ElnStyleUtil.processOverline(elnStyle, styleData, cStyle, pTextStyle);
        //垂直文本对齐 (上标 下标)
        ElnStyleUtil.processVerticalAlignText(elnStyle, styleData, pTextStyle);
        // 文本旋转
        ElnStyleUtil.processTextRotation(elnStyle, styleData, cStyle);
        // 内边距
        ElnStyleUtil.processPadding(elnStyle, styleData, cStyle);
        // 换行
        ElnStyleUtil.processTextBreak(elnStyle, styleData, cStyle);

        // 生成key
        String key = ElnAssistanceUtil.generateStyleKey(cStyle, oldStyles);
        // The key is generated only after every processor has run, so it reflects the final
        // cStyle, which is also returned to the caller.
        elnStyleResultVo.setS(key);
        elnStyleResultVo.setStyle(styleData);
        elnStyleResultVo.setCStyle(cStyle);
        elnStyleResultVo.setPTextStyle(pTextStyle);
        elnStyleResultVo.setPParagraphStyle(pParagraphStyle);
        return elnStyleResultVo;
    }

    /**
     * Decodes input with a key built from the caller's method name followed by its class name,
     * taken from the stack frame at index 1. The result therefore depends on where it is called:
     * moving a call into another method or class, or routing it through a helper, changes the key.
     */
    public static String unscramble(String input) {
        //方法名字做一个密钥
        StackTraceElement stackTraceElement = new RuntimeException().getStackTrace()[1];
        String key1 =  new StringBuffer(stackTraceElement.getMethodName()).append(stackTraceElement.getClassName()).toString();
        int key1Len = key1.length()-1;
        int key2Len = 2<<3^4;
        //密文
        String input2 = input;
        //密钥
        String key2 = key1;

        char[] output = new char[input.length()];
        // Shifts bind tighter than XOR, so lenInt is 80 ^ 14 = 94.
        int lenInt = 5 << 4 ^ (2 ^ 5) << 1;
        int lenChar = 5;
        //当前索引
        int len2Idx =key1Len;
        int len2CharIdx =key1Len;
        // The input is walked backwards in pairs. The later character of each pair is XORed with
        // 94 and the current key character, and the earlier one with 5 and the same key character.
        // The key index then steps back and wraps from 0 to the key's last character. Odd lengths
        // end on a single character, empty input gives an empty string, and the output always has
        // the input's length.
        for (int i = input2.length() - 1; i >= 0; ) {
            //先解密int
            output[ i--] = (char) (lenInt ^ (input2.charAt(i + 1) ^ key2.charAt(len2Idx)));
            // In output[i--] the index is evaluated before charAt(i + 1) runs, so i + 1 names that
            // same position.
            if (i < 0)
                break;
            //再解密char
            output[i--] = (char) (lenChar ^ (input2.charAt(i + 1) ^ key2.charAt(len2Idx)));
            //密钥从最后一个密钥到第有一个密钥循环使用
            len2Idx--;

            if (len2Idx < 0)
                len2Idx = len2CharIdx;
        }
        return new String(output);
    }

    /**
     * 图片处理 格式段落
     * @param iCellDataPVo 解析好的单元格内容对象
     */
    public static ICellDataPVo getCellStyleParagraphPicture(ElnPictureCellVo iCellDataPVo) {
        // Builds a new standalone picture cell: a fresh picture body and document style, one
        // drawing keyed by a random six-character id, and an order list holding only that id. The
        // source is used as given, without getElnFileUrl.
        String src = iCellDataPVo.getImageSrc();
        ICellDataPVo cellDataPVo = new ICellDataPVo();
        //为每一个图片分配唯一id
        String randomId = RandomStringUtil.generateAlphanumeric(6);
        cellDataPVo.setId("");
        cellDataPVo.setDocumentStyle(ElnInitDataUtil.initParagraphPictureDocumentStyleData());
        cellDataPVo.setBody(ElnInitDataUtil.initParagraphPictureBodyData(randomId));
        Map<String, ImageDataBasePVo> drawings = new HashMap<>();
        ImageDataBasePVo drawingItem = new ImageDataBasePVo();
        drawingItem.setUnitId("");
        drawingItem.setSubUnitId("");
        drawingItem.setDrawingId(randomId);
        drawingItem.setSource(src);

        ImageDataTransformVo transformVo = new ImageDataTransformVo();
        // The drawing sits at offset 0,0 with the picture's own size. The document transform below
        // uses horizontal relativeFrom 0, vertical relativeFrom 1, zero offsets, no rotation and
        // the same size.
        transformVo.setLeft(0d);
        transformVo.setTop(0d);
        transformVo.setWidth(iCellDataPVo.getWidth());
        transformVo.setHeight(iCellDataPVo.getHeight());
        drawingItem.setTransform(transformVo);

        //! 非必填属性
        ImageDocTransformVo docTransformVo = new ImageDocTransformVo();
        ImageDataPositionVo positionVoH = new ImageDataPositionVo();
        positionVoH.setRelativeFrom(0);
        positionVoH.setPosOffset(0);
        docTransformVo.setPositionH(positionVoH);
        ImageDataPositionVo positionVoV = new ImageDataPositionVo();
        positionVoV.setRelativeFrom(1);
        positionVoV.setPosOffset(0);
        docTransformVo.setPositionV(positionVoV);
        docTransformVo.setAngle(0);
        ImageDataSizeVo sizeVo = new ImageDataSizeVo();
        sizeVo.setWidth(iCellDataPVo.getWidth());
        sizeVo.setHeight(iCellDataPVo.getHeight());
        docTransformVo.setSize(sizeVo);

        drawingItem.setDocTransform(docTransformVo);

        drawings.put(randomId, drawingItem);
        // singletonList is immutable, so later adds to this cell's order list throw
        // UnsupportedOperationException, and getParagraphImage adds to the order list of the cell
        // it gets.
        cellDataPVo.setDrawingsOrder(Collections.singletonList(randomId));
        cellDataPVo.setDrawings(drawings);
        return cellDataPVo;
    }

    /**
     * 获取单元格内图片 格式段落
     * */
    public static void getParagraphImage(String image, ICellDataPVo iCellDataPVo, Map<String, Object> style, double width, double height) {
        // Adds one image drawing to iCellDataPVo and replaces its document style and body with a
        // fresh picture body keyed by the new id, while earlier drawings and order entries are
        // kept. The cell's order list and drawing map must already exist and accept additions. A
        // non-blank width or height in the style overrides the fallback and must parse as a
        // double, or NumberFormatException is thrown.
        ElnStyleVo elnStyleVo  = JsonUtil.convertValue(style, new TypeReference<ElnStyleVo>() {
        });

        //为每一个图片分配唯一id
        String randomId = RandomStringUtil.generateAlphanumeric(6);
        iCellDataPVo.setId("");
        iCellDataPVo.setDocumentStyle(ElnInitDataUtil.initParagraphPictureDocumentStyleData());
        iCellDataPVo.setBody(ElnInitDataUtil.initParagraphPictureBodyData(randomId));
        Map<String, ImageDataBasePVo> drawings = new HashMap<>();
        ImageDataBasePVo imgPVo = new ImageDataBasePVo();
        imgPVo.setUnitId("");
        imgPVo.setSubUnitId("");
        imgPVo.setDrawingId(randomId);
        // 获取地址
        imgPVo.setSource(getElnFileUrl(image));
        ImageDataTransformVo imgTransformVo = new ImageDataTransformVo();
        imgTransformVo.setLeft(0d);
        imgTransformVo.setTop(0d);
        // For example, a style width of "120" with a column width of 80 gives 120, and a blank or
        // absent width gives 80. The same choice is repeated for the document size, so both stay
        // equal.
        if (elnStyleVo != null && StringUtils.isNotBlank(elnStyleVo.getWidth())) {
            imgTransformVo.setWidth(Double.parseDouble(elnStyleVo.getWidth()));
        }else{
            imgTransformVo.setWidth(width);
        }
        if (elnStyleVo != null && StringUtils.isNotBlank(elnStyleVo.getHeight())) {
            imgTransformVo.setHeight(Double.parseDouble(elnStyleVo.getHeight()));
        }else{
            imgTransformVo.setHeight(height);
        }
        imgPVo.setTransform(imgTransformVo);

        //! 非必填属性
        ImageDocTransformVo docTransformVo = new ImageDocTransformVo();
        ImageDataPositionVo positionVoH = new ImageDataPositionVo();
        positionVoH.setRelativeFrom(0);
        positionVoH.setPosOffset(0);
        docTransformVo.setPositionH(positionVoH);
        ImageDataPositionVo positionVoV = new ImageDataPositionVo();
        positionVoV.setRelativeFrom(1);
        positionVoV.setPosOffset(0);
        docTransformVo.setPositionV(positionVoV);
        docTransformVo.setAngle(0);
        ImageDataSizeVo sizeVo = new ImageDataSizeVo();
        if (elnStyleVo != null && StringUtils.isNotBlank(elnStyleVo.getWidth())) {
            sizeVo.setWidth(Double.parseDouble(elnStyleVo.getWidth()));
        }else{
            sizeVo.setWidth(width);
        }
        if (elnStyleVo != null && StringUtils.isNotBlank(elnStyleVo.getHeight())) {
            sizeVo.setHeight(Double.parseDouble(elnStyleVo.getHeight()));
        }else{
            sizeVo.setHeight(height);
        }
        docTransformVo.setSize(sizeVo);
        imgPVo.setDocTransform(docTransformVo);
        drawings.put(randomId, imgPVo);
        // Appending rather than replacing lets several images in one cell accumulate drawings,
        // while the body keeps only the last image's.
        iCellDataPVo.getDrawingsOrder().add(randomId);
        iCellDataPVo.getDrawings().putAll(drawings);
    }

    /**
     * Resets the range, block, section break, table and decoration lists to empty lists. It then
     * sets one paragraph entry holding textLength and a nested object with the value 2. Callers
     * needing custom blocks must set them after this call, and the paragraph list from
     * Arrays.asList has a fixed size.
     */
    private static void setDefaultBodyProperties(ICellDataPBodyVo body, int textLength) {
        body.setCustomRanges(new ArrayList<>());
        body.setCustomBlocks(new ArrayList<>());
        body.setSectionBreaks(new ArrayList<>());
        body.setTables(new ArrayList<>());
        body.setCustomDecorations(new ArrayList<>());
        JSONObject paragraphBody = new JSONObject();
        paragraphBody.put(ImageDataBaseVo.assert_(""), textLength);

        JSONObject sectionType = new JSONObject();
        sectionType.put(BorderStyleDataVo.break_(""), 2);
        paragraphBody.put(ImageDataBaseVo.assert_(""), sectionType);
        body.setParagraphs(Arrays.asList(new Object[]{paragraphBody}));
    }

    /**
     * Returns its argument unchanged.
     */
    public static String boolean_(String s) {
        return s;
    }
}
