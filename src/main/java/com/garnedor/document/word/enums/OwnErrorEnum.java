/*
 * Pairs each error constant with a fixed message and a code string, both set in the constructor
 * and read through getMsg and getCode.
 */
package com.garnedor.document.word.enums;

public enum OwnErrorEnum {

    /**
     * 操作失败，参数为空
     */
    PARAMS_NULL_ERROR("操作失败，参数为空", "400011"),

    INPUT_ERROR("保存失败，请输入正确的数据格式", "10046"),

    /**
     * 保存失败，属性格式错误
     */
    SAVE_ERROR("保存失败，属性格式错误", "400001"),

    /**
     * 保存失败，请先保存项目
     */
    SAVE_ERR("保存失败，请先保存项目", "400001"),

    /**
     * 数据已被删除
     */
    DETAIL_ERROR("数据已被删除", "400002"),

    /**
     * 数据不存在
     */
    DATAS_NOT_EXIST("该数据已被删除，请刷新列表重试", "DATAS_NOT_EXIST"),

    /**
     * Codes are neither unique nor all numeric: SAVE_ERROR and SAVE_ERR share 400001, and these
     * last two use their own names as codes.
     */
    SYSTEM_NOT_EXIST("系统中不存在", "SYSTEM_NOT_EXIST");



    private final String msg;
    private final String code;

    OwnErrorEnum(String msg, String code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public String getCode() {
        return code;
    }
}
