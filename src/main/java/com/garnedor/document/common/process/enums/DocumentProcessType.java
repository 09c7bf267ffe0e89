package com.garnedor.document.common.process.enums;

/**
 * 文档处理流程的类型
 */
public enum  DocumentProcessType {
    /**DOCX导入*/
    FILE_IMPORT,
    /**DOCX导出*/
    FILE_EXPORT,
    /**数据集的构建*/
    BUILD_DS
}
