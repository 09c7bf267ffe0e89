/*
 * Keeps a process-wide, name-keyed registry of LuckySheetConvertDataVisitor instances, so
 * conversion code can look up each step by a string name. Visitors must be registered before
 * LuckySheetConvertUniverUtil asks for them by name. The class cannot be instantiated, and all
 * access goes through the static register, get and remove methods.
 */
package com.garnedor.document.excel.tools.core.migration.factory;

import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * luckySheet转Univer工作簿数据转换器
 */
public class LuckySheetConvertFactory {

    /**
     * 禁止外部构造
     */
    private LuckySheetConvertFactory() {}

    /**
     * One static map shared by all threads; ConcurrentHashMap lets registration and lookup run at
     * the same time. It rejects null keys and values, so a null name or null visitor throws
     * NullPointerException in register, get or remove.
     */
    private static final Map<String, LuckySheetConvertDataVisitor> convertDataVisitorMap = new ConcurrentHashMap<>(1024);

    /**
     * 注册
     * @param name 名称
     * @param luckySheetConvertDataVisitor 转换
     */
    public static void register(String name, LuckySheetConvertDataVisitor luckySheetConvertDataVisitor) {
        // A second registration under the same name silently replaces the first visitor.
        convertDataVisitorMap.put(name, luckySheetConvertDataVisitor);
    }

    /**
     * 根据名称获取
     * @param name 名称
     */
    public static LuckySheetConvertDataVisitor get(String name) {
        // Yields null when nothing is registered under the name.
        return convertDataVisitorMap.get(name);
    }

    /**
     * 移除
     * @param name 名称
     */
    public static void remove(String name) {
        convertDataVisitorMap.remove(name);
    }

}
