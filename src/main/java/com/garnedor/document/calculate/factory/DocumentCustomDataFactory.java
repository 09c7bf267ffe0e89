/*
 * Keeps a static, process-wide map from a string flag to a DocumentCustomDataInterface
 * implementation. Implementations are added with registerFactory, and callers later look them up
 * by the same flag. A lookup only succeeds after registration, and get throws HussarException for
 * any flag that was never registered.
 */
package com.garnedor.document.calculate.factory;

import com.garnedor.document.calculate.service.DocumentCustomDataInterface;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文档自定义数据工厂
 *
 */
public class DocumentCustomDataFactory {


    private static Logger logger = LoggerFactory.getLogger(DocumentCustomDataFactory.class);

    /**
     * 存储标识与实现类映射关系
     */
    private static final Map<String, DocumentCustomDataInterface> generatorMap = new HashMap<>();

    /**
     * 注册标识与实现类关系
     * @param flag
     * @param documentCustomDataInterface
     */
    public static void registerFactory(String flag, DocumentCustomDataInterface documentCustomDataInterface) {
        // Registering the same flag again replaces the earlier implementation.
        generatorMap.put(flag, documentCustomDataInterface);
    }


    /**
     * 判断对应的标识是否存在
     * @param flag
     */
    public static boolean isContainsFlag(String flag) {
        // Lets callers test a flag before calling get, which throws instead of returning null.
        return generatorMap.keySet().contains(flag);
    }

    /**
     *  获取对应关系实现类
     * @param flag
     * @return DocumentCustomDataInterface
     */
    public static DocumentCustomDataInterface get(String flag) {
        DocumentCustomDataInterface customDataInterface = generatorMap.get(flag);
        // An unregistered flag makes the map lookup return null; it is logged and thrown here
        // rather than handed back.
        if (HussarUtils.isEmpty(customDataInterface)) {
            logger.error("未发现标识为【" + flag + "】的自定义数据");
            throw new HussarException("未发现标识为【" + flag + "】的自定义数据");
        }
        return customDataInterface;
    }


}
