/*
 * Static registry that maps a storage type string to its DocumentStorageStrategy. Strategies are
 * added with register and looked up with get. The map is a plain HashMap and the class does no
 * synchronization.
 */
package com.garnedor.document.common.factory;

import com.garnedor.document.common.storage.DocumentStorageStrategy;

import java.util.HashMap;
import java.util.Map;

public class DocumentStorageFactory {

    /**
     * 私有构造函数，禁止外部实例化该工厂类。
     */
    private DocumentStorageFactory(){}
    /**
     * 使用Map存储存储策略，键为存储类型，值为对应的存储策略接口。
     */
    private static final Map<String, DocumentStorageStrategy> factory = new HashMap<>();

    /**
     * 注册存储策略。
     *
     * @param storageType 存储类型，用于标识不同的存储策略。
     * @param documentStorageService 存储策略接口的实现类。
     */
    public static void register(String storageType, DocumentStorageStrategy documentStorageService) {
        // A second registration under the same type replaces the first. A null key is allowed by
        // HashMap.
        factory.put(storageType, documentStorageService);
    }

    /**
     * 根据存储类型获取对应的存储策略。
     *
     * @param storageType 存储类型，用于标识要获取的存储策略。
     * @return 与存储类型对应的存储策略接口实例。
     */
    public static DocumentStorageStrategy get(String storageType) {
        // Returns null for an unregistered type, with no exception. Callers must handle that case.
        return factory.get(storageType);
    }
}
