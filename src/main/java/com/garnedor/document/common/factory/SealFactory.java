/*
 * Static registry of CommonSealInterface implementations, keyed by a type string and kept in a
 * plain HashMap. add registers an implementation or replaces the one already stored. get logs an
 * error and throws a HussarException when the type is missing.
 */
package com.garnedor.document.common.factory;

import com.garnedor.document.common.CommonSealInterface;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SealFactory {
    /**
     * 定义 Logger 对象
     */
    private static Logger logger = LoggerFactory.getLogger(SealFactory.class);

    /**
     * 实例缓存
     */
    private static final Map<String, CommonSealInterface> map = new HashMap<>();

    /**
     * 添加实例
     * @param type 实例类型
     * @param commonSealInterface 实例实现类
     */
    public static void add(String type, CommonSealInterface commonSealInterface) {
        map.put(type, commonSealInterface);
    }

    /**
     * 获取实例，若找不到实例则报错
     * @param type type
     * @return CommonSealInterface
     */
    public static CommonSealInterface get(String type) {
        // There is no lazy provider path, so only instances registered with add are found. A null
        // value stored by add is treated the same as a missing one.
        CommonSealInterface commonSealInterface = map.get(type);
        if (null == commonSealInterface) {
            logger.error("未发现类型为【" + type + "】的文档");
            throw new HussarException("未发现类型为【" + type + "】的文档");
        }
        return commonSealInterface;
    }

}
