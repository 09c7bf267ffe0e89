/*
 * Static registry of CommonDocumentInterface implementations, keyed by a type string. An
 * implementation is registered either as a ready instance through add, or as a Supplier through
 * addProvider. A Supplier is invoked only on the first lookup that finds no instance, and a
 * non-null result is cached. get throws a HussarException when neither route yields an instance,
 * while getIfAvailable returns null. Both maps are ConcurrentHashMaps, so a null type or value
 * throws a NullPointerException.
 */
package com.garnedor.document.common.factory;

import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentFactory {

    /**
     * 定义 Logger 对象
     */
    private static Logger logger = LoggerFactory.getLogger(DocumentFactory.class);

    /**
     * 实例缓存
     */
    private static final Map<String, CommonDocumentInterface> map = new ConcurrentHashMap<>();

    /**
     * 提供延迟实例化的 Bean 提供者
     */
    private static final Map<String, Supplier<? extends CommonDocumentInterface>> providerMap = new ConcurrentHashMap<>();

    /**
     * 添加实例
     * @param type 实例类型
     * @param commonDocumentInterface 实例实现类
     */
    public static void add(String type, CommonDocumentInterface commonDocumentInterface) {
        // Replaces any instance already stored under the same type. Once an instance is present,
        // any provider for that type is never consulted.
        map.put(type, commonDocumentInterface);
    }

    /**
     * 添加延迟加载的实例提供者
     * @param type 实例类型
     * @param provider 实例提供者
     */
    public static void addProvider(String type, Supplier<? extends CommonDocumentInterface> provider) {
        // The supplier is not called here. It runs only when a lookup misses the instance cache.
        providerMap.put(type, provider);
    }

    /**
     * 获取实例，若找不到实例则报错
     * @param type type
     * @return CommonDocumentInterface
     */
    public static CommonDocumentInterface get(String type) {
        // This delegates to getIfAvailable, so a registered provider is resolved before the method
        // decides to throw.
        CommonDocumentInterface commonDocumentInterface = getIfAvailable(type);
        if (null == commonDocumentInterface) {
            logger.error("未发现类型为【" + type + "】的文档");
            throw new HussarException("未发现类型为【" + type + "】的文档");
        }
        return commonDocumentInterface;
    }

    /**
     * 获取实例，若找不到返回null
     * @param type type
     * @return CommonDocumentInterface
     */
    public static CommonDocumentInterface getIfAvailable(String type) {
        // The fast path reads the cache without locking. The lock is taken only on a miss for
        // which a provider exists.
        CommonDocumentInterface commonDocumentInterface = map.get(type);
        if (commonDocumentInterface == null) {
            Supplier<? extends CommonDocumentInterface> provider = providerMap.get(type);
            if (provider != null) {
                // 加锁以确保只有一次实例化
                synchronized (DocumentFactory.class) {
                    // 再次检查
                    commonDocumentInterface = map.get(type);
                    if (commonDocumentInterface == null) {
                        // This runs under a single lock on the class that every type shares, so a
                        // slow provider also holds up the creation of other types. A null result
                        // is not cached, so the next lookup calls the provider again.
                        commonDocumentInterface = provider.get();
                        if (commonDocumentInterface != null) {
                            // 将新创建的实例加入缓存
                            map.put(type, commonDocumentInterface);
                        }
                    }
                }
            }
        }
        // The result is null when the type has neither an instance nor a provider, or when the
        // provider returned null.
        return commonDocumentInterface;
    }

}
