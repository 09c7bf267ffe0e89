/*
 * Small helpers: style-key lookup that reuses a key when an equal style is already registered,
 * building a fixed nested decoration map, picking the first non-null argument, and trimming a
 * fixed-length prefix and suffix from an expression.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.util.DeepCloneUtil;
import com.garnedor.document.eln.back.util.RandomStringUtil;
import com.garnedor.document.eln.back.util.StyleEqualsUtil;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.HashMap;
import java.util.Map;

public class ElnAssistanceUtil {

    public static String generateStyleKey(IStyleDataVo cStyle, Map<String, IStyleDataVo> oldStyles) {
        // With no map to search or record into, a fresh random 8-character key is returned and not
        // stored anywhere.
        if (oldStyles == null) {
            return RandomStringUtil.generateAlphanumeric(8);
        }

        // 查找是否有完全相同的样式
        for (Map.Entry<String, IStyleDataVo> entry : oldStyles.entrySet()) {
            IStyleDataVo existingStyle = entry.getValue();
            // The first entry that StyleEqualsUtil judges equal gives its key back, so equal
            // styles share one key.
            if (StyleEqualsUtil.isStyleEqual(existingStyle, cStyle)) {
                return entry.getKey();
            }
        }
        // 没有找到相同样式，生成新的key
        String newKey = RandomStringUtil.generateAlphanumeric(8);
        // A deep clone is stored so that later changes to cStyle do not alter the registered
        // style.
        oldStyles.put(newKey, DeepCloneUtil.deepClone(cStyle));
        return newKey;
    }

    public static Map<String, Object> createTextDecorationStyle(Object decorationObj, String type) {
        // 初始化为1
        Map<String, Object> decoration = new HashMap<>();
        decoration.put(BorderStyleDataVo.break_(""), 1);
        decoration.put(ImageDataBaseVo.assert_(""), 1);
        Map<String, Object> innerStyle = new HashMap<>();
        innerStyle.put(BorderStyleDataVo.break_(""), ImageDataBaseVo.assert_(""));
        // This put replaces the 1 stored under the same key earlier, so that key ends up holding
        // the nested map.
        decoration.put(BorderStyleDataVo.break_(""), innerStyle);
        // Likewise this key's earlier value of 1 is replaced with 0.
        decoration.put(ImageDataBaseVo.assert_(""), 0);
        return decoration;
    }

    @SafeVarargs
    public static <T> T getFirstNotNull(T... values) {
        // Scans in argument order, for example (null, "a", "b") returns "a". Also returns null
        // when every argument is null or none are given.
        for (T value : values) {
            if (value != null) {
                return value; // 返回第一个不为null的值
            }
        }
        return null; // 如果所有值都为null，返回null
    }

    public static String subStrExp(String exp) {
        BorderStyleDataVo.break_("");
        ImageDataBaseVo.assert_("");
        // Cuts off as many leading characters as BorderStyleDataVo.break_("") has and as many
        // trailing characters as ImageDataBaseVo.assert_("") has. A string shorter than both
        // together throws StringIndexOutOfBoundsException.
        return exp.substring(BorderStyleDataVo.break_("").length(), exp.length() - ImageDataBaseVo.assert_("").length());
    }


}
