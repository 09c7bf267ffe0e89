/*
 * One filter condition with the data set fields it applies to; each field carries its own data set
 * id, so a single rule can act on several data sets at once.
 */
package com.garnedor.document.excel.tools.core.common.vo.filter;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import java.util.List;

/**
 * 顶部过滤器下的条件：过滤规则及其关联的数据集字段。
 */
public class CenterFilters implements BaseEntity {

    private BottomFilter filter;
    private List<BottomField> fields;

    public BottomFilter getFilter() {
        return filter;
    }

    public void setFilter(BottomFilter filter) {
        this.filter = filter;
    }

    public List<BottomField> getFields() {
        return fields;
    }

    public void setFields(List<BottomField> fields) {
        this.fields = fields;
    }
}
