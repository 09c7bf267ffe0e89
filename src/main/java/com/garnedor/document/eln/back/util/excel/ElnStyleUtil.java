/*
 * Converts a source cell style (ElnStyleVo) into worksheet style objects. Each process method
 * reads one attribute, usually passing a short field and a long field to getFirstNotNull. It
 * writes the converted value into two IStyleDataVo targets, style and cStyle, and for text
 * attributes also into a text or paragraph style map. getInitStyle builds a cell's starting style:
 * a single cell uses its own style, while a merged region combines the styles of cells in and just
 * around the region, with special rules for borders and wrap. getCellS deduplicates finished
 * styles into a keyed map, and mergeStyle overlays two plain style maps. A style taken from the
 * shared map is deep-cloned before it is changed, because other cells may point at the same
 * instance.
 */
package com.garnedor.document.eln.back.util.excel;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.DeepCloneUtil;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.util.RandomStringUtil;
import com.garnedor.document.eln.back.util.StyleEqualsUtil;
import com.garnedor.document.eln.back.vo.eln.ElnStyleVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderDataVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods and no fields, so calls share no state beyond the objects and maps
 * passed in.
 */
public class ElnStyleUtil {

    /**
     * A null or blank colour leaves both targets untouched. Both targets receive the same map
     * instance, so a later change to one target's bg map shows in the other.
     */
    public static void processBackgroundColor(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle) {
        String backgroundColor = ElnAssistanceUtil.getFirstNotNull(cellStyle.getBg(), cellStyle.getBackgroundColor());
        if (StringUtils.isNotBlank(backgroundColor)) {
            Map<String, String> bg = new HashMap<>();
            bg.put(ImageDataBaseVo.assert_(""), backgroundColor);
            style.setBg(bg);

            cStyle.setBg(bg);
        }
    }

    public static void processNumberFormat(String cellType, ElnStyleVo cellStyle, IStyleDataVo style,
                                           IStyleDataVo cStyle) {
        // A format is written only when cellType equals the value from ImageDataBaseVo.assert_ and
        // the format string is non-null; an empty format string still passes this check.
        if (ImageDataBaseVo.assert_("").equals(cellType) && cellStyle.getN() != null) {
            Map<String, String> n = new HashMap<>();
            n.put(BorderStyleDataVo.break_(""), cellStyle.getN());
            style.setN(n);
            cStyle.setN(n);
        }
    }

    public static void processFontFamily(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        String fontFamily = ElnAssistanceUtil.getFirstNotNull(cellStyle.getFf(), cellStyle.getFontFamily());
        // Unlike the colour methods, a blank family still writes fallback values into all three
        // targets, so they are always filled after this call.
        if (StringUtils.isNotBlank(fontFamily)) {
            style.setFf(fontFamily);
            cStyle.setFf(fontFamily);
            pTextStyle.put(BorderStyleDataVo.break_(""), fontFamily);
        } else {
            style.setFf(ImageDataBaseVo.assert_(""));
            cStyle.setFf(BorderStyleDataVo.break_(""));
            pTextStyle.put(ImageDataBaseVo.assert_(""), BorderStyleDataVo.break_(""));
        }
    }

    public static void processFontColor(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        String fontColor = ElnAssistanceUtil.getFirstNotNull(cellStyle.getFc(), cellStyle.getFontColor());
        // The same cl map is shared by style, cStyle and the text style map.
        if (StringUtils.isNotBlank(fontColor)) {
            Map<String, String> cl = new HashMap<>();
            cl.put(BorderStyleDataVo.break_(""), fontColor);
            style.setCl(cl);
            cStyle.setCl(cl);
            pTextStyle.put(ImageDataBaseVo.assert_(""), cl);
        }
    }

    public static void processFontSize(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        String fontSize = ElnAssistanceUtil.getFirstNotNull(cellStyle.getFs(), cellStyle.getFontSize());
        // Blank and non-numeric sizes both fall back to setDefaultFontSize (11). A parsed size of
        // zero or less returns early and writes nothing, so earlier values stay. For example, "14"
        // gives 14 everywhere, "abc" gives 11, and "-3" changes nothing.
        if (StringUtils.isNotBlank(fontSize)) {
            try {
                int fs = Integer.parseInt(fontSize);
                if (fs <= 0) {
                    return;
                }
                style.setFs(fs);
                cStyle.setFs(fs);
                pTextStyle.put(BorderStyleDataVo.break_(""), fs);
            } catch (NumberFormatException e) {
                setDefaultFontSize(style, cStyle, pTextStyle);
            }
        } else {
            setDefaultFontSize(style, cStyle, pTextStyle);
        }
    }


    public static void processHorizontalAlign(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pParagraphStyle) {
        if (cellStyle.getTextAlign() != null) {
            Integer ht = null;
            String textAlign = cellStyle.getTextAlign();
            // The text is mapped to the numeric codes 1, 3 or 2. Any text that matches no branch
            // leaves every target unchanged.
            if (textAlign.equals(ImageDataBaseVo.assert_(""))) {
                ht = 1;
            } else if (textAlign.equals(BorderStyleDataVo.break_(""))) {
                ht = 3;
            } else if (textAlign.equals(ImageDataBaseVo.assert_(""))) {
                ht = 2;
            }
            if (ht != null) {
                style.setHt(ht);
                cStyle.setHt(ht);
                // The horizontal code goes into the paragraph style map, not the text style map.
                pParagraphStyle.put(BorderStyleDataVo.break_(""), ht);
            }
        }
    }


    public static void processVerticalAlign(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle) {
        if (cellStyle.getVerticalAlign() != null) {
            Integer vt = null;
            String verticalAlign = cellStyle.getVerticalAlign();
            // This follows the same scheme as horizontal alignment, but the last branch accepts
            // either of two texts for code 2, and no style map is written.
            if (verticalAlign.equals(ImageDataBaseVo.assert_(""))) {
                vt = 1;
            } else if (verticalAlign.equals(BorderStyleDataVo.break_(""))) {
                vt = 3;
            } else if (verticalAlign.equals(ImageDataBaseVo.assert_(""))
                    || verticalAlign.equals(BorderStyleDataVo.break_(""))) {
                vt = 2;
            }
            if (vt != null) {
                style.setVt(vt);
                cStyle.setVt(vt);
            }
        }
    }

    public static void processTextBreak(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle) {
        // The candidates are tb, textBreak and textBeak, passed in that order.
        Integer textBreak = ElnAssistanceUtil.getFirstNotNull(cellStyle.getTb(), cellStyle.getTextBreak(), cellStyle.getTextBeak());
        if (textBreak != null) {
            int tb;
            // Input 0 maps to 2, input 2 maps to 3, and every other value, including 1 and
            // negatives, maps to 1.
            switch (textBreak) {
                case 0:
                    tb = 2;
                    break;
                case 2:
                    tb = 3;
                    break;
                default:
                    tb = 1;
                    break;
            }
            style.setTb(tb);
            cStyle.setTb(tb);
        } else {
            // A missing wrap setting gives the same code, 2, as an explicit input of 0.
            style.setTb(2);
            cStyle.setTb(2);
        }
    }

    public static void processTextRotation(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle) {
        Object textRotation = ElnAssistanceUtil.getFirstNotNull(cellStyle.getTr(), cellStyle.getTextRotation());
        if (textRotation != null) {
            // The value is serialised to JSON and re-read with fastjson, so any object with the
            // expected field names is accepted. getShortValue yields 0 for an absent field.
            JSONObject jsonObject = JSONObject.parseObject(JsonUtil.asJSONString(textRotation));
            Map<String, Short> tr = new HashMap<>();
            tr.put(BorderStyleDataVo.break_(""), jsonObject.getShortValue(ImageDataBaseVo.assert_("")));
            tr.put(BorderStyleDataVo.break_(""), jsonObject.getShortValue(ImageDataBaseVo.assert_("")));
            style.setTr(tr);
            cStyle.setTr(tr);
        }
    }

    public static void processPadding(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle) {
        Object padding = ElnAssistanceUtil.getFirstNotNull(cellStyle.getPd(), cellStyle.getPadding());
        if (padding != null) {
            // This uses the same JSON round trip as text rotation; each of the four entries reads
            // one field and gets 0 when that field is missing.
            JSONObject jsonObject = JSONObject.parseObject(JsonUtil.asJSONString(padding));
            Map<String, Short> pd = new HashMap<>();
            pd.put(BorderStyleDataVo.break_(""), jsonObject.getShortValue(ImageDataBaseVo.assert_("")));
            pd.put(BorderStyleDataVo.break_(""), jsonObject.getShortValue(ImageDataBaseVo.assert_("")));
            pd.put(BorderStyleDataVo.break_(""), jsonObject.getShortValue(ImageDataBaseVo.assert_("")));
            pd.put(BorderStyleDataVo.break_(""), jsonObject.getShortValue(ImageDataBaseVo.assert_("")));
            style.setPd(pd);
            cStyle.setPd(pd);
        }
    }

    public static void processVerticalAlignText(ElnStyleVo cellStyle, IStyleDataVo style, Map<String,Object> pTextStyle) {
        Integer va = null;
        // Subscript gives 2 and superscript gives 3; when both flags are true, subscript wins.
        if (cellStyle.getSub() != null && cellStyle.getSub()) {
            va = 2;
        } else if (cellStyle.getSup() != null && cellStyle.getSup()) {
            va = 3;
        }
        // An explicit va overrides both flags and is parsed from its toString. A value that does
        // not parse becomes 1. For example, sub=true with va="3" ends as 3.
        if (cellStyle.getVa() != null) {
            try {
                va = Integer.parseInt(cellStyle.getVa().toString());
            } catch (NumberFormatException e) {
                va = 1;
            }
        }
        if (va != null) {
            // Only style and the text style map are written; cStyle is left as it was.
            style.setVa(va);
            pTextStyle.put(ImageDataBaseVo.assert_(""), va);
        }
    }

    /**
     * Shared fallback for blank or unparsable font sizes; writes 11 to all three targets.
     */
    private static void setDefaultFontSize(IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        int fontSize = 11;
        style.setFs(fontSize);
        cStyle.setFs(fontSize);
        pTextStyle.put(ImageDataBaseVo.assert_(""), fontSize);
    }

    public static void processBold(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        Integer bold = ElnAssistanceUtil.getFirstNotNull(cellStyle.getBl(), cellStyle.getBold());
        // Only exactly 1 counts as bold. Null or any other number, such as 2, writes 0, so all
        // three targets are always set after this call.
        if (bold != null && bold == 1) {
            style.setBl(1);
            cStyle.setBl(1);
            pTextStyle.put(ImageDataBaseVo.assert_(""), 1);
        } else {
            style.setBl(0);
            cStyle.setBl(0);
            pTextStyle.put(BorderStyleDataVo.break_(""), 0);
        }
    }

    public static void processItalic(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        Integer italic = ElnAssistanceUtil.getFirstNotNull(cellStyle.getIt(), cellStyle.getItalic());
        // Italic follows the same rule as bold: only exactly 1 sets it, and everything else writes
        // 0.
        if (italic != null && italic == 1) {
            style.setIt(1);
            cStyle.setIt(1);
            pTextStyle.put(ImageDataBaseVo.assert_(""), 1);
        } else {
            style.setIt(0);
            cStyle.setIt(0);
            pTextStyle.put(BorderStyleDataVo.break_(""), 0);
        }
    }

    public static void processOverline(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        // Only the ol field is read here, with no long-name alternative. The decoration map is
        // built by createTextDecorationStyle and shared by all three targets.
        if (cellStyle.getOl() != null) {
            Map<String, Object> ol = ElnAssistanceUtil.createTextDecorationStyle(cellStyle.getOl(), ImageDataBaseVo.assert_(""));
            style.setOl(ol);
            cStyle.setOl(ol);
            pTextStyle.put(BorderStyleDataVo.break_(""), ol);
        }
    }

    public static void processStrikethrough(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        Object st = ElnAssistanceUtil.getFirstNotNull(cellStyle.getSt(), cellStyle.getStrikethrough());
        if (st != null) {
            Map<String, Object> strike = ElnAssistanceUtil.createTextDecorationStyle(st, ImageDataBaseVo.assert_(""));
            style.setSt(strike);
            cStyle.setSt(strike);
            pTextStyle.put(BorderStyleDataVo.break_(""), strike);
        }
    }

    public static void processUnderline(ElnStyleVo cellStyle, IStyleDataVo style, IStyleDataVo cStyle, Map<String,Object> pTextStyle) {
        // The candidates are ul, underline, ul again and un, in that order.
        Object ul = ElnAssistanceUtil.getFirstNotNull(cellStyle.getUl(), cellStyle.getUnderline(),
                cellStyle.getUl(), cellStyle.getUn());
        if (ul != null) {
            Map<String, Object> uli = ElnAssistanceUtil.createTextDecorationStyle(ul,
                    ImageDataBaseVo.assert_(""));
            style.setUl(uli);
            cStyle.setUl(uli);
            pTextStyle.put(BorderStyleDataVo.break_(""), uli);
        }
    }


    public static IStyleDataVo getInitStyle(IWorksheetDataVo sheet, ICellDataVo oCell, Map<String, IStyleDataVo> styles, IMergeDataVo elnCurrentMergeData) {
        // A null merge record means the cell is not part of a merged region.
        if (elnCurrentMergeData == null) {
            return getSingleCellStyle(oCell, styles);
        } else {
            return getMergedCellStyle(sheet, oCell, styles, elnCurrentMergeData);
        }
    }

    private static IStyleDataVo getSingleCellStyle(ICellDataVo oCell, Map<String, IStyleDataVo> styles) {
        IStyleDataVo baseStyle = getBaseStyle(oCell.getS(), styles);
        // getBaseStyle can return the instance held in styles. When the wrap setting is null or 0,
        // a clone is changed to 3 so the shared entry stays as it was. Any other wrap value
        // returns the original instance itself.
        if (baseStyle != null && (baseStyle.getTb() == null || baseStyle.getTb() == 0)) {
            // 基准样式可能与其他单元格共用，在副本上设置
            baseStyle = DeepCloneUtil.deepClone(baseStyle);
            baseStyle.setTb(3);
        }
        return baseStyle;
    }

    private static IStyleDataVo getMergedCellStyle(IWorksheetDataVo sheet, ICellDataVo oCell,
                                                   Map<String, IStyleDataVo> styles, IMergeDataVo elnCurrentMergeData) {
        IStyleDataVo baseStyle = getBaseStyle(oCell.getS(), styles);
        return mergeStylesFromRegion(sheet, styles, elnCurrentMergeData, baseStyle);
    }

    /**
     * The scan widens the merge rectangle by one row and one column on each side, so neighbouring
     * cells also contribute borders. The start is kept at 0, and the end is not widened when it
     * already equals the sheet's row or column count. Example: rows 2–4 and column 1 on a 10-row
     * sheet scan rows 1–5 and columns 0–2.
     */
    private static IStyleDataVo mergeStylesFromRegion(IWorksheetDataVo sheet, Map<String, IStyleDataVo> styles,
                                                      IMergeDataVo mergeData, IStyleDataVo baseStyle) {
        if (baseStyle == null) {
            baseStyle = new IStyleDataVo();
        }
        List<IStyleDataVo> stylesList = new ArrayList<>();
        // Element 0 is the style of oCell itself; mergeStyles skips this element when combining.
        stylesList.add(baseStyle);
        int startRow = mergeData.getStartRow();
        int endRow = mergeData.getEndRow();
        startRow = startRow == 0 ? startRow : startRow - 1;
        endRow = endRow == sheet.getRowCount() ? endRow : endRow + 1;
        int startColumn = mergeData.getStartColumn();
        int endColumn = mergeData.getEndColumn();
        startColumn = startColumn == 0 ? startColumn : startColumn - 1;
        endColumn = endColumn == sheet.getColumnCount() ? endColumn : endColumn + 1;
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startColumn; col <= endColumn; col++) {
                // Rows or columns with no entry in the cell data are skipped.
                Map<Integer, ICellDataVo> cellMap = sheet.getCellData().get(row);
                if (cellMap != null) {
                    ICellDataVo cellData = cellMap.get(col);
                    if (cellData != null) {
                        // The anchor (top-left) cell's style replaces the base and is not added to
                        // the list; every other scanned cell is appended in row-major order.
                        if (row == mergeData.getStartRow() && col == mergeData.getStartColumn()) {
                            baseStyle = getBaseStyle(cellData.getS(), styles);
                        } else {
                            IStyleDataVo cellStyle = getBaseStyle(cellData.getS(), styles);
                            stylesList.add(cellStyle);
                        }
                    }
                }
            }
        }
        return mergeStyles(stylesList, baseStyle);
    }

    /**
     * 合并合并单元格区域内各个单元格的样式，重点处理边框，基准样式为左上角单元格的样式
     */
    private static IStyleDataVo mergeStyles(List<IStyleDataVo> styles, IStyleDataVo baseStyle) {
        // When called from mergeStylesFromRegion the list always holds the initial style, so this
        // empty branch is not reached from there.
        if (styles.isEmpty()) {
            return new IStyleDataVo();
        }
        if (baseStyle == null) {
            baseStyle = new IStyleDataVo();
        }
        // 基准样式可能与其他单元格共用，在副本上合并
        baseStyle = DeepCloneUtil.deepClone(baseStyle);
        BorderStyleDataVo mergedBd = baseStyle.getBd();
        // The base border is normalised before any other cell's border is compared with it.
        initBorder(mergedBd);
        // 从下标1开始合并
        for (int i = 1; i < styles.size(); i++) {
            IStyleDataVo style = styles.get(i);
            // The first later style with a nonzero wrap value supplies the wrap when the base has
            // none.
            if ((baseStyle.getTb() == null || baseStyle.getTb() == 0) && style.getTb() != null && style.getTb() != 0) {
                baseStyle.setTb(style.getTb());
            }
            BorderStyleDataVo bd = style.getBd();
            if (bd != null) {
                // For each side, the incoming side replaces the merged one when the merged side is
                // null or isNotBlackBorder allows it. An incoming null side can therefore
                // overwrite a null merged side with null.
                if (mergedBd != null) {
                    BorderDataVo topBd = mergedBd.getT();
                    if (topBd == null || isNotBlackBorder(topBd, bd.getT())) {
                        mergedBd.setT(bd.getT());
                    }
                    BorderDataVo rightBd = mergedBd.getR();
                    if (rightBd == null || isNotBlackBorder(rightBd, bd.getR())) {
                        mergedBd.setR(bd.getR());
                    }
                    BorderDataVo bottomBd = mergedBd.getB();
                    if (bottomBd == null || isNotBlackBorder(bottomBd, bd.getB())) {
                        mergedBd.setB(bd.getB());
                    }
                    BorderDataVo leftBd = mergedBd.getL();
                    if (leftBd == null || isNotBlackBorder(leftBd, bd.getL())) {
                        mergedBd.setL(bd.getL());
                    }
                } else {
                    // mergedBd is not reassigned here, so each later cell that has a border
                    // replaces the whole border again, and the last such cell in scan order wins.
                    // The adopted object is the one held by that cell's style, not a copy.
                    baseStyle.setBd(bd);
                }
            }
        }
        // With no wrap found anywhere in the region, the result defaults to 3, matching the
        // single-cell path.
        if (baseStyle.getTb() == null || baseStyle.getTb() == 0) {
            baseStyle.setTb(3);
        }
        return baseStyle;
    }

    /**
     * When the top side's colour entry equals the value from ImageDataBaseVo.assert_, the same top
     * object is also assigned as the bottom. The left side is copied to the right under the same
     * condition. A null argument does nothing.
     */
    public static void initBorder(BorderStyleDataVo mergedBorderStyleDataVo) {
        if (mergedBorderStyleDataVo != null) {
            BorderDataVo topBd = mergedBorderStyleDataVo.getT();
            if (topBd != null && topBd.getCl() != null
                    && ImageDataBaseVo.assert_("").equals(topBd.getCl().get(BorderStyleDataVo.break_("")))) {
                mergedBorderStyleDataVo.setB(topBd);
            }
            BorderDataVo leftBd = mergedBorderStyleDataVo.getL();
            if (leftBd != null && leftBd.getCl() != null
                    && ImageDataBaseVo.assert_("").equals(leftBd.getCl().get(BorderStyleDataVo.break_("")))) {
                mergedBorderStyleDataVo.setR(leftBd);
            }
        }
    }

    public static boolean isNotBlackBorder(BorderDataVo borderDataVo, BorderDataVo newBorderDataVo) {
        // b1 is true when the existing side has a colour entry different from the compared value.
        boolean b1 = borderDataVo != null && borderDataVo.getCl() != null && !ImageDataBaseVo.assert_("").equals(borderDataVo.getCl().get(BorderStyleDataVo.break_("")));
        // b2 is true when the new side's colour entry equals that value.
        boolean b2 = newBorderDataVo != null && newBorderDataVo.getCl() != null && ImageDataBaseVo.assert_("").equals(newBorderDataVo.getCl().get(BorderStyleDataVo.break_("")));
        // An existing coloured side is replaced only when it lacks the compared colour and the
        // incoming side has it. A null side or a null colour map yields false.
        return b1 && b2;
    }

    private static IStyleDataVo getBaseStyle(Object s, Map<String, IStyleDataVo> styles) {
        if (s == null) {
            return new IStyleDataVo();
        }
        IStyleDataVo baseStyle = new IStyleDataVo();
        // A String is treated as a key into styles, and an unknown key yields a fresh empty style.
        // For a known key, the shared instance itself is returned, so callers clone it before
        // changing it.
        if (s instanceof String) {
            baseStyle = styles.get(s);
            if (baseStyle == null) {
                return new IStyleDataVo();
            }
        } else if (s instanceof IStyleDataVo) {
            // An inline style object is converted through JsonUtil into an IStyleDataVo; any other
            // type keeps the empty style created above.
            baseStyle = JsonUtil.convertValue(s, new TypeReference<IStyleDataVo>() {});
        }
        return baseStyle;
    }

    /**
     * 处理非合并单元格的边框样式设置：需要添加表格线或样式中设置了任一边框颜色时，设置上下左右四条边框
     */
    public static void processBorder(ElnStyleVo cellStyle, boolean isAddTableBorder, IStyleDataVo style, IStyleDataVo cStyle) {
        // Any one side's colour triggers all four sides. A side without its own colour gets the
        // fallback value.
        boolean isAddBorder = isAddTableBorder || StringUtils.isNotBlank(cellStyle.getBorderTopColor()) ||
                StringUtils.isNotBlank(cellStyle.getBorderBottomColor()) || StringUtils.isNotBlank(cellStyle.getBorderLeftColor()) ||
                StringUtils.isNotBlank(cellStyle.getBorderRightColor());
        if (isAddBorder) {
            BorderStyleDataVo border = new BorderStyleDataVo();

            BorderDataVo t = new BorderDataVo();
            // Each side is given style code 1.
            t.setS(1);
            Map<String, String> tCl = new HashMap<>();
            tCl.put(ImageDataBaseVo.assert_(""),
                    StringUtils.isNotBlank(cellStyle.getBorderTopColor()) ? cellStyle.getBorderTopColor() : BorderStyleDataVo.break_(""));
            t.setCl(tCl);
            border.setT(t);

            BorderDataVo b = new BorderDataVo();
            b.setS(1);
            Map<String, String> bCl = new HashMap<>();
            bCl.put(ImageDataBaseVo.assert_(""),
                    StringUtils.isNotBlank(cellStyle.getBorderBottomColor()) ? cellStyle.getBorderBottomColor() : BorderStyleDataVo.break_(""));
            b.setCl(bCl);
            border.setB(b);

            BorderDataVo l = new BorderDataVo();
            l.setS(1);
            Map<String, String> lCl = new HashMap<>();
            lCl.put(ImageDataBaseVo.assert_(""),
                    StringUtils.isNotBlank(cellStyle.getBorderLeftColor()) ? cellStyle.getBorderLeftColor() : BorderStyleDataVo.break_(""));
            l.setCl(lCl);
            border.setL(l);

            BorderDataVo r = new BorderDataVo();
            r.setS(1);
            Map<String, String> rCl = new HashMap<>();
            rCl.put(ImageDataBaseVo.assert_(""),
                    StringUtils.isNotBlank(cellStyle.getBorderRightColor()) ? cellStyle.getBorderRightColor() : BorderStyleDataVo.break_(""));
            r.setCl(rCl);
            border.setR(r);

            // The same border object is shared by style and cStyle.
            style.setBd(border);
            cStyle.setBd(border);
        }
    }

    /**
     * 获取单元格唯一样式的 s 值，存在则返回 key, 不存在则构造
     *
     * @param styles    集合
     * @param cellStyle 样式
     * @return String
     */
    public static String getCellS(Map<String, IStyleDataVo> styles, IStyleDataVo cellStyle) {
        // Each entry is a linear scan: the hash filters out most entries cheaply, and isStyleEqual
        // decides among the remaining ones.
        int hasCode = StyleEqualsUtil.calculateStyleHashCode(cellStyle);
        for (Iterator<Map.Entry<String, IStyleDataVo>> it = styles.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, IStyleDataVo> entry = it.next();
                IStyleDataVo style = entry.getValue();
                if (StyleEqualsUtil.calculateStyleHashCode(style) != hasCode) continue;
                if (StyleEqualsUtil.isStyleEqual(style, cellStyle)) {
                    return entry.getKey();
                }
        }
        // With no match, the style is stored under a new random 8-character key. It is stored as a
        // deep clone, so later changes to cellStyle by the caller do not reach the map.
        String key = RandomStringUtil.generateAlphanumeric(8);
        IStyleDataVo clonedStyle = DeepCloneUtil.deepClone(cellStyle);
        styles.put(key, clonedStyle);
        return key;
    }

    public static Map<String, Object> mergeStyle(Map<String, Object> lowStyleMap, Map<String, Object> highStyleMap) {
        Map<String, Object> mergedStyle = new HashMap<>();
        // Neither input map is modified; the result is a new map.
        if (highStyleMap != null) {
            mergedStyle.putAll(highStyleMap);
        }
        if (lowStyleMap != null) {
            for (Map.Entry<String, Object> entry : lowStyleMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // A low value is skipped when the key already holds a non-null high value, or when
                // the low value itself is null. Example: high {a:null,b:2} and low
                // {a:1,b:3,c:null} give {a:1,b:2}.
                if (mergedStyle.containsKey(key) && mergedStyle.get(key) != null || value == null) {
                    continue;
                }
                mergedStyle.put(key, value);
            }
        }
        return mergedStyle;
    }

    public static void clearVerticalAlignText(IStyleDataVo cStyle) {
        // This always sets vertical alignment code 1 on cStyle alone, whatever was there before.
        cStyle.setVt(1);
    }
}
