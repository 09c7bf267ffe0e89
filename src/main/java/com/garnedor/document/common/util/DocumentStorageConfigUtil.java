/*
 * Gives static access to the document storage settings: Spring injects the properties bean through
 * an instance setter into a static field, and the strategy lookup maps the configured storage type
 * to a strategy from DocumentStorageFactory.
 */
package com.garnedor.document.common.util;

import com.garnedor.document.common.factory.DocumentStorageFactory;
import com.garnedor.document.common.properties.DocumentProperties;
import com.garnedor.document.common.storage.DocumentStorageStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Eager creation makes the setter run at context start-up; before that, the static getters would
 * dereference a null field.
 */
@Lazy(false)
@Component("com.garnedor.document.common.util.DocumentStorageConfigUtil")
public class DocumentStorageConfigUtil {
    private static Logger logger = LoggerFactory.getLogger(DocumentStorageConfigUtil.class);

    private static DocumentProperties documentProperties;

    @Autowired
    public void setDocumentProperties(DocumentProperties documentProperties) {
        DocumentStorageConfigUtil.documentProperties = documentProperties;
    }

    public static String getDocumentStorage() {
        return documentProperties.getStorageType();
    }

    public static String getDocumentStoragePath()
    {
        return documentProperties.getStoragePath();
    }
    /**
     * 通过配置的storageType类型，选择文档存储方式
     * @return 文档存储方式策略接口
     */
    public static DocumentStorageStrategy getDocStorageStrategyByConfig(){
        DocumentStorageStrategy documentStorageStrategy = DocumentStorageFactory.get(getDocumentStorage());
        if (documentStorageStrategy == null) {
            logger.error("未找到【{}】类型的文件存储方式实现", getDocumentStorage());
            // An unknown storage type is logged and answered with the strategy registered as
            // database.
            return DocumentStorageFactory.get("database");
        }
        return documentStorageStrategy;
    }

}
