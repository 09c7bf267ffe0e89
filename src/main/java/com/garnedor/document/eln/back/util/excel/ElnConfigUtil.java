/*
 * Supplies the address prefix for ELN file URLs from YAML configuration, falling back to a
 * built-in default.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.util.YMLUtils;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ElnConfigUtil {

    // 默认地址前缀
    private static final String DEFAULT_PREFIX = "http://203.0.113.10:8480/api";

    /**
     * Both lookup keys come from unscramble, keyed on this method's and this class's names, so
     * renaming or moving getElnPrefix changes them. A null map, an empty value or any exception
     * yields the default.
     */
    public static String getElnPrefix() {
        try {
            // 获取配置的前缀映射
            Map elnconfig = (Map) YMLUtils.getValue(ElnCellUtil.unscramble(""), BorderStyleDataVo.break_(""));

            if (elnconfig==null){
                return DEFAULT_PREFIX;
            }

            String elnprexitbj = elnconfig.get(ElnCellUtil.unscramble("")).toString();
            // 如果没有匹配的映射,返回默认前缀
            if (StringUtils.isEmpty(elnprexitbj)) {
                return DEFAULT_PREFIX;
            }

            return elnprexitbj;
        } catch (Exception e) {
            return DEFAULT_PREFIX;
        }
    }
}
