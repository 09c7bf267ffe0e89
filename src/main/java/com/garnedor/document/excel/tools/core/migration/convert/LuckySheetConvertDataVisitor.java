package com.garnedor.document.excel.tools.core.migration.convert;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;

/**
 * <p>
 * 表格解析接口
 * </p>
 */
public interface LuckySheetConvertDataVisitor {

    /**
     * 数据解析
     */
    void convert(LuckySheetConvertDataCtx ctx, LuckySheet sheet);
}
