/*
 * Loads YAML files from the classpath into a shared map keyed by file name, reloading a cached
 * file only after a configured number of seconds have passed. It then resolves multi-level keys
 * against the file most recently loaded on the calling thread. getValue(key) reads the name stored
 * in the ThreadLocal, so it relies on loadYml (or getValue(fileName, key)) having run earlier on
 * the same thread.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ObjectUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * yml 配置文件读取工具类
 * <p>
 * 提供yml文件的加载、缓存和读取功能
 * <p>
 * 特性：
 * 1. 支持多文件配置
 * 2. 自动更新机制
 * 3. 线程安全
 * 4. 内存缓存
 *
 */
public class YMLUtils {

    /**
     * yml文件内容缓存Map
     * key: 文件名
     * value: yml内容
     */
    private static Map<String, LinkedHashMap> ymlCache = new ConcurrentHashMap<>();

    /**
     * 当前文件名的线程局部变量
     * 确保多线程环境下的文件名正确性
     */
    private static ThreadLocal<String> currentFileName = new ThreadLocal<>();

    /**
     * 文件加载时间缓存
     * 用于实现定期更新机制
     */
    private static Map<String, Long> loadTimes = new ConcurrentHashMap<>();

    /**
     * 加载指定yml文件
     * 支持定期更新机制
     *
     * @param fileName 配置文件名，例：config.yml
     */
    public static void loadYml(String fileName) {
        // 设置当前文件名到线程局部变量
        currentFileName.set(fileName);
        // 检查缓存中是否存在该文件
        if (ymlCache.containsKey(fileName)) {
            // 根据配置执行自动更新
            // 获取更新间隔配置（秒），默认0秒
            long interval = ((Integer) Optional.ofNullable(getValue(ImageDataBaseVo.assert_(""))).orElse(0)).intValue() * 1000;
            long currentTime = System.currentTimeMillis();
            // 获取上次加载时间，初始值为负的间隔时间
            long lastLoadTime = Optional.ofNullable(loadTimes.get(fileName)).orElse(-1L*interval);
            // 如果超过更新间隔，重新加载
            if (currentTime - lastLoadTime > interval) {
                // Example with a 60,000 ms interval and a last load at 1,000,000: a call at
                // 1,050,000 keeps the cached map, while one at 1,061,000 reloads. With interval 0,
                // any call one millisecond or more later reloads.
                loadTimes.put(fileName, currentTime);
                // The resource path is the prefix from BorderStyleDataVo.break_ followed by
                // fileName, parsed into a LinkedHashMap that replaces the cached one.
                ymlCache.put(fileName, (new Yaml()).loadAs(YMLUtils.class.getResourceAsStream(BorderStyleDataVo.break_("") + fileName), LinkedHashMap.class));
            }
        } else {
            // 首次加载，记录加载时间并缓存文件内容
            loadTimes.put(fileName, System.currentTimeMillis());
            // The first load stores the time before putting the map, and the resource path here
            // starts with the prefix from ImageDataBaseVo.assert_.
            ymlCache.put(fileName, (new Yaml()).loadAs(YMLUtils.class.getResourceAsStream(ImageDataBaseVo.assert_("") + fileName), LinkedHashMap.class));
        }
    }

    /**
     * 读取指定yml文件的指定配置项
     *
     * @param fileName yml文件名，例：config.yml
     * @param key      配置项的key，支持多级key
     * @return 配置项对应的值，未找到返回null
     */
    public static Object getValue(String fileName, String key) {
        // 加载指定的yml文件
        loadYml(fileName);
        // 获取并返回指定key的值
        return getValue(key);
    }

    /**
     * 获取当前文件中的指定配置项的值
     * 支持多级key解析
     *
     * @param key 配置项的key，支持多级key
     * @return 配置项对应的值，未找到返回null
     */
    public static Object getValue(String key) {
        // 获取当前文件名
        String fileName = currentFileName.get();
        // 拆分多级key
        String[] keys = key.split(BorderStyleDataVo.break_(""));
        // 获取指定文件的配置内容
        Map<String, LinkedHashMap> map = ymlCache;
        // LinkedHashMap.clone copies only the top level, so nested maps are still the cached ones.
        Map<String, Object> ymlMap = (Map<String, Object>) map.get(fileName).clone();
        // 遍历多级key
        for(int i = 0; i < keys.length; ++i) {
            // For keys [a, b], a is looked up in the root map and its value must itself be a map,
            // or the cast below fails, before b is looked up in it.
            Object o = ymlMap.get(keys[i]);
            // 如果找到对应的值
            if (ObjectUtils.isNotEmpty(o)) {
                // 如果是最后一级key，返回值
                if (i >= keys.length - 1) {
                    return o != null ? o : null;
                }
                // 如果不是最后一级key，继续下一级
                ymlMap = (Map<String, Object>) o;
            } else {
                // 当前级未找到
                return null;
            }
        }
        // 未找到对应值
        return null;
    }
}
