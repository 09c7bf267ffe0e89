/*
 * Hands out cell styles, fonts, colours and conditional-formatting rules for one destination
 * workbook, creating each only once per distinct key so repeated copies from source workbooks
 * reuse the same destination objects. Four static ThreadLocal maps hold the caches, grouped by the
 * destination workbook's identity hash, so each thread keeps its own entries and every StyleCache
 * on the same workbook and thread shares them. A style lookup builds a StyleKey from a FontKey and
 * a BorderKey, and on a miss creates the style through setBaseStyle, the border setters and the
 * font cache. Fonts and fill colours go through the font and colour caches in turn. dispose, or
 * close, must run on the thread that filled the caches to drop them.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.cache;

import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity.BorderKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity.FontKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity.RuleKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.entity.StyleKey;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ColorHelper;

import java.util.HashMap;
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

/**
 * Implements AutoCloseable so try-with-resources can call dispose on the creating thread once
 * copying is done.
 */
public class StyleCache implements AutoCloseable {

    /**
     * Every style, font and rule created here belongs to this workbook, and its identity hash
     * selects the cache group in all four maps.
     */
    private final XSSFWorkbook destWorkbook;
    /**
     * Overwritten by each getStyle call that receives a source workbook; setBaseStyle reads it to
     * decode format codes, and while it is null the destination workbook's format table is used
     * instead.
     */
    private XSSFWorkbook srcWorkbook;
    // 按线程、按目标 Workbook（identityHashCode）分组的缓存，需通过 dispose/close 清理
    // 1. 样式缓存 (Style Cache) - 使用ConcurrentHashMap
    private static final ThreadLocal<Map<Integer, Map<StyleKey, XSSFCellStyle>>> THREAD_STYLE_CACHE =
            ThreadLocal.withInitial(HashMap::new);

    // 2. 颜色缓存 (Color Cache) - 使用ConcurrentHashMap
    private static final ThreadLocal<Map<Integer, Map<String, XSSFColor>>> THREAD_COLOR_CACHE =
            ThreadLocal.withInitial(HashMap::new);

    // 3. 字体缓存 (Font Cache) - 使用ConcurrentHashMap
    private static final ThreadLocal<Map<Integer, Map<FontKey, XSSFFont>>> THREAD_FONT_CACHE =
            ThreadLocal.withInitial(HashMap::new);

    // 4.额外的规则缓存 - 使用ConcurrentHashMap
    private static final ThreadLocal<Map<Integer, Map<RuleKey, org.apache.poi.ss.usermodel.ConditionalFormattingRule>>> THREAD_RULE_CACHE =
            ThreadLocal.withInitial(HashMap::new);

    /**
     * No cache map is created here; each inner map is made lazily on the first lookup for this
     * workbook on the calling thread.
     */
    public StyleCache(XSSFWorkbook destWorkbook) {
        this.destWorkbook = destWorkbook;
    }

    // 获取线程局部的样式缓存
    private Map<StyleKey, XSSFCellStyle> getStyleCacheMap() {
        // Each of the four accessors keys the per-thread outer map by identity hash, so grouping
        // follows the workbook object itself; computeIfAbsent creates the inner map on first use.
        int workbookHash = System.identityHashCode(destWorkbook);
        return THREAD_STYLE_CACHE.get().computeIfAbsent(workbookHash, k -> new ConcurrentHashMap<>());
    }

    // 获取线程局部的字体缓存
    private Map<FontKey, XSSFFont> getFontCacheMap() {
        int workbookHash = System.identityHashCode(destWorkbook);
        return THREAD_FONT_CACHE.get().computeIfAbsent(workbookHash, k -> new ConcurrentHashMap<>());
    }

    // 获取线程局部的颜色缓存
    private Map<String, XSSFColor> getColorCacheMap() {
        int workbookHash = System.identityHashCode(destWorkbook);
        return THREAD_COLOR_CACHE.get().computeIfAbsent(workbookHash, k -> new ConcurrentHashMap<>());
    }

    // 获取线程局部的规则缓存
    private Map<RuleKey,  ConditionalFormattingRule> getRuleCacheMap() {
        int workbookHash = System.identityHashCode(destWorkbook);
        return THREAD_RULE_CACHE.get().computeIfAbsent(workbookHash, k -> new ConcurrentHashMap<>());
    }

    /**
     * 获取规范化后的样式
     */
    public XSSFCellStyle getStyle() {
        // Builds its keys from null sources, so the resulting style carries only whatever defaults
        // FontKey and BorderKey supply for that case.
        FontKey fontKey = new FontKey(destWorkbook, null);
        BorderKey borderKey = new BorderKey(null);
        StyleKey styleKey = new StyleKey(destWorkbook, null, fontKey, borderKey);

        Map<StyleKey, XSSFCellStyle> styleCacheMap = getStyleCacheMap();
        // The factory runs only on a cache miss, so the style is added to the destination's style
        // table once and then reused.
        return styleCacheMap.computeIfAbsent(styleKey, k -> {
            XSSFCellStyle newStyle = destWorkbook.createCellStyle();
            // Used for any side whose border style is set but whose colour is null, so a set
            // border always gets an explicit colour.
            XSSFColor blackColor = ColorHelper.getDefaultColor();

            if (borderKey.getBorderTop() != null) {
                newStyle.setBorderTop(borderKey.getBorderTop());
                if (borderKey.getTopBorderColor() != null) {
                    newStyle.setTopBorderColor(borderKey.getTopBorderColor());
                } else {
                    newStyle.setTopBorderColor(blackColor);
                }
            }
            if (borderKey.getBorderBottom() != null) {
                newStyle.setBorderBottom(borderKey.getBorderBottom());
                if (borderKey.getBottomBorderColor() != null) {
                    newStyle.setBottomBorderColor(borderKey.getBottomBorderColor());
                } else {
                    newStyle.setBottomBorderColor(blackColor);
                }
            }
            if (borderKey.getBorderLeft() != null) {
                newStyle.setBorderLeft(borderKey.getBorderLeft());
                if (borderKey.getLeftBorderColor() != null) {
                    newStyle.setLeftBorderColor(borderKey.getLeftBorderColor());
                } else {
                    newStyle.setLeftBorderColor(blackColor);
                }
            }
            if (borderKey.getBorderRight() != null) {
                newStyle.setBorderRight(borderKey.getBorderRight());
                if (borderKey.getRightBorderColor() != null) {
                    newStyle.setRightBorderColor(borderKey.getRightBorderColor());
                } else {
                    newStyle.setRightBorderColor(blackColor);
                }
            }

            // 应用字体
            Map<FontKey, XSSFFont> fontCacheMap = getFontCacheMap();
            // Looked up in the font map, which is separate from the style map whose factory is
            // running, so styles with equal FontKeys share one font.
            XSSFFont destFont = fontCacheMap.computeIfAbsent(fontKey, key -> {
                XSSFFont newFont = destWorkbook.createFont();
                newFont.setBold(fontKey.isBold());
                // The key holds the colour as an ARGB hex string, so the colour is rebuilt from
                // that text rather than taken from a font object.
                newFont.setColor(ColorHelper.parseColorByARGBHex(fontKey.getColorHex()));
                newFont.setFontHeight(fontKey.getFontHeight());
                newFont.setFontName(fontKey.getFontName());
                newFont.setItalic(fontKey.isItalic());
                newFont.setStrikeout(fontKey.isStrikeout());
                newFont.setTypeOffset(fontKey.getTypeOffset());
                newFont.setUnderline(fontKey.getUnderline());
                // Both this and setFontHeight set the font height; this call runs last, so its
                // point value is the one the font keeps.
                newFont.setFontHeightInPoints(fontKey.getFontHeightInPoints());
                return newFont;
            });

            newStyle.setFont(destFont);
            return newStyle;
        });
    }

    // 获取样式
    public XSSFCellStyle getStyle(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle) {
        // Recorded before the key is built because setBaseStyle, reached through getCellStyle on a
        // miss, reads this field to decode the format code.
        this.srcWorkbook = srcWorkbook;
        // 安全地获取字体索引并获取源字体
        int fontIndex = srcStyle.getFontIndex();
        // An out-of-range index falls back to font 0; for example, with 3 fonts in the source, an
        // index of 5 or -1 becomes 0.
        if (fontIndex < 0 || fontIndex >= srcWorkbook.getNumberOfFonts()) {
            // 索引无效时使用第一个字体作为后备
            fontIndex = 0;
        }
        XSSFFont srcFont = srcWorkbook.getFontAt(fontIndex);

        // 生成字体缓存键
        FontKey fontKey = new FontKey(destWorkbook, srcFont);

        // 获取缓存的边框颜色，缺失时使用默认颜色
        XSSFColor topBorderColorCache = getXssfColor(srcStyle.getTopBorderXSSFColor(), null);
        // Passing null as the hex text means a missing source border colour resolves to the
        // default colour's hex, so these colours are null only when the source colour has no ARGB
        // hex.
        XSSFColor bottomBorderColorCache = getXssfColor(srcStyle.getBottomBorderXSSFColor(), null);
        XSSFColor leftBorderColorCache = getXssfColor(srcStyle.getLeftBorderXSSFColor(), null);
        XSSFColor rightBorderColorCache = getXssfColor(srcStyle.getRightBorderXSSFColor(), null);

        // 生成边框缓存键
        BorderKey borderKey = new BorderKey(srcStyle.getBorderTop(), srcStyle.getBorderBottom(),
                srcStyle.getBorderLeft(), srcStyle.getBorderRight(), topBorderColorCache,
                bottomBorderColorCache, rightBorderColorCache, leftBorderColorCache);

        // Keys are built outside the cache factory, so a hit costs only key construction and one
        // map lookup.
        return getCellStyle(srcStyle, borderKey, srcFont, fontKey);
    }

    // 获取样式
    public XSSFCellStyle getStyle(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle, XSSFFont srcFont) {
        // Takes the font from the caller instead of the style's font index, so the same style can
        // be copied with a different font.
        this.srcWorkbook = srcWorkbook;
        // 生成字体缓存键
        FontKey fontKey = new FontKey(destWorkbook, srcFont);

        // 获取缓存的边框颜色，缺失时使用默认颜色
        XSSFColor topBorderColorCache = getXssfColor(srcStyle.getTopBorderXSSFColor(), null);
        XSSFColor bottomBorderColorCache = getXssfColor(srcStyle.getBottomBorderXSSFColor(), null);
        XSSFColor leftBorderColorCache = getXssfColor(srcStyle.getLeftBorderXSSFColor(), null);
        XSSFColor rightBorderColorCache = getXssfColor(srcStyle.getRightBorderXSSFColor(), null);
        // 生成边框缓存键
        BorderKey borderKey = new BorderKey(srcStyle.getBorderTop(), srcStyle.getBorderBottom(),
                srcStyle.getBorderLeft(), srcStyle.getBorderRight(), topBorderColorCache,
                bottomBorderColorCache, rightBorderColorCache, leftBorderColorCache);

        return getCellStyle(srcStyle, borderKey, srcFont, fontKey);
    }

    /**
     * The caller supplies the border key, so the source style's own borders do not shape the
     * result; format, alignment, wrap and fill still come from srcStyle.
     */
    public XSSFCellStyle getStyle(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle, BorderKey borderKey) {
        this.srcWorkbook = srcWorkbook;
        // 安全地获取字体索引并获取源字体
        int fontIndex = srcStyle.getFontIndex();
        if (fontIndex < 0 || fontIndex >= srcWorkbook.getNumberOfFonts()) {
            // 索引无效时使用第一个字体作为后备
            fontIndex = 0;
        }
        XSSFFont srcFont = srcWorkbook.getFontAt(fontIndex);

        // 生成字体缓存键
        FontKey fontKey = new FontKey(destWorkbook, srcFont);


        return getCellStyle(srcStyle, borderKey, srcFont, fontKey);
    }

    /**
     * Returns a destination font rather than a style: a copy of srcFont held in the same font map
     * the style builders use, so both paths share fonts.
     */
    public XSSFFont getStyle(XSSFFont srcFont) {
        // 生成字体缓存键
        FontKey fontKey = new FontKey(destWorkbook, srcFont);

        Map<FontKey, XSSFFont> fontCacheMap = getFontCacheMap();
        return fontCacheMap.computeIfAbsent(fontKey, key -> {
            XSSFFont newFont = destWorkbook.createFont();
            cloneFont(srcFont, newFont);
            return newFont;
        });
    }

    // 获取或创建缓存颜色
    public XSSFColor getXssfColor(XSSFColor xssfColor, String colorHex) {
        // Picks the cache key in priority order: the given colour's ARGB hex, then the upper-cased
        // hex text, then the default colour's hex.
        final String colorHexString;
        if (xssfColor != null) {
            colorHexString = xssfColor.getARGBHex();
        } else if (StringUtils.isNotBlank(colorHex)) {
            // Upper-casing lets ff00ff00 and FF00FF00 share one entry and lets such text pass the
            // eight-digit check below.
            colorHexString = colorHex.toUpperCase();
        } else {
            colorHexString = ColorHelper.getDefaultColor().getARGBHex();
        }

        // Reached when a non-null colour reports no ARGB hex; callers then fall back to other
        // means, as setBaseStyle does with indexed colours.
        if (colorHexString == null) return null;

        // 统一的缓存逻辑
        Map<String, XSSFColor> colorCacheMap = getColorCacheMap();
        return colorCacheMap.computeIfAbsent(colorHexString, key -> {
            // 根据不同的 key 格式采取不同的创建策略
            if (key.matches("[0-9A-F]{8}")) { // 假设是 ARGB Hex 字符串
                // Eight upper-case hex digits, such as FF336699, are parsed as ARGB; anything
                // else, such as a #-prefixed value, goes to the general parser.
                return ColorHelper.parseColorByARGBHex(key);
            }
            // 兜底方案：如果包含 # 或不规则格式
            return ColorHelper.parseColorToXSSF(key);
        });
    }

    // 生成自定义边框的样式缓存
    public XSSFCellStyle getCustomBorderStyle(XSSFCellStyle srcStyle, boolean hasTop, boolean hasLeft,
                                               boolean hasRight, boolean hasBottom, BorderStyle borderStyle,
                                               XSSFColor color) {
        // 生成边框缓存键
        BorderKey borderKey = BorderKey.getBorderKeyStyle(hasTop, hasLeft, hasRight, hasBottom, borderStyle, color);

        // 安全地获取字体索引并获取源字体
        int fontIndex = srcStyle.getFontIndex();
        // Checked against the destination workbook because the font is read from destWorkbook, so
        // srcStyle's font index is resolved in the destination's font table.
        if (fontIndex < 0 || fontIndex >= destWorkbook.getNumberOfFonts()) {
            // 索引无效时使用第一个字体作为后备
            fontIndex = 0;
        }
        XSSFFont srcFont = destWorkbook.getFontAt(fontIndex);

        // 生成字体缓存键
        FontKey fontKey = new FontKey(destWorkbook, srcFont);

        // 生成样式缓存键
        StyleKey styleKey = new StyleKey(destWorkbook, srcStyle, fontKey, borderKey);

        Map<StyleKey, XSSFCellStyle> styleCacheMap = getStyleCacheMap();
        // The StyleKey includes the border key built from the flags, border style and colour, so
        // each combination of sides gets its own cached style.
        return styleCacheMap.computeIfAbsent(styleKey, k -> {
            XSSFCellStyle newStyle = destWorkbook.createCellStyle();
            // setBaseStyle reads srcWorkbook, which this method does not set, so format codes are
            // decoded with the workbook recorded by the last getStyle call, or with the
            // destination if none was recorded.
            setBaseStyle(srcStyle, newStyle);

            // 应用字体
            Map<FontKey, XSSFFont> fontCacheMap = getFontCacheMap();
            XSSFFont destFont = fontCacheMap.computeIfAbsent(fontKey, key -> {
                XSSFFont font = destWorkbook.createFont();
                cloneFont(srcFont, font);
                return font;
            });
            newStyle.setFont(destFont);

            // 应用自定义边框
            if (hasTop) {
                // The given colour is applied as is to each flagged side; there is no fallback to
                // the default colour here as there is in getCellStyle.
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

    public ConditionalFormattingRule getCachedRule(final ConditionalFormattingRule srcRule,
                                                       SheetConditionalFormatting targetScf,
                                                       String sourceSheet,
                                                       String targetSheet) {

        // The key covers the source and target sheet names as well as the rule, so one rule copied
        // to two sheets yields two adapted rules.
        RuleKey key = new RuleKey(destWorkbook, srcRule, sourceSheet, targetSheet);

        Map<RuleKey, ConditionalFormattingRule> ruleCacheMap = getRuleCacheMap();

        // Order matters: on a miss the rule is first created on the target sheet's formatting
        // object, then deepCopyRule fills it from the source and its return value replaces
        // newRule.
        return ruleCacheMap.computeIfAbsent(key, k -> {
            // 1. 按目标工作表创建适配后的规则
            ConditionalFormattingRule newRule = key.createAdaptedRule(srcRule, targetScf, sourceSheet, targetSheet);

            // 2. 将源规则深拷贝到新规则
            newRule = key.deepCopyRule(srcRule, newRule);
            return newRule;
        });
    }

    // 抽离出的通用样式构建逻辑
    private XSSFCellStyle getCellStyle(XSSFCellStyle srcStyle, BorderKey borderKey, XSSFFont srcFont, FontKey fontKey) {

        // 生成样式缓存键
        StyleKey styleKey = new StyleKey(destWorkbook, srcStyle, fontKey, borderKey);

        Map<StyleKey, XSSFCellStyle> styleCacheMap = getStyleCacheMap();
        // One destination style per distinct StyleKey; a hit skips setBaseStyle, the borders and
        // the font handling entirely.
        return styleCacheMap.computeIfAbsent(styleKey, k -> {
            XSSFCellStyle newStyle = destWorkbook.createCellStyle();

            setBaseStyle(srcStyle, newStyle);

            // 应用边框
            // 边框颜色缺失时使用默认颜色而不是null，避免边框消失
            XSSFColor blackColor = ColorHelper.getDefaultColor();

            // A side whose border style is null keeps the defaults that createCellStyle gave it.
            if (borderKey.getBorderTop() != null) {
                newStyle.setBorderTop(borderKey.getBorderTop());
                // 确保颜色不为null，使用默认黑色
                if (borderKey.getTopBorderColor() != null) {
                    newStyle.setTopBorderColor(borderKey.getTopBorderColor());
                } else {
                    newStyle.setTopBorderColor(blackColor);
                }
            }
            if (borderKey.getBorderBottom() != null) {
                newStyle.setBorderBottom(borderKey.getBorderBottom());
                // 确保颜色不为null，使用默认黑色
                if (borderKey.getBottomBorderColor() != null) {
                    newStyle.setBottomBorderColor(borderKey.getBottomBorderColor());
                } else {
                    newStyle.setBottomBorderColor(blackColor);
                }
            }
            if (borderKey.getBorderLeft() != null) {
                newStyle.setBorderLeft(borderKey.getBorderLeft());
                // 确保颜色不为null，使用默认黑色
                if (borderKey.getLeftBorderColor() != null) {
                    newStyle.setLeftBorderColor(borderKey.getLeftBorderColor());
                } else {
                    newStyle.setLeftBorderColor(blackColor);
                }
            }
            if (borderKey.getBorderRight() != null) {
                newStyle.setBorderRight(borderKey.getBorderRight());
                // 确保颜色不为null，使用默认黑色
                if (borderKey.getRightBorderColor() != null) {
                    newStyle.setRightBorderColor(borderKey.getRightBorderColor());
                } else {
                    newStyle.setRightBorderColor(blackColor);
                }
            }

            // 应用字体
            Map<FontKey, XSSFFont> fontCacheMap = getFontCacheMap();
            // cloneFont runs only on a font-map miss, copying attributes from srcFont into a font
            // created in destWorkbook.
            XSSFFont destFont = fontCacheMap.computeIfAbsent(fontKey, key -> {
                XSSFFont newFont = destWorkbook.createFont();
                cloneFont(srcFont, newFont);
                return newFont;
            });

            newStyle.setFont(destFont);
            return newStyle;
        });
    }

    private void setBaseStyle(XSSFCellStyle srcStyle, XSSFCellStyle newStyle) {
        // The format is copied by its text, not its index: a custom format can sit at a different
        // index in each workbook, so the text is registered in the destination, which returns its
        // index there.
        String formatString = getFormatString(srcWorkbook, srcStyle);
        if (StringUtils.isNotBlank(formatString)) {
            newStyle.setDataFormat(destWorkbook.getCreationHelper().createDataFormat().getFormat(formatString));
        } else {
            // Blank format text falls back to copying the raw index unchanged.
            newStyle.setDataFormat(srcStyle.getDataFormat());
        }
        newStyle.setAlignment(srcStyle.getAlignment());
        newStyle.setVerticalAlignment(srcStyle.getVerticalAlignment());
        newStyle.setWrapText(srcStyle.getWrapText());


        // 应用填充颜色
        XSSFColor srcForegroundColor = srcStyle.getFillForegroundColorColor();
        if (srcForegroundColor != null) {
            // The colour goes through the colour cache so equal ARGB values share one colour
            // object; if it has no ARGB hex the cache returns null and the indexed colour is
            // copied instead.
            XSSFColor cachedForegroundColor = getXssfColor(srcForegroundColor, srcForegroundColor.getARGBHex());
            if (cachedForegroundColor != null) {
                newStyle.setFillForegroundColor(cachedForegroundColor);
            } else {
                newStyle.setFillForegroundColor(srcStyle.getFillForegroundColor());
            }
        } else {
            newStyle.setFillForegroundColor(srcStyle.getFillForegroundColor());
        }

        // The background colour follows the same rule as the foreground colour above.
        XSSFColor srcBackgroundColor = srcStyle.getFillBackgroundColorColor();
        if (srcBackgroundColor != null) {
            XSSFColor cachedBackgroundColor = getXssfColor(srcBackgroundColor, srcBackgroundColor.getARGBHex());
            if (cachedBackgroundColor != null) {
                newStyle.setFillBackgroundColor(cachedBackgroundColor);
            } else {
                newStyle.setFillBackgroundColor(srcStyle.getFillBackgroundColor());
            }
        } else {
            newStyle.setFillBackgroundColor(srcStyle.getFillBackgroundColor());
        }

        // The fill pattern is copied as is, with no remapping.
        newStyle.setFillPattern(srcStyle.getFillPattern());
    }

    /**
     * Copies attribute by attribute into a font that already belongs to the destination workbook;
     * the colour goes through the colour cache.
     */
    private void cloneFont(XSSFFont src, XSSFFont dest) {
        dest.setBold(src.getBold());
        // 使用颜色缓存获取字体颜色
        XSSFColor srcFontColor = src.getXSSFColor();
        // A source font with no colour resolves to the default colour's hex, so the copy gets that
        // colour rather than none.
        XSSFColor cachedFontColor = getXssfColor(srcFontColor,
                srcFontColor != null ? srcFontColor.getARGBHex() : null);
        dest.setColor(cachedFontColor);
        dest.setFontHeight(src.getFontHeight());
        dest.setFontName(src.getFontName());
        dest.setItalic(src.getItalic());
        dest.setStrikeout(src.getStrikeout());
        dest.setTypeOffset(src.getTypeOffset());
        dest.setUnderline(src.getUnderline());
        // As in the height setting above, this point value is set last and is the one kept.
        dest.setFontHeightInPoints(src.getFontHeightInPoints());
    }

    /**
     * Decodes the code through the source's format table because custom codes are numbered per
     * workbook; with no source recorded, the destination's table is used.
     */
    private String getFormatString(XSSFWorkbook srcWorkbook, XSSFCellStyle srcStyle) {
        short srcFormatCode = srcStyle.getDataFormat();
        if (srcWorkbook == null) {
            return destWorkbook.getCreationHelper().createDataFormat().getFormat(srcFormatCode);
        }

        return srcWorkbook.getCreationHelper().createDataFormat().getFormat(srcFormatCode);

    }

    @Override
    public void close() {
        // Lets try-with-resources clear this workbook's cache group on the current thread.
        dispose();
    }

    // 清理当前目标 Workbook 在本线程中的缓存
    public void dispose() {
        // Only this thread's maps are touched; entries that other threads added for the same
        // workbook stay until those threads call dispose.
        int workbookHash = System.identityHashCode(destWorkbook);
        // 移除对应 workbook 的样式缓存
        THREAD_STYLE_CACHE.get().remove(workbookHash);
        // 移除对应 workbook 的字体缓存
        THREAD_FONT_CACHE.get().remove(workbookHash);
        // 移除规则缓存
        THREAD_RULE_CACHE.get().remove(workbookHash);
        // 移除颜色缓存
        THREAD_COLOR_CACHE.get().remove(workbookHash);

        // 防止空 Map 残留
        if (THREAD_STYLE_CACHE.get().isEmpty()) {
            // Removing the ThreadLocal value once no workbook group remains stops a pooled thread
            // from keeping the empty outer map; the next lookup recreates it through withInitial.
            THREAD_STYLE_CACHE.remove();
        }
        if (THREAD_FONT_CACHE.get().isEmpty()) {
            THREAD_FONT_CACHE.remove();
        }
        // 检查规则缓存是否为空
        if (THREAD_RULE_CACHE.get().isEmpty()) {
            THREAD_RULE_CACHE.remove();
        }
        // 检查颜色缓存是否为空
        if (THREAD_COLOR_CACHE.get().isEmpty()) {
            THREAD_COLOR_CACHE.remove();
        }


    }

}
