/*
 * Holds string constants for sort direction, data object kind and parameter source type, shared as
 * plain values.
 */
package com.garnedor.document.data.invocation.util;

public class DataConstants {

    /**
     * A private constructor keeps this constants-only class from being instantiated.
     */
    private DataConstants() {}

    /**
     * 升序
     */
    public static final String SORT_ASC = "asc";

    /**
     * 降序
     */
    public static final String SORT_DESC = "desc";

    /**
     * 数据对象为行
     */
    public static final String TYPE_ROW = "row";
    /**
     * 数据对象为字段
     */
    public static final String TYPE_CHILD = "child";

    /**
     * 参数类型-模型参数
     */
    public static final String PARAM_SOURCE_TYPE_MODEL = "modelParam";
    /**
     * 参数类型-输入参数
     */
    public static final String PARAM_SOURCE_TYPE_INPUT = "input";
    /**
     * 参数类型-映射输入参数
     */
    public static final String PARAM_SOURCE_TYPE_DATASET = "sourceDataSet";
    /**
     * 参数类型-系统参数
     */
    public static final String PARAM_SOURCE_TYPE_SESSION = "session";

}
