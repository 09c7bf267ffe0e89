/*
 * Converts a group id between String and Long forms. A null id is replaced by a default group: "1"
 * for the String results, CommonConstants.L_1 for the Long result.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import com.garnedor.document.excel.tools.core.common.constants.CommonConstants;

public class CheckUtil {

    /**
     * 检查字符串类型的groupId，然后同步至其他模板中
     * @param groupId
     * @return
     */
    public static String checkGroupIdGetString(String groupId){
        if (groupId == null) {
            // todo 先赋予默认的分组
            return "1";
        } else {
            return groupId;
        }
    }

    /**
     * 检查字符串类型的groupId，然后同步至其他模板中
     * @param groupId
     * @return
     */
    public static String checkGroupIdString(Long groupId){
        if (groupId == null) {
            // todo 先赋予默认的分组
            return "1";
        } else {
            return groupId.toString();
        }
    }

    /**
     * 检查长整型类型的groupId，然后同步至其他模板中
     * @param groupId
     * @return
     */
    public static Long checkGroupIdGetLong(String groupId){
        if (groupId == null) {
            // todo 先赋予默认的分组
            return CommonConstants.L_1.longValue();
        } else {
            // Throws NumberFormatException when the id is not a decimal long, including an empty
            // string.
            return Long.parseLong(groupId);
        }
    }
}
