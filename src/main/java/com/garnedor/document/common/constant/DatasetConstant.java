package com.garnedor.document.common.constant;

/**
 * 数据集常量
 */
public class DatasetConstant {

    /**
     * 属性key
     */
    public static final String STRUCTURE_KEY_PROPERTIES = "properties";
    /**
     * 数据key
     */
    public static final String STRUCTURE_KEY_DATA = "data";

    /**
     * 返回值key
     */
    public static final String STRUCTURE_KEY_RETURN_VALUE = "returnValue";

    /**
     * 数据类型key
     */
    public static final String STRUCTURE_KEY_DATA_TYPE = "dataType";

    /**
     * 对象类型key
     */
    public static final String STRUCTURE_KEY_OBJECT_TYPE = "objectType";

    /**
     * 配置项key
     */
    public static final String STRUCTURE_KEY_OPERATIONS = "operations";

}
