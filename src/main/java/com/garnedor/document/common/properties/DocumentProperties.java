/*
 * Binds the document.* settings that choose where document content is stored and, for file
 * storage, under which root directory; the field defaults apply when a key is not configured.
 */
package com.garnedor.document.common.properties;

import com.garnedor.document.common.constant.StorageTypeConstant;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 文档设置(document.*)：文档内容的存储方式与文件存储的根目录
 */
@Component("com.garnedor.document.common.properties.DocumentProperties")
@ConfigurationProperties(prefix = "document")
public class DocumentProperties {

    /**
     * 文档内容存储方式：database、mongo、file（见 StorageTypeConstant）
     */
    private String storageType = StorageTypeConstant.DATA_BASE;

    /**
     * storageType 为 file 时，文档内容文件存储的根目录
     */
    private String storagePath = "./data";

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    /**
     * The default "./data" is relative, so it resolves against the process working directory.
     */
    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }
}
