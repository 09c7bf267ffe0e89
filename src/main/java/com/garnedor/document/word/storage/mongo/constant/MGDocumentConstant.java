/*
 * Field-name keys for Mongo queries: MONGO_ID matches the entities' id property; the others name
 * saved-version fields.
 */
package com.garnedor.document.word.storage.mongo.constant;

public class MGDocumentConstant {
    public static final String MONGO_ID = "mongoId";
    public static final String VERSION_NAME = "versionName";
    public static final String VERSION_DATA_BIND_DETAIL = "dataBindDetail";
    public static final String VERSION_WORD_DATA_SET = "wordDataset";
    public static final String VERSION_INTERFACE_NAME = "interfaceName";
    public static final String VERSION_DATA_BIND_FIELD_NUM = "dataBindFiledNum";
}
