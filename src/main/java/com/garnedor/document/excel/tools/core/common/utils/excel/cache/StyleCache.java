/*
 * Copies cell styles, fonts and conditional-formatting rules from source workbooks into one
 * destination workbook, reusing earlier copies through static maps that all instances share. Each
 * getStyle overload resolves a source font and a border key, then getCellStyle builds a StyleKey
 * and creates a destination style only when that key is absent. A new style gets its base
 * attributes from setBaseStyle, its borders from the key, and a font that is also cached per
 * destination. Each getStyle overload and getCustomBorderStyle set the srcWorkbook field before
 * the lookup so that setBaseStyle resolves the format code in the right workbook. dispose, also
 * reached through close, removes the cache entries tied to this instance's destination workbook.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.cache;

import com.garnedor.document.excel.tools.core.common.utils.excel.entity.BorderKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.entity.FontKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.entity.RuleKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.entity.StyleKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ColorHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StyleCache
 * 样式缓存
 *
 */
public class StyleCache implements AutoCloseable {

    // 目标工作簿（目标工作簿样式基于源工作簿的样式进行拷贝）
    private final XSSFWorkbook destWorkbook;

    /**
     * Mutable and overwritten by every style lookup; getFormatString reads it as the workbook
     * whose format table owns srcStyle's data-format index, falling back to destWorkbook while it
     * is null.
     */
    private XSSFWorkbook srcWorkbook;

    /**
     * 样式缓存：存储完整样式对象（含格式、颜色、边框、字体等所有信息）
     * 键：目标工作簿哈希，单元格格式，字体信息，边框信息 值：XSSFCellStyle
     */
    private static final Map<StyleKey, XSSFCellStyle> GLOBAL_STYLE_CACHE = new ConcurrentHashMap<>();

    /**
     * Keyed by the decimal string of a workbook's identity hash, which is the form dispose
     * removes.
     */
    private static final Map<String, XSSFCellStyle> BASE_STYLE_CACHE = new ConcurrentHashMap<>();

    /**
     * 字体缓存：存储原生XSSFFont对象，确保字体属性完整（含FontHeightInPoints等）
     * 键：目标工作簿哈希，字体信息 值：原生XSSFFont（已从源字体拷贝所有属性）
     */
    private static final Map<FontKey, XSSFFont> GLOBAL_FONT_CACHE = new ConcurrentHashMap<>();

    /**
     * 规则缓存：存储已处理好的条件格式规则（仅避免重复创建和深拷贝）
     * 键：目标工作簿，源规则，源sheet名称，目标sheet名称 值：已拷贝和转换的ConditionalFormattingRule
     */
    private static final Map<RuleKey, ConditionalFormattingRule> GLOBAL_RULE_CACHE =
            new ConcurrentHashMap<>();

    private static final Logger logger = LoggerFactory.getLogger(StyleCache.class);

    /**
     * The destination is fixed for the instance's lifetime: every new style and font is created in
     * it, and its identity is part of every key this instance builds and purges.
     */
    public StyleCache(XSSFWorkbook destWorkbook) {
        this.destWorkbook = destWorkbook;
    }

    /**
     * 获取or创建目标样式
     */
    public XSSFCellStyle getStyle(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle) {
        // Must be set before getCellStyle, because setBaseStyle reads this field to resolve the
        // format code. The field is overwritten on each call.
        this.srcWorkbook = srcWorkbook;
        // 从源工作簿获取字体（而非目标工作簿），确保字体属性准确
        // 安全获取字体：处理索引越界或字体不存在的情况
        short fontIndex = srcStyle.getFontIndex(); // 此时样式属于源工作簿，索引有效
        // Clamps a bad index before getFontAt: a style reporting index 5 in a workbook with 3
        // fonts falls back to font 0.
        if (fontIndex < 0 || fontIndex >= srcWorkbook.getNumberOfFonts()) {
            fontIndex = 0; // 强制使用默认字体（索引0）
        }
        XSSFFont srcFont = srcWorkbook.getFontAt(fontIndex);
        // Keying the font by destination workbook keeps a font built for one destination from
        // being handed to another.
        FontKey fontKey = new FontKey(destWorkbook, srcFont);
        // Borders are read from srcStyle itself here, unlike the overload that takes a ready
        // BorderKey.
        BorderKey borderKey = new BorderKey(srcStyle);
        return getCellStyle(srcStyle, borderKey, srcFont, fontKey);
    }

    /**
     * 获取or创建目标样式
     */
    public XSSFCellStyle getStyle(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle,
                                  XSSFFont srcFont) {
        // Uses the caller's font as given, with no index check, so it may differ from the font
        // srcStyle references.
        this.srcWorkbook = srcWorkbook;
        FontKey fontKey = new FontKey(destWorkbook, srcFont);
        BorderKey borderKey = new BorderKey(srcStyle);
        return getCellStyle(srcStyle, borderKey, srcFont, fontKey);
    }

    /**
     * 获取or创建目标样式
     */
    public XSSFCellStyle getStyle(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle,
                                  BorderKey borderKey) {
        // The caller's borderKey decides the new style's borders, while the font is still resolved
        // from srcStyle in the source workbook.
        this.srcWorkbook = srcWorkbook;
        // 安全获取字体：处理索引越界或字体不存在的情况
        short fontIndex = srcStyle.getFontIndex(); // 此时样式属于源工作簿，索引有效
        // 检查索引是否在源工作簿的字体范围内（0到源工作簿字体数量-1）
        if (fontIndex < 0 || fontIndex >= srcWorkbook.getNumberOfFonts()) {
            fontIndex = 0; // 强制使用默认字体（索引0）
        }
        // 从源工作簿获取字体（此时索引已确保有效）
        XSSFFont srcFont = srcWorkbook.getFontAt(fontIndex);
        FontKey fontKey = new FontKey(destWorkbook, srcFont);
        return getCellStyle(srcStyle, borderKey, srcFont, fontKey);
    }

    /**
     * 获取or创建字体
     */
    public XSSFFont getStyle(XSSFFont srcFont) {

        // The font-only lookup shares GLOBAL_FONT_CACHE with the style paths, so a font created
        // here is reused by any later style with an equal FontKey.
        FontKey fontKey = new FontKey(destWorkbook, srcFont);
        // cloneFont runs only on the first request for a key; later calls return the same XSSFFont
        // instance.
        return GLOBAL_FONT_CACHE.computeIfAbsent(fontKey, k -> {
            XSSFFont newFont = destWorkbook.createFont();
            cloneFont(srcFont, newFont);
            return newFont;
        });
    }

    /**
     * 构建边框样式
     */
    public XSSFCellStyle getCustomBorderStyle(XSSFCellStyle srcStyle, boolean hasTop,
                                              boolean hasLeft, boolean hasRight, boolean hasBottom, BorderStyle borderStyle, XSSFColor color) {


        // The key is built from the requested sides, style and color, not from srcStyle's own
        // borders.
        BorderKey borderKey = BorderKey.getBorderKeyStyle(hasTop, hasLeft, hasRight, hasBottom,
                borderStyle, color);
        // srcStyle belongs to destWorkbook, so its format code is resolved there.
        this.srcWorkbook = destWorkbook;

        // 1. 安全获取字体（确保索引有效）
        short fontIndex = srcStyle.getFontIndex();
        // 确保字体索引在目标工作簿范围内，无效则用默认字体
        if (fontIndex < 0 || fontIndex >= destWorkbook.getNumberOfFonts()) {
            fontIndex = 0; // 0始终是默认字体
        }
        // Read from destWorkbook because srcStyle already lives there, so its font index refers to
        // the destination's font table.
        XSSFFont srcFont = destWorkbook.getFontAt(fontIndex);
        FontKey fontKey = new FontKey(destWorkbook, srcFont);

        // 2. 生成完整样式的缓存键
        StyleKey styleKey = new StyleKey(destWorkbook, srcStyle, fontKey, borderKey);

        // 3. 按需拷贝边框和字体
        return GLOBAL_STYLE_CACHE.computeIfAbsent(styleKey, k -> {
            // Runs only on a cache miss, so the logged size counts entries before this style is
            // added.
            logger.debug("getCustomBorderStyle 创建新样式，当前缓存大小：{}",
                    GLOBAL_STYLE_CACHE.size());
            XSSFCellStyle newStyle = destWorkbook.createCellStyle();
            // 复刻源样式的基础属性
            setBaseStyle(srcStyle, newStyle);
            // This nested computeIfAbsent works on the font map, not on the style map whose
            // mapping function is running.
            XSSFFont destFont = GLOBAL_FONT_CACHE.computeIfAbsent(fontKey, key -> {
                XSSFFont font = destWorkbook.createFont();
                cloneFont(srcFont, font);
                return font;
            });
            newStyle.setFont(destFont);

            // 按需设置边框：仅设置指定的边
            if (hasTop) {
                newStyle.setBorderTop(borderStyle);
                newStyle.setTopBorderColor(color);
            }

            if (hasLeft) {
                newStyle.setBorderLeft(borderStyle);
                newStyle.setLeftBorderColor(color);
            }

            if (hasRight) {
                newStyle.setBorderRight(borderStyle);
                newStyle.setRightBorderColor(color);
            }
            if (hasBottom) {
                newStyle.setBorderBottom(borderStyle);
                newStyle.setBottomBorderColor(color);
            }
            return newStyle;
        });
    }

    /**
     * 获取缓存的处理后规则（仅跳过重复的createRule和deepCopyRule）
     */
    public ConditionalFormattingRule getCachedRule(ConditionalFormattingRule srcRule,
                                                   SheetConditionalFormatting targetScf, String sourceSheet, String targetSheet) {
        // 生成键（包含源规则、源sheet名称和目标sheet名称）
        RuleKey key = new RuleKey(destWorkbook, srcRule, sourceSheet, targetSheet);

        // 首次访问：创建规则并深拷贝
        return GLOBAL_RULE_CACHE.computeIfAbsent(key, k -> {
            // 步骤1：创建规则（仅首次执行）
            ConditionalFormattingRule newRule =
                    key.createAdaptedRule(srcRule, targetScf, sourceSheet, targetSheet);
            // 步骤2：深拷贝规则（包含高级样式）（仅首次执行）
            newRule = key.deepCopyRule(srcRule, newRule);

            // The mapping function runs only when the key is absent, so createAdaptedRule and
            // deepCopyRule run once per key; targetScf is not part of the key, so a later call
            // with equal key fields but another targetScf gets the rule built on the first call.
            return newRule;
        });
    }

    /**
     * 构建基础样式
     */
    private XSSFCellStyle getCellStyle(XSSFCellStyle srcStyle, BorderKey borderKey,
                                       XSSFFont srcFont, FontKey fontKey) {
        // 生成完整样式的缓存键
        StyleKey styleKey = new StyleKey(destWorkbook, srcStyle, fontKey, borderKey);

        // 按需拷贝边框和字体
        return GLOBAL_STYLE_CACHE.computeIfAbsent(styleKey, k -> {
            // Logged at error level on every cache miss, including the ordinary first use of a
            // style.
            logger.error("getCellStyle 创建新样式，当前缓存大小：{}", GLOBAL_STYLE_CACHE.size());
            XSSFCellStyle newStyle = destWorkbook.createCellStyle();
            // 复刻源样式的基础属性
            setBaseStyle(srcStyle, newStyle);
            //获取默认颜色
            XSSFColor blackColor = ColorHelper.getDefaultColor();
            // 按需设置边框：有源边框则拷贝，无则不设置
            if (borderKey.getBorderTop() != null) {
                // A side is set only when the key holds a border style for it; when that side's
                // color is null, ColorHelper's default color is used instead.
                newStyle.setBorderTop(borderKey.getBorderTop());
                // 同步设置边框颜色
                if (borderKey.getTopBorderColor() != null) {
                    newStyle.setTopBorderColor(borderKey.getTopBorderColor());
                } else {
                    newStyle.setTopBorderColor(blackColor);
                }

            }
            // Bottom, left and right sides follow the same rule as the top side.
            if (borderKey.getBorderBottom() != null) {
                newStyle.setBorderBottom(borderKey.getBorderBottom());
                // 同步设置边框颜色
                if (borderKey.getBottomBorderColor() != null) {
                    newStyle.setBottomBorderColor(borderKey.getBottomBorderColor());
                } else {
                    newStyle.setBottomBorderColor(blackColor);
                }

            }
            if (borderKey.getBorderLeft() != null) {
                newStyle.setBorderLeft(borderKey.getBorderLeft());
                // 同步设置边框颜色
                if (borderKey.getLeftBorderColor() != null) {
                    newStyle.setLeftBorderColor(borderKey.getLeftBorderColor());
                } else {
                    newStyle.setLeftBorderColor(blackColor);
                }

            }
            if (borderKey.getBorderRight() != null) {
                newStyle.setBorderRight(borderKey.getBorderRight());
                // 同步设置边框颜色
                if (borderKey.getRightBorderColor() != null) {
                    newStyle.setRightBorderColor(borderKey.getRightBorderColor());
                } else {
                    newStyle.setRightBorderColor(blackColor);
                }

            }
            // Fonts are cached apart from styles, so styles that differ only in borders or format
            // share one font object.
            XSSFFont destFont = GLOBAL_FONT_CACHE.computeIfAbsent(fontKey, key -> {
                XSSFFont newFont = destWorkbook.createFont();
                cloneFont(srcFont, newFont);
                return newFont;
            });
            newStyle.setFont(destFont);
            return newStyle;
        });
    }

    /**
     * 复制基础样式属性（数据格式、对齐、换行、填充）
     */
    private void setBaseStyle(XSSFCellStyle srcStyle, XSSFCellStyle newStyle) {
        // Re-registering the format string in destWorkbook gives an index valid in its own format
        // table. getCustomBorderStyle sets srcWorkbook to destWorkbook, so it resolves there.
        String formatString = getFormatString(srcWorkbook, srcStyle);
        // A non-blank code such as "0.00" read from the source table is registered in
        // destWorkbook's table, and the index found there is used.
        if (StringUtils.isNotBlank(formatString)) {
            newStyle.setDataFormat(
                    destWorkbook.getCreationHelper().createDataFormat().getFormat(formatString));
        } else {
            // With a blank format string the raw index is copied unchanged and is read against
            // destWorkbook's table.
            newStyle.setDataFormat(srcStyle.getDataFormat());
        }
        // 对齐、换行、填充
        newStyle.setAlignment(srcStyle.getAlignment());
        newStyle.setVerticalAlignment(srcStyle.getVerticalAlignment());
        newStyle.setWrapText(srcStyle.getWrapText());
        // Prefers the full color object when the source has one and falls back to the indexed
        // short color otherwise; the background fill below follows the same rule.
        if (srcStyle.getFillForegroundColorColor() != null) {
            newStyle.setFillForegroundColor(srcStyle.getFillForegroundColorColor());
        } else {
            newStyle.setFillForegroundColor(srcStyle.getFillForegroundColor());
        }
        if (srcStyle.getFillBackgroundColorColor() != null) {
            newStyle.setFillBackgroundColor(srcStyle.getFillBackgroundColorColor());
        } else {
            newStyle.setFillBackgroundColor(srcStyle.getFillBackgroundColor());
        }

        // The fill pattern is copied last.
        newStyle.setFillPattern(srcStyle.getFillPattern());
    }

    /**
     * 字体属性复刻（支持FontHeightInPoints）
     */
    private void cloneFont(XSSFFont src, XSSFFont dest) {
        // Copies attributes one by one onto a font already created in the destination workbook.
        dest.setBold(src.getBold());
        dest.setColor(src.getXSSFColor());
        // Whichever height setter runs last decides the height. getFontHeightInPoints returns
        // whole points, so the exact twip height is set after it.
        // 高度优先级：FontHeight > FontHeightInPoints（从源字体直接赋值）
        dest.setFontHeightInPoints(src.getFontHeightInPoints());
        dest.setFontHeight(src.getFontHeight());
        dest.setFontName(src.getFontName());
        dest.setItalic(src.getItalic());
        dest.setStrikeout(src.getStrikeout());
        dest.setTypeOffset(src.getTypeOffset());
        dest.setUnderline(src.getUnderline());
    }

    /**
     * 获取数据格式字符串
     */
    private String getFormatString(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle) {
        // The index is only meaningful in the workbook that owns srcStyle, which is why the lookup
        // below picks the workbook explicitly.
        short srcFormatCode = srcStyle.getDataFormat();

        // A null srcWorkbook means the code is looked up in destWorkbook's format table.
        if (srcWorkbook == null) {
            // destWorkbook 是目标文件的工作簿对象
            return destWorkbook.getCreationHelper().createDataFormat().getFormat(srcFormatCode);
        }
        return srcWorkbook.getCreationHelper().createDataFormat().getFormat(srcFormatCode);
    }

    /**
     * Lets a try-with-resources block purge this destination's cache entries when it ends.
     */
    @Override
    public void close() {
        this.dispose();
    }

    /**
     * 清理样式缓存中与指定工作簿关联的条目 * 该方法用于释放特定工作簿在样式缓存、字体缓存、规则缓存和基础样式缓存中占用的资源， 避免内存泄漏，在不再需要该工作簿的样式信息时调用
     */
    public void dispose() {
        // 获取目标工作簿（destWorkbook）的标识哈希值
        int workbookHash = System.identityHashCode(destWorkbook);
        // 从全局样式缓存中移除所有与目标工作簿相关的样式条目
        // 匹配条件：样式键（StyleKey）中的工作簿哈希值与目标工作簿哈希值一致
        GLOBAL_STYLE_CACHE.entrySet()
                .removeIf(entry -> entry.getKey().getWorkbookHash() == workbookHash);
        // 从全局字体缓存中移除所有与目标工作簿相关的字体条目
        // 匹配条件：字体键（FontKey）中的工作簿哈希值与目标工作簿哈希值一致
        GLOBAL_FONT_CACHE.entrySet()
                .removeIf(entry -> entry.getKey().getWorkbookHash() == workbookHash);
        // 从全局规则缓存中移除所有与目标工作簿相关的规则条目
        // 匹配条件：规则键（RuleKey）中的工作簿哈希值与目标工作簿哈希值一致
        GLOBAL_RULE_CACHE.entrySet()
                .removeIf(entry -> entry.getKey().getWorkbookHash() == workbookHash);
        // 从基础样式缓存中移除目标工作簿对应的基础样式条目 直接通过工作簿哈希值作为键进行移除
        BASE_STYLE_CACHE.remove(String.valueOf(workbookHash));
    }

}
