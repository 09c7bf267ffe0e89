/*
 * Serializable holder of the settings that a repeated-area bind node carries. It records the data
 * set the repeat starts from, the chain of data levels it walks, a repeat type and grouping
 * fields. DuplicateAreaBindNode owns one instance and exposes it through getBindAttrs.
 */
package com.garnedor.document.data.build.binddata.attr;

import java.io.Serializable;
import java.util.List;

public class DuplicateAreaBindAttrs implements Serializable {

    /**
     * Free-form string; nothing here checks its value.
     */
    private String repeatType;

    //words分组字段
    private String groupFields;

    /**
     * 重复区域绑定数据的根节点
     */
    private String sourceWordDataSetId;

    /**
     * 重复区域绑定一组数据，由上层到底层，数据层级依次从左往右存放在数组中,最后一个单元格数据为最底层的数据
     */
    private List<String> duplicateDataTier;

    public List<String> getDuplicateDataTier() {
        return duplicateDataTier;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setGroupFields(String groupFields) {
        this.groupFields = groupFields;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public void setSourceWordDataSetId(String sourceWordDataSetId) {
        this.sourceWordDataSetId = sourceWordDataSetId;
    }

    public String getSourceWordDataSetId() {
        return sourceWordDataSetId;
    }

    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getDuplicateDataTier; for a two-level repeat, index 0 holds the outer level and index 1 the
     * inner, deepest one.
     */
    public void setDuplicateDataTier(List<String> duplicateDataTier) {
        this.duplicateDataTier = duplicateDataTier;
    }

    public String getGroupFields() {
        return groupFields;
    }
}
