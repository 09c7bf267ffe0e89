/*
 * Shared string constants for document handling. They cover node type names, header and footer
 * variants, JSON keys of the document content tree, the export file suffix, names of JSON entries
 * and the attachment folder, and keys for detail and id fields.
 */
package com.garnedor.document.common.constant;

/**
 * 公共模块常量类
 *
 */
public class DocumentConstant {

    /**
     * 节点类型：图片
     */
    public static final String IMAGE_NODE_TYPE = "image";

    /**
     * 节点类型：页眉页脚
     */
    public static final String HEADER_FOOTER_NODE_TYPE = "headerFooter";

    /**
     * 通用类型
     */
    public static final String HEADER_FOOTER_COMMON = "common";

    /**
     * 偶数页
     */
    public static final String HEADER_FOOTER_EVEN = "even";

    /**
     * 第一页
     */
    public static final String HEADER_FOOTER_FIRST = "first";

    /**
     * 奇数页
     */
    public static final String HEADER_FOOTER_ODD = "odd";

    /**
     * json常量
     * 类型
     */
    public static final String JSON_TYPE = "type";

    /**
     * json常量
     * 属性
     */
    public static final String JSON_ATTRS = "attrs";

    /**
     * json常量
     * 标签
     */
    public static final String JSON_MARKS = "marks";

    /**
     * json常量
     * 内容
     */
    public static final String JSON_CONTENT = "content";

    /**
     * 导出文件后缀
     */
    public static final String EXPORT_FILE_SUFFIX = ".document";

    /**
     * This is a fixed entry name, like the names below it. Everything that writes or reads an
     * entry through this constant relies on the same string, so renaming it breaks matching with
     * files produced under the old name.
     */
    public static final String DOCUMENT_INFO_FILE_NAME = "documentInfo.json";

    public static final String DOCUMENT_GROUP_FILE_NAME = "documentGroup.json";

    public static final String DOCUMENT_DATASET_FILE_NAME = "dataSetBindInfo.json";

    public static final String DATASET_FILE_NAME = "dataSet.json";
    /**
     * 数据流动关联数据集
     */
    public static final String DATA_FLOW_DATA_SET_KEY = "dataFlowDataSetList";

    public static final String DOCUMENT_TYPE_INFO_FILE_NAME = "wordTypeInfo.json";

    /**
     * Despite the FILE_NAME suffix, this value names a folder. It also contains non-ASCII
     * characters, so code that uses it must keep their encoding intact.
     */
    public static final String ATTACHMENT_FOLDER_FILE_NAME = "附件";

    public static final String ATTACHMENT_FILE_NAME = "attachment.json";

    /**
     * 详情内容key
     */
    public static final String DETAIL_CONTENT_KEY = "detailContent";

    /**
     * 详情选项内容key
     */
    public static final String DETAIL_OPTIONS_KEY = "detailOptions";

    /**
     * 文档 Id
     */
    public static final String DOC_ID = "docId";

    /**
     * 详情 Id
     */
    public static final String DETAIL_ID = "detailId";

    /**
     * 关联表的主键 Id
     */
    public static final String JOINT_ID = "jointId";
}
