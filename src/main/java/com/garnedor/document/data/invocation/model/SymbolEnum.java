/*
 * Lists the comparison symbols used in conditions; each constant carries a value, a label, a name
 * and a relation suffix. getByField finds a constant by any one of these through a getter passed
 * in: for example, getByField(SymbolEnum::getValue, "<=") returns LESS_EQUAL.
 */
package com.garnedor.document.data.invocation.model;

import com.garnedor.hussar.support.exception.HussarException;

import java.util.function.Function;
import java.util.stream.Stream;

public enum SymbolEnum {
    EQUAL( "=", "等于", "Equal", "_eq"),
    NOT_EQUAL( "!=", "不等于", "NotEqual", "_ne"),
    LESS_THAN("<", "小于", "LessThan", "_lt"),
    MORE_THAN(">", "大于", "MoreThan", "_gt"),
    LESS_EQUAL("<=", "小于等于", "lessAndThan", "_le"),
    MORE_EQUAL(">=", "大于等于", "moreAndThan", "_ge"),
    IN("in", "包含", "In", "_in"),
    NOT_IN("not in", "不包含", "NotIn", "_notIn"),

    FULL_LIKE("full_like", "任意匹配(%*%)", "FullLike", "_like"),
    LEFT_LIKE("left_like", "左匹配(*%)", "LeftLike", "_rightLike"),
    RIGHT_LIKE("right_like", "右匹配(%*)", "RightLike", "_leftLike"),
    REGEXP("regexp", "正则匹配", "regexp", "_eq"),
    IS_NULL("is_null", "为空", "is_null", "_isNull"),
    IS_NOT_NULL("is_not_null", "不为空", "is_not_null", "_isNotNull");

    //值
    private final String value;
    //名称
    private final String label;

    /**
     * Separate from the built-in name(): EQUAL.getName() gives "Equal", while EQUAL.name() gives
     * "EQUAL".
     */
    private final String name;
    // 操作符等式中间的字段，用来区分每个符号
    private final String relation;

    SymbolEnum(String value, String label, String name, String relation) {
        this.value = value;
        this.label = label;
        this.name = name;
        this.relation = relation;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }


    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * Scans the constants in declaration order and returns the first match. Relations repeat, as
     * "_eq" does for EQUAL and REGEXP, so a lookup by relation with "_eq" always yields EQUAL.
     * Every constant is built from non-null literals, so with the shown getters an unmatched
     * target, null included, throws HussarException.
     */
    public static <T> SymbolEnum getByField(Function<SymbolEnum, T> fieldGetter, T targetValue) {
        return Stream.of(SymbolEnum.values())
                .filter(symbol -> fieldGetter.apply(symbol).equals(targetValue))
                .findFirst()
                .orElseThrow(()->new HussarException("未查询到匹配项"));
    }
}
