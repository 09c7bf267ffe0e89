/*
 * Recreates a sheet's conditional formatting blocks on another sheet, in source order. For each
 * block, the cell ranges are kept unchanged. Every rule is obtained through the shared StyleCache,
 * which is given the target's formatting object and both sheet names. The ranges and rules are
 * then added to the target as one block.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor;

import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.cache.StyleCache;

import java.util.Objects;

import org.apache.poi.ss.usermodel.ConditionalFormatting;
import org.apache.poi.ss.usermodel.ConditionalFormattingRule;
import org.apache.poi.ss.usermodel.SheetConditionalFormatting;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSheetConditionalFormatting;

/**
 * 在Excel中复制条件格式的处理器。
 */
public class CopyConditionalFormattingProcessor {

    /**
     * 将条件格式从一个工作表复制到另一个工作表。
     *
     * @param source      源工作表，其条件格式将被复制。
     * @param target      目标工作表，条件格式将被复制到这里。
     * @param styleCache  缓存了样式的引用，用于复制条件格式规则所用的样式。
     */
    public static void copyConditionalFormatting(XSSFSheet source, XSSFSheet target, StyleCache styleCache) {
        // 获取源工作表的条件格式
        XSSFSheetConditionalFormatting sheetConditionalFormatting = source.getSheetConditionalFormatting();
        // 如果工作表的条件格式为空，则直接返回
        if (Objects.isNull(sheetConditionalFormatting)) {
            // A null formatting object ends the copy without touching the target.
            return;
        }

        // 获取工作表条件格式的数量
        int formattingNum = ((SheetConditionalFormatting) sheetConditionalFormatting).getNumConditionalFormattings();
        // 如果工作表条件格式数量为0，则直接返回
        if (formattingNum == 0) {
            // Returning here means the target's formatting object is never fetched for a source
            // without blocks.
            return;
        }

        // 获取目标工作表的条件格式对象
        XSSFSheetConditionalFormatting xssfSheetConditionalFormatting = target.getSheetConditionalFormatting();
        // 遍历源工作表的每个条件格式
        for (int i = 0; i < formattingNum; i++) {
            // 获取条件格式
            ConditionalFormatting conditionalFormatting = ((SheetConditionalFormatting) sheetConditionalFormatting).getConditionalFormattingAt(i);
            // 获取条件格式生效的区域
            CellRangeAddress[] regions = conditionalFormatting.getFormattingRanges();
            // 准备复制到目标工作表的条件格式规则
            ConditionalFormattingRule[] rules = new ConditionalFormattingRule[conditionalFormatting.getNumberOfRules()];
            // 逐条复制条件格式规则
            for (int ii = 0; ii < conditionalFormatting.getNumberOfRules(); ii++) {
                // Each rule keeps its source position in the array, so rule order within a block
                // matches the source; a block with zero rules yields an empty array.
                rules[ii] = styleCache.getCachedRule(conditionalFormatting.getRule(ii), (SheetConditionalFormatting) xssfSheetConditionalFormatting, source.getSheetName(), target.getSheetName());
            }

            // 将复制的条件格式应用到目标工作表
            ((SheetConditionalFormatting) xssfSheetConditionalFormatting).addConditionalFormatting(regions, rules);
        }
    }
}
