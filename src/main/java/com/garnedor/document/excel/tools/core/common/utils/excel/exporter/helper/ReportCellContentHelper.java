/*
 * Writes plain values, dates, rich text, in-cell pictures and radio or checkbox marks into single
 * XSSF cells. Every method shares the workbook and the style cache given at construction. Styles
 * passed to setCellContent and setCellStyleAndType go through styleCache.getStyle(wb, style)
 * before they are set, while setDefaultCellContent sets the given style directly. The
 * dealCellContext methods choose a path from the cell's JSON data. HTML runs and option lists
 * become an XSSFRichTextString whose runs carry their own fonts, and one cell style is then built
 * from the JSON cell. Date text is parsed with its format and falls back to plain text when
 * parsing fails.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.cache.StyleCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 报表单元格内容生成器
 */
public class ReportCellContentHelper {

    /**
     * Workbook that receives every style, font and picture made by these methods.
     */
    private final XSSFWorkbook wb;
    /**
     * Also handed to ReportFontHelper.createFont, so fonts and styles for different cells are
     * requested from the same cache.
     */
    private final StyleCache styleCache;

    /**
     * 构造函数
     *
     * @param wb         XSSFWorkbook对象
     * @param styleCache 样式缓存实例
     */
    public ReportCellContentHelper(XSSFWorkbook wb, StyleCache styleCache) {
        this.wb = wb;
        this.styleCache = styleCache;
    }

    /**
     * 将单元格设置为默认样式和内容
     *
     * @param cell      XSSFCell对象
     * @param cellStyle XSSFCellStyle对象
     * @param value     单元格内容
     */
    public void setDefaultCellContent(XSSFCell cell, XSSFCellStyle cellStyle, String value) {
        // The style is set before the null check, so a null value still styles the cell and leaves
        // any existing content in place.
        cell.setCellStyle(cellStyle);
        if (value == null) {
            return;
        }
        cell.setCellValue(value);
    }

    /**
     * 将单元格设置为指定的样式、类型和内容
     *
     * @param cell      XSSFCell对象
     * @param cellStyle XSSFCellStyle对象
     * @param cellType  CellType枚举值
     * @param value     单元格内容
     */
    public void setCellContent(XSSFCell cell, XSSFCellStyle cellStyle, CellType cellType, String value) {
        // Style and type are applied even for a null value; only the content write is skipped.
        setCellStyleAndType(cell, cellStyle, cellType);
        if (value == null) {
            return;
        }
        // A NUMERIC request stores a double only when StringUtil.isNumber accepts the text, e.g.
        // "12.5" becomes 12.5; otherwise the text is stored as a string even though the type was
        // set to NUMERIC.
        if (cellType.equals(CellType.NUMERIC) && StringUtil.isNumber(value)) {
            cell.setCellValue(Double.parseDouble(value));
        } else {
            cell.setCellValue(value);
        }
    }

    /**
     * 将单元格设置为指定的样式、类型和内容
     *
     * @param cell      XSSFCell对象
     * @param cellStyle XSSFCellStyle对象
     * @param cellType  CellType枚举值
     * @param value     Date对象
     */
    public void setCellContent(XSSFCell cell, XSSFCellStyle cellStyle, CellType cellType, Date value) {
        setCellStyleAndType(cell, cellStyle, cellType);
        if (value == null) {
            return;
        }
        // POI stores a Date as a spreadsheet serial number, so the style needs a date data format
        // for the cell to show a date.
        cell.setCellValue(value);
    }

    /**
     * 设置单元格的样式和类型
     *
     * @param cell      XSSFCell对象
     * @param cellStyle XSSFCellStyle对象
     * @param cellType  CellType枚举值
     */
    public void setCellStyleAndType(XSSFCell cell, XSSFCellStyle cellStyle, CellType cellType) {
        // The cell gets the style returned by styleCache.getStyle(wb, cellStyle), not cellStyle
        // itself.
        cell.setCellStyle(styleCache.getStyle(wb, cellStyle));
        cell.setCellType(cellType);
    }

    /**
     * 处理单元格的HTML内容
     *
     * @param cgid           HTML数据的ID
     * @param v              单元格内容
     * @param htmlData       HTML数据映射
     * @param reqURL         请求URL
     * @param sheet          XSSFSheet对象
     * @param cell           XSSFCell对象
     * @param cellStyle      XSSFCellStyle对象
     * @param jsonObjectValueCell 单元格的JSON对象
     */
    public void dealCellContextHtml(String cgid, String v, JSONObject htmlData, String reqURL, XSSFSheet sheet,
                                    XSSFCell cell, XSSFCellStyle cellStyle, JSONObject jsonObjectValueCell) {
        // A missing key or an empty array means there are no rich runs for this cgid, so the plain
        // text v is written as a string instead.
        JSONArray htmlJsonArray = htmlData.getJSONArray(cgid);
        if (CollectionUtils.isEmpty(htmlJsonArray)) {
            setCellContent(cell, cellStyle, CellType.STRING, v);
            return;
        }
        dealCellContextSelf(htmlJsonArray, reqURL, sheet, cell, jsonObjectValueCell);
    }

    /**
     * 处理单元格内容，包括文本和HTML
     *
     * @param dataArray           数据数组
     * @param reqURL              请求URL
     * @param sheet               XSSFSheet对象
     * @param cell                XSSFCell对象
     * @param jsonObjectValueCell 单元格的JSON对象
     */
    public void dealCellContextSelf(JSONArray dataArray, String reqURL, XSSFSheet sheet, XSSFCell cell,
                                    JSONObject jsonObjectValueCell) {
        XSSFRichTextString richText = new XSSFRichTextString();
        XSSFFont firstLineFont = null;
        // Each element is either a picture (non-blank src), anchored to this cell, or a text run
        // (v), appended in order with a font built from that element's own JSON.
        for (int i = 0; i < dataArray.size(); i++) {
            JSONObject jsonObjectValue = dataArray.getJSONObject(i);
            String srcString = jsonObjectValue.getString("src");
            if (StringUtils.isNotBlank(srcString)) {
                int rowIndex = cell.getRow().getRowNum();
                int columnIndex = cell.getColumnIndex();
                dealCellContextImages(sheet, srcString, reqURL, rowIndex, columnIndex);
            } else {
                // CRLF becomes LF so each line break is a single character in the cell text; an
                // element with a blank src must carry v.
                String text = jsonObjectValue.getString("v").replace("\r\n", "\n");
                XSSFFont font = ReportFontHelper.createFont(wb, styleCache, jsonObjectValue);
                richText.append(text, font);
                // The first text run's font becomes the cell-level font below; picture elements
                // never set it.
                if (firstLineFont == null) {
                    firstLineFont = font;
                }
            }
        }
        // Wrap, alignment and background come from the cell's JSON rather than from the runs, and
        // the finished style goes through the cache before it is set.
        XSSFCellStyle style = styleCache.getStyle();
        ReportCellStyleHelper.textBeak(jsonObjectValueCell, style);
        if (firstLineFont != null) {
            style.setFont(firstLineFont);
        }
        ReportCellStyleHelper.alignment(jsonObjectValueCell, style);
        ReportCellStyleHelper.backGround(jsonObjectValueCell, style);
        cell.setCellStyle(styleCache.getStyle(wb, style));
        // An array that holds only pictures still writes an empty rich string into the cell.
        cell.setCellValue(richText);
    }

    /**
     * src字段里面是图片，插入图片
     *
     * @param sheet       XSSFSheet对象
     * @param src         图片src
     * @param reqURL      请求URL
     * @param rowIndex    行号
     * @param columnIndex 列号
     */
    private void dealCellContextImages(XSSFSheet sheet, String src, String reqURL, int rowIndex, int columnIndex) {
        // The drawing is fetched before the src check, so it is created even when src is rejected
        // below.
        XSSFDrawing patriarch = sheet.createDrawingPatriarch();
        // Only sources that contain base64 or start with / or http are loaded; any other source is
        // ignored without an error.
        if (ObjectUtils.isNotEmpty(src) && (src.contains("base64") || src.startsWith("/") || src.startsWith("http"))) {
            // The anchor runs from this cell to the next column and row, so the picture spans
            // exactly this one cell.
            ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
            anchor.setCol1(columnIndex);
            anchor.setRow1(rowIndex);
            anchor.setCol2(columnIndex + 1);
            anchor.setRow2(rowIndex + 1);
            // handleImgSrc is given src and reqURL and returns the picture type name and bytes;
            // empty bytes skip the picture without an error.
            JSONObject imgRes = ImgSrcHelper.handleImgSrc(src, reqURL);
            String picType = imgRes.getString("picType");
            byte[] imgBytes = imgRes.getBytes("imgBytes");
            if (ObjectUtils.isEmpty(imgBytes)) {
                return;
            }
            // The format code starts at 6 and is replaced only for the five type names listed, so
            // any other picType keeps 6.
            int format = 6;
            switch (picType) {
                case "jpeg":
                    format = 5;
                    break;
                case "emf":
                    format = 2;
                    break;
                case "dib":
                    format = 7;
                    break;
                case "pict":
                    format = 4;
                    break;
                case "wmf":
                    format = 3;
                    break;
                default:
                    break;
            }
            patriarch.createPicture(anchor, wb.addPicture(imgBytes, format));
        }
    }

    /**
     * 处理日期数据
     *
     * @param fa        数据格式
     * @param m         原始数据
     * @param v         显示数据
     * @param cell      XSSFCell对象
     * @param cellStyle XSSFCellStyle对象
     */
    public void dealCellContextData(String fa, String m, String v, XSSFCell cell, XSSFCellStyle cellStyle) {
        // The date path runs only when SimpleDateFormat accepts fa as a pattern and m is
        // non-empty; otherwise v, the display text, is written as a string.
        if (isValidDateFormat(fa) && !StringUtils.isEmpty(m)) {
            SimpleDateFormat sdf = new SimpleDateFormat(fa);
            try {
                Date date = sdf.parse(m);
                // On success the cell holds a real date typed NUMERIC rather than text.
                setCellContent(cell, cellStyle, CellType.NUMERIC, date);
            } catch (ParseException e) {
                System.err.println("日期解析失败: " + e.getMessage());
                // m is non-empty here, so this branch runs only for a whitespace-only m such as "
                // ", which falls back to v; any other unparsable m is written as raw text.
                if (StringUtils.isBlank(m)) {
                    setCellContent(cell, cellStyle, CellType.STRING, v);
                } else {
                    setCellContent(cell, cellStyle, CellType.STRING, m);
                }
            }
            return;
        }
        setCellContent(cell, cellStyle, CellType.STRING, v);
    }

    /**
     * 验证数据格式是否为有效的日期格式
     *
     * @param format 数据格式字符串
     * @return true表示有效，false表示无效
     */
    private boolean isValidDateFormat(String format) {
        // Valid means the pattern compiles, not that it holds date letters; an
        // IllegalArgumentException marks it invalid, and a null format throws
        // NullPointerException, which propagates to the caller.
        try {
            new SimpleDateFormat(format);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 处理单元格内容，包括单选框和多选框
     *
     * @param checkType      选项类型
     * @param checked        选中的选项
     * @param v              单元格内容
     * @param cell           XSSFCell对象
     * @param cellStyle      XSSFCellStyle对象
     * @param jsonObjectValueCell 单元格的JSON对象
     */
    public void dealCellContextType(String checkType, String checked, String v, XSSFCell cell, XSSFCellStyle cellStyle,
                                    JSONObject jsonObjectValueCell) {
        // Builds an alternating list of marker and option, e.g. checkType "checkBox" with v "A,B"
        // gives [checkBox, A, checkBox, B]; v must be non-null.
        List<String> typeDataList = new ArrayList<>();
        String[] vArray = v.split(",");
        for (String vS : vArray) {
            typeDataList.add(checkType);
            typeDataList.add(vS);
        }
        if (CollectionUtils.isEmpty(typeDataList)) {
            setCellContent(cell, cellStyle, CellType.STRING, v);
            return;
        }
        dealCellContextSelfType(checked, typeDataList, cell, jsonObjectValueCell);
    }

    /**
     * 处理单元格内容，包括单选框和多选框
     *
     * @param checked          选中的选项
     * @param typeDataList     数据列表
     * @param cell             XSSFCell对象
     * @param jsonObjectValueCell 单元格的JSON对象
     */
    private void dealCellContextSelfType(String checked, List<String> typeDataList, XSSFCell cell,
                                         JSONObject jsonObjectValueCell) {
        XSSFRichTextString richText = new XSSFRichTextString();
        XSSFFont firstLineFont = null;
        // A marker entry is drawn as a symbol chosen by looking at the option that follows it, and
        // option entries are appended as text; the example above with checked "A" yields "☑ A☐ B".
        for (int i = 0; i < typeDataList.size(); i++) {
            String text = typeDataList.get(i);
            String textNext = i < typeDataList.size() - 1 ? typeDataList.get(i + 1) : null;
            XSSFFont font = ReportFontHelper.createFont(wb, styleCache, jsonObjectValueCell);
            if (text.equals("radio") || text.equals("checkBox")) {
                font.setFontName("Wingdings 2");
                if (text.equals("radio")) {
                    // A radio is filled only when checked equals the option exactly; checked must
                    // be non-null on this path.
                    if (checked.equals(textNext)) {
                        richText.append("●  ", font);
                    } else {
                        richText.append("○ ", font);
                    }
                } else {
                    // A checkbox is ticked when checked contains the option as a substring, so
                    // checked "A,B" ticks both A and B, and checked "AB" also ticks A.
                    if (textNext != null && checked.contains(textNext)) {
                        richText.append("☑ ", font);
                    } else {
                        richText.append("☐ ", font);
                    }
                }
                // Clearing text makes the shared append below add nothing for marker entries.
                text = "";
            } else {
                // Only option entries set the cell-level font, so the style takes the first
                // option's font rather than a symbol font.
                if (firstLineFont == null) {
                    firstLineFont = font;
                }
            }
            richText.append(text, font);
        }
        // The style is built as in dealCellContextSelf: wrap, first text font, alignment and
        // background from the cell JSON, then passed through the cache.
        XSSFCellStyle style = styleCache.getStyle();
        ReportCellStyleHelper.textBeak(jsonObjectValueCell, style);
        if (firstLineFont != null) {
            style.setFont(firstLineFont);
        }
        ReportCellStyleHelper.alignment(jsonObjectValueCell, style);
        ReportCellStyleHelper.backGround(jsonObjectValueCell, style);
        cell.setCellStyle(styleCache.getStyle(wb, style));
        cell.setCellValue(richText);
    }
}
