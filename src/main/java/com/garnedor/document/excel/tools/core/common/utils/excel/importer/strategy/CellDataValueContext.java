/*
 * Picks the value strategy for a POI cell type from all AbstractCellDataValueStrategy beans that
 * Spring injects into the list.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer.strategy;

import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * CellData值设置上下文环境类
 */

@Component
@Lazy(false)
public class CellDataValueContext {

    @Autowired
    private List<AbstractCellDataValueStrategy> strategies;

    /**
     * 根据cellType获取对应的设置CellDate值的策略
     * @param cellType Poi已定义的单元格类型
     * @return 设置值的策略
     */
    public AbstractCellDataValueStrategy getStrategy(CellType cellType) {
        // The first strategy in list order whose supports accepts the type wins, so two strategies
        // claiming one type would make the pick depend on bean order; a type none accepts throws
        // instead of returning null.
        for (AbstractCellDataValueStrategy strategy : strategies) {
            if (strategy.supports(cellType)) {
                return strategy;
            }
        }
        throw new IllegalArgumentException("未找到支持该单元格类型[" + cellType + "]的策略");
    }

}
