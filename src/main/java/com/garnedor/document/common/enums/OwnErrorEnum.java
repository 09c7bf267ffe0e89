/*
 * Pairs each error with a message and a string code. The constructor takes the message first,
 * which is the reverse of DocumentErrorCodeEnum. SAVE_ERROR and SAVE_ERR share "400001", so that
 * code alone does not identify a single constant. The last two constants use their own names as
 * codes.
 */
package com.garnedor.document.common.enums;

/**
 * 错误类型枚举类
 *
 */
public enum OwnErrorEnum {

    PARAMS_NULL_ERROR("操作失败，参数为空", "400011"),
    INPUT_ERROR("保存失败，请输入正确的数据格式", "10046"),
    SAVE_ERROR("保存失败，属性格式错误", "400001"),
    SAVE_ERR("保存失败，请先保存项目", "400001"),
    DETAIL_ERROR("数据已被删除", "400002"),
    /**
     * 该数据已被删除，请刷新列表重试
     */
    DATAS_NOT_EXIST( "该数据已被删除，请刷新列表重试","DATAS_NOT_EXIST"),
    /**
     * 系统中不存在
     */
    SYSTEM_NOT_EXIST( "系统中不存在","SYSTEM_NOT_EXIST"),

    ;


    /**
     * 消息
     */
    private final String msg;
    /**
     * 错误编码
     */
    private final String code;


    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }

    OwnErrorEnum(String msg, String code) {
        this.msg = msg;
        this.code = code;
    }
}
