/*
 * Shared string constants for parsing bind nodes: JSON key names, node type names, method names
 * and package prefixes. Each node class joins NODE_PACKAGE_PREFIX with its type name to form its
 * bean name and its registry key.
 */
package com.garnedor.document.data.build.binddata.content;

/**
 * 绑定数据常量定义
 *
 */
public class BindConstant {

    /**
     * Prefixed to a type name. For example, with ROOT_BIND_NODE it gives
     * com.garnedor.document.editor.core.binddata.node.root, which is RootNode's key in
     * BindNodeClassFactory.
     */
    public static final String NODE_PACKAGE_PREFIX = "com.garnedor.document.editor.core.binddata.node.";

    public static final String PROVIDE_PACKAGE_PREFIX = "com.garnedor.data.build.binddata.provide.data.";

    /**
     * JSON_TYPE, BIND_ATTRS, JSON_CONTENT and BIND_KEY match the property names of BindNode and
     * its subclasses' setters, so a node's JSON keys line up with these constants.
     */
    public static final String JSON_TYPE = "bindType";

    public static final String BIND_ATTRS = "bindAttrs";

    public static final String JSON_CONTENT = "bindContent";

    public static final String BIND_KEY = "bindKey";

    public static final String BUILD_METHOD_NAME = "buildNodeDataSet";

    /**
     * Name of the static method that each node class here declares, taking a JSONObject and a
     * BindDataCtx.
     */
    public static final String UNIFIED_METHOD_NAME = "serializationNode";

    public static final String ROOT_BIND_NODE = "root";

    public static final String ROW_DATA_BIND_NODE = "row_data";

    public static final String COL_DATA_BIND_NODE = "col_data";

    public static final String TABLE_AREA_BIND_NODE = "table_area";

    public static final String DUPLICATE_AREA_BIND_NODE = "duplicate_area";

    public static final String TEXT_BIND_NODE = "text";

    public static final String IMAGE_BIND_NODE = "image";

    public static final String DYNAMIC_HEADER_BIND_NODE = "dynamic_header";

    public static final String DYNAMIC_HEADER_ROW_DATA_BIND_NODE = "dynamic_header_data";

    public static final String TABLE_TYPE_HORIZONTAL = "";

    public static final String TABLE_TYPE_LONGITUDINAL = "";

    /**
     * Source type under which DataSourceDetail's bindWordDataSetId holds a data set id.
     */
    public static final String DATASOURCE_TYPE_DATA_SET = "DataSet";

    public static final String TABLE_TYPE = "tableType";

    public static final String CONSTANT_INPUT_PARAM = "inputParam";

    public static final String CONSTANT_CUSTOM_PARAMS = "customParams";

    public static final String BIND_DATA_SOURCE = "bindDataSource";



    /**
     * The private constructor keeps the class a holder of constants only.
     */
    private BindConstant(){}

}
