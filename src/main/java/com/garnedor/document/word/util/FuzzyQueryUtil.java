/*
 * Escapes the SQL LIKE wildcards % and _ in chosen string values by prefixing them with /, after
 * first doubling any existing /. The public overloads take either a bean, whose named fields are
 * read and rewritten by reflection, or a map, whose named keys are rewritten. Both route to the
 * private encodeValueRealize methods, which call encode and change the object in place before
 * returning it. Any exception in that path is logged with its stack trace and rethrown as a
 * HussarException carrying the UNKNOWN_ERROR message. Two pageValidate overloads build a
 * MyBatis-Plus Page from paging input, rejecting missing or negative values.
 */
package com.garnedor.document.word.util;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.base.Strings;
import com.garnedor.document.word.bean.PageRequestBody;
import com.garnedor.document.word.cnst.SystemErrorEnum;
import com.garnedor.hussar.platform.core.utils.ObjectUtil;
import com.garnedor.hussar.platform.core.utils.ReflectUtil;
import com.garnedor.hussar.support.exception.HussarException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 模糊查询通配符限制，公共工具类
 */
public class FuzzyQueryUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FuzzyQueryUtil.class);

    private FuzzyQueryUtil() {
    }

    /**
     * 对bean对象内的某些字段参数进行处理，避免模糊查询输入通配符
     *
     * @param object 处理对象
     * @param <T>    泛型
     * @return 处理后bean对象
     */
    public static <T> T encodeValue(T object, Collection<String> fields) {
        // Any failure is converted, including an unknown field name, a non-String field or a null
        // object, so callers see one exception type.
        try {
            return encodeValueRealize(object, fields);
        } catch (Exception e) {
            exceptionLog(e);
            throw new HussarException(SystemErrorEnum.UNKNOWN_ERROR.getMsg());
        }
    }

    /**
     * Null or empty input is returned as is, whereas encode alone would turn null into "".
     * Example: "50%_off" becomes "50/%/_off".
     */
    public static String encodeValue(String value) {
        if (Strings.isNullOrEmpty(value)) {
            return value;
        }
        return encode(value);
    }

    /**
     * 对bean对象内的某些字段参数进行处理，避免模糊查询输入通配符
     *
     * @param object 处理对象
     * @param <T>    泛型
     * @return 处理后bean对象
     */
    public static <T> T encodeValue(T object, String... fields) {
        try {
            return encodeValueRealize(object, Arrays.asList(fields));
        } catch (Exception e) {
            exceptionLog(e);
            throw new HussarException(SystemErrorEnum.UNKNOWN_ERROR.getMsg());
        }
    }

    /**
     * 对Map进行处理，避免模糊查询输入通配符
     *
     * @param params Map对象 处理对象
     * @return 处理后Map对象
     */
    public static Map<String, Object> encodeValue(Map<String, Object> params, Collection<String> fields) {
        // A Map<String, Object> argument resolves to this overload rather than the generic bean
        // one, because it is more specific, so names are treated as map keys and not fields.
        try {
            return encodeValueRealize(params, fields);
        } catch (Exception e) {
            exceptionLog(e);
            throw new HussarException(SystemErrorEnum.UNKNOWN_ERROR.getMsg());
        }
    }

    /**
     * 校验分页参数
     *
     * @param params 分页参数
     * @return 分页对象
     */
    public static Page pageValidate(Map<String, Object> params) {
        Object pageNum = params.get("pageNum");
        Object pageSize = params.get("pageSize");
        // Both keys must be present and non-empty; the values may be numbers or numeric strings,
        // since they are parsed through toString.
        if (ObjectUtil.isEmpty(pageNum) || ObjectUtil.isEmpty(pageSize)) {
            throw new HussarException(SystemErrorEnum.PAGE_PARAM.getMsg());
        }
        // Non-numeric text throws NumberFormatException here, which is not caught or converted.
        Long pageNum1 = Long.valueOf(pageNum.toString());
        Long pageSize1 = Long.valueOf(pageSize.toString());
        // Only negative values are rejected, so zero passes. Example: {"pageNum": "2", "pageSize":
        // "10"} gives Page(2, 10).
        if (pageNum1 < 0 || pageSize1 < 0) {
            throw new HussarException(SystemErrorEnum.PAGE_PARAM.getMsg());
        }
        return new Page(pageNum1, pageSize1);
    }

    /**
     * 校验请求体中的分页参数
     *
     * @param page 分页参数
     * @return 分页对象
     */
    public static Page pageValidate(PageRequestBody page) {
        // A null page throws NullPointerException, and zero values are allowed here, as in the map
        // overload.
        if (page.getPageNum() < 0 || page.getPageSize() < 0) {
            throw new HussarException(SystemErrorEnum.PAGE_PARAM.getMsg());
        }
        return new Page(page.getPageNum(), page.getPageSize());
    }

    /**
     * 对Map进行处理，避免模糊查询输入通配符
     *
     * @param params Map对象 处理对象
     * @return 处理后Map对象
     */
    public static Map<String, Object> encodeValue(Map<String, Object> params, String... fields) {
        try {
            return encodeValueRealize(params, Arrays.asList(fields));
        } catch (Exception e) {
            exceptionLog(e);
            throw new HussarException(SystemErrorEnum.UNKNOWN_ERROR.getMsg());
        }
    }

    private static void exceptionLog(Exception e) {
        LOGGER.error("模糊查询参数处理异常:{}", e.getMessage(), e);
    }

    /**
     * 对bean对象内的某些字段参数进行处理，避免模糊查询输入通配符
     *
     * @param entity 处理对象 @Param fields 需要处理的字段
     * @param <T>    泛型
     * @return 处理后bean对象
     */
    private static <T> T encodeValueRealize(T entity, Collection<String> fields)
            throws NoSuchFieldException, IllegalAccessException {
        for (String name : fields) {
            // A null lookup result is raised as NoSuchFieldException, which the public wrappers
            // turn into HussarException.
            Field field = ReflectUtil.getField(entity.getClass(), name);
            if (field == null) {
                throw new NoSuchFieldException(name);
            }
            // 因为字段属性是private类型的，只有通过参数true,才会获得反射的对象
            // 设置是否允许访问，不是修改原来的访问权限修饰词。
            field.setAccessible(true);
            // The cast requires a String field; any other type throws ClassCastException, which is
            // wrapped by the caller.
            String value = (String) field.get(entity);
            // Null or empty fields are skipped and keep their value, so they never become "".
            if (org.apache.logging.log4j.util.Strings.isEmpty(value)) {
                continue;
            }
            value = encode(value);
            // 将处理后的属性值重新设置给传入的对象属性中
            field.set(entity, value);
        }
        return entity;
    }

    /**
     * 对Map进行处理，避免模糊查询输入通配符
     *
     * @param params Map对象 处理对象 @Param fields 需要处理的字段
     * @return 处理后Map对象
     */
    private static Map<String, Object> encodeValueRealize(Map<String, Object> params, Collection<String> fields) {
        for (String name : fields) {
            String value = null;
            // Only String values are encoded; absent keys and values of other types are skipped,
            // so the map gains no new keys.
            if (params.get(name) instanceof String) {
                value = params.get(name) != null ? params.get(name).toString() : null;
            }
            if (org.apache.logging.log4j.util.Strings.isEmpty(value)) {
                continue;
            }
            value = encode(value);
            // The map must be mutable; an unmodifiable map throws here, and that exception is
            // wrapped by the public method.
            params.put(name, value);
        }
        return params;
    }

    /**
     * 处理模糊查询参数中的通配符，避免模糊查询输入通配符
     *
     * @param value 原值
     * @return 编码后的值
     */
    private static String encode(String value) {
        if ("".equals(value) || null == value) {
            return "";
        }
        // The slash must be doubled first, or the slashes added before % and _ would be doubled as
        // well. Example: "a/b%c_d" becomes "a//b%c_d", then "a//b/%c_d", then "a//b/%c/_d".
        value = value.contains("/") ? value.replace("/", "//") : value;
        value = value.contains("%") ? value.replace("%", "/%") : value;
        value = value.contains("_") ? value.replace("_", "/_") : value;
        return value;
    }
}
