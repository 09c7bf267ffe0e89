/*
 * Decides whether two IStyleDataVo objects describe the same style and computes a matching hash,
 * so CellStyleUtil.getCellS can reuse an existing style key. Both methods cover the same seventeen
 * properties. Map-valued properties go through equalsMap and calculateMapHashCode; the others go
 * through Objects.equals and Objects.hash. Equal hashes are only a pre-filter, and isStyleEqual
 * has the final say.
 */
package com.garnedor.document.excel.tools.core.migration.utils;

import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;

import java.util.Map;
import java.util.Objects;

/**
 * 样式比较工具
 */
public class StyleEqualsUtil {

    /**
     * 判断两个样式对象是否相等
     */
    public static boolean isStyleEqual(IStyleDataVo s1, IStyleDataVo s2) {
        // 对象引用相同直接返回true
        if (s1 == s2) {
            // The same instance, or two nulls, counts as equal.
            return true;
        }

        // 任一对象为null返回false
        if (s1 == null || s2 == null) {
            return false;
        }

        // 基础属性比较
        if (!Objects.equals(s1.getFf(), s2.getFf()) ||
                !Objects.equals(s1.getFs(), s2.getFs()) ||
                !Objects.equals(s1.getBl(), s2.getBl()) ||
                !Objects.equals(s1.getIt(), s2.getIt()) ||
                !equalsMap(s1.getUl(), s2.getUl()) ||
                !equalsMap(s1.getSt(), s2.getSt()) ||
                !equalsMap(s1.getOl(), s2.getOl()) ||
                !equalsMap(s1.getCl(), s2.getCl()) ||
                !equalsMap(s1.getBg(), s2.getBg()) ||
                !Objects.equals(s1.getBd(), s2.getBd()) ||
                !Objects.equals(s1.getHt(), s2.getHt()) ||
                !Objects.equals(s1.getVt(), s2.getVt()) ||
                !equalsMap(s1.getN(), s2.getN()) ||
                !Objects.equals(s1.getTb(), s2.getTb()) ||
                !equalsMap(s1.getTr(), s2.getTr()) ||
                !Objects.equals(s1.getVa(), s2.getVa()) ||
                !equalsMap(s1.getPd(), s2.getPd())) {
            // Evaluation stops at the first differing property. bd and other non-map properties
            // rely on their own equals methods.
            return false;
        }

        // 所有属性比较完成且都相等
        return true;
    }

    /**
     * 比较两个Map是否相等
     */
    private static <K, V> boolean equalsMap(Map<K, V> map1, Map<K, V> map2) {
        // Two nulls are equal, but null and an empty map are not.
        if (map1 == map2) {
            return true;
        }
        if (map1 == null || map2 == null) {
            return false;
        }
        // Equal sizes, together with every key of map1 being present in map2, mean both maps have
        // the same key set.
        if (map1.size() != map2.size()) {
            return false;
        }

        for (Map.Entry<K, V> entry : map1.entrySet()) {
            K key = entry.getKey();
            V value1 = entry.getValue();
            V value2 = map2.get(key);
            // containsKey is needed because get returns null both for a missing key and for a key
            // mapped to null. Without it, {a:null} would match {b:null}.
            if (!map2.containsKey(key) || !Objects.equals(value1, value2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 计算样式对象的哈希码
     * 自定义哈希码计算逻辑确保相等的对象生成相同的哈希码
     */
    public static int calculateStyleHashCode(IStyleDataVo style) {
        if (style == null) {
            // Null hashes to 0, the same as calculateMapHashCode gives for a missing map.
            return 0;
        }

        // The properties hashed here are exactly the ones isStyleEqual compares, so styles it
        // treats as equal produce the same hash.
        return Objects.hash(
                style.getFf(),
                style.getFs(),
                style.getBl(),
                style.getIt(),
                calculateMapHashCode(style.getUl()),
                calculateMapHashCode(style.getSt()),
                calculateMapHashCode(style.getOl()),
                calculateMapHashCode(style.getCl()),
                calculateMapHashCode(style.getBg()),
                style.getBd(),
                style.getHt(),
                style.getVt(),
                calculateMapHashCode(style.getN()),
                style.getTb(),
                calculateMapHashCode(style.getTr()),
                style.getVa(),
                calculateMapHashCode(style.getPd())
        );
    }

    /**
     * 自定义Map的哈希码计算
     */
    private static <K, V> int calculateMapHashCode(Map<K, V> map) {
        if (map == null) {
            return 0;
        }

        // Summing per-entry hashes does not depend on iteration order, so {a:1, b:2} and {b:2,
        // a:1} hash alike. Overflow simply wraps around.
        int hashCode = 0;
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // 使用entry的键值对来计算哈希码
            hashCode += Objects.hash(entry.getKey(), entry.getValue());
        }
        // An empty map and a null map both give 0 here, although equalsMap treats them as
        // different; isStyleEqual resolves such collisions.
        return hashCode;
    }
}
