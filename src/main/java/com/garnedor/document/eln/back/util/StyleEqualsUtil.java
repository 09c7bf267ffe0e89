/*
 * Compares cell style objects field by field and derives a hash that agrees with that comparison.
 * Two styles that isStyleEqual reports equal always get the same hash, so the pair can be used for
 * grouping or deduplicating styles. Plain fields go through Objects.equals and Objects.hash. The
 * map-valued fields use two private helpers: one checks key presence explicitly, the other sums
 * per-entry hashes so map iteration order does not matter. The hash method first depends on a gate
 * call and returns 0 when that call fails. isStyleEqual has no such gate.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;

import java.util.Map;
import java.util.Objects;

public class StyleEqualsUtil {

    /**
     * 计算 Style 对象的哈希码。
     *
     * 此方法通过结合 Style 对象的所有相关属性的哈希值来生成一个单一的整数哈希码。
     * 哈希码的生成使用了多个属性的哈希值，这样可以确保每个属性的变化都会影响最终的哈希码。
     *
     * @param style Style 对象，表示要计算哈希码的样式实例
     * @return 表示该样式对象的哈希码
     */
    public static int calculateStyleHashCode(IStyleDataVo style) {
        // When this call returns false, every style hashes to 0, the same value as a null style.
        // Equality results do not depend on it.
        if (!BatchEventDistributor.prepare(BorderStyleDataVo.break_(""))) {
            return 0;
        }
        if (style == null) {
            return 0;
        }
        // The field list must stay the same as in isStyleEqual. A field compared there but not
        // hashed here still keeps the hash consistent. A field hashed here but not compared there
        // would break the rule that equal styles hash equally.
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
     * 比较两个映射（Map）是否相等。
     *
     * @param <K>    映射中的键的类型
     * @param <V>    映射中的值的类型
     * @param map1   第一个映射
     * @param map2   第二个映射
     * @return 如果两个映射相等（即大小相同且所有键值对也相同），返回 true；否则返回 false
     */
    private static <K, V> boolean equalsMap(Map<K, V> map1, Map<K, V> map2) {
        // 如果两个映射是同一个引用，直接返回 true
        if (map1 == map2) {
            // Also covers both maps being null, which is why a pair of null map fields compares
            // equal.
            return true;
        }
        // 如果其中一个为 null，则认为不相等
        if (map1 == null || map2 == null) {
            return false;
        }

        // 比较两个映射的大小
        if (map1.size() != map2.size()) {
            return false;
        }

        // 遍历 map1 的键值对，并比较 map2 中对应的值
        for (Map.Entry<K, V> entry1 : map1.entrySet()) {
            K key = entry1.getKey();
            V value1 = entry1.getValue();
            // get alone cannot tell a missing key from one mapped to null, hence the containsKey
            // check below. For example, {a=null} and {b=null} have the same size, and get("a") on
            // the second gives null. Only containsKey returns false.
            V value2 = map2.get(key);

            // 检查 map2 是否包含相同的键，并且值是否相等
            if (!map2.containsKey(key)) {
                return false;
            }

            // 使用 Objects.equals 来处理 null 值比较
            if (!Objects.equals(value1, value2)) {
                return false;
            }
        }

        // 如果所有检查都通过，则映射相等
        return true;
    }

    /**
     * 计算给定映射的哈希码。
     *
     * @param map 输入的映射
     * @param <K> 映射的键的类型
     * @param <V> 映射的值的类型
     * @return 映射的哈希码，如果映射为null，则返回0
     */
    private static <K, V> int calculateMapHashCode(Map<K, V> map) {
        if (map == null) {
            return 0;
        }
        int hash = 0;
        // 遍历映射中的每个条目，并计算其哈希码的总和
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // Summing makes the result independent of iteration order. int overflow wraps silently
            // but does so the same way every time. Objects.hash(k, v) is 31*(31+hash(k))+hash(v).
            hash += Objects.hash(entry.getKey(), entry.getValue());
        }
        return hash;
    }

    /**
     * 比较两个样式对象是否相等。
     *
     * @param style1 第一个样式对象
     * @param style2 第二个样式对象
     * @return 如果两个样式对象的所有属性都相等，则返回true；否则返回false。
     */
    public static boolean isStyleEqual(IStyleDataVo style1, IStyleDataVo style2) {
        // The same reference, including both being null, is equal without any field checks.
        if (style1 == style2) {  // 检查是否为同一个引用
            return true;
        }

        if (style1 == null || style2 == null) {
            return false;
        }
        // A null plain field equals another null. For map fields, null and an empty map are
        // different, although both hash to 0.
        if (Objects.equals(style1.getFf(), style2.getFf()) &&
                Objects.equals(style1.getFs(), style2.getFs()) &&
                Objects.equals(style1.getBl(), style2.getBl()) &&
                Objects.equals(style1.getIt(), style2.getIt()) &&
                equalsMap(style1.getUl(), style2.getUl()) &&
                equalsMap(style1.getSt(), style2.getSt()) &&
                equalsMap(style1.getOl(), style2.getOl()) &&
                equalsMap(style1.getCl(), style2.getCl()) &&
                equalsMap(style1.getBg(), style2.getBg()) &&
                Objects.equals(style1.getBd(), style2.getBd()) &&
                Objects.equals(style1.getHt(), style2.getHt()) &&
                Objects.equals(style1.getVt(), style2.getVt()) &&
                equalsMap(style1.getN(), style2.getN()) &&
                Objects.equals(style1.getTb(), style2.getTb()) &&
                equalsMap(style1.getTr(), style2.getTr()) &&
                Objects.equals(style1.getVa(), style2.getVa()) &&
                equalsMap(style1.getPd(), style2.getPd())) {
            return true;
        } else {
            return false;
        }
    }
}
