/*
 * Names of the storage types: database, mongo and file.
 */
package com.garnedor.document.common.constant;

/**
 * 存储类型常量
 */
public class StorageTypeConstant {
    public static final String DATA_BASE = "database";

    public static final String MONGO = "mongo";

    public static final String FILE = "file";
}
