/*
 * Builds the registry that maps each formula function name to the static method that implements
 * it, drawing from five grouped classes: text, logic, math, date, and collection or business
 * functions. build() fills a new LinkedHashMap, so iteration order follows the order of the put
 * calls below, group by group. Every entry is a method reference with the Object[] to Object shape
 * that the logic methods show, so callers can invoke any entry the same way. Each key in the map
 * is upper case, and ADD is an alias that shares SUM's implementation.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 函数注册表：把所有分组的函数收敛到一个 name → (args → Object) 的映射。
 *
 * <p>对外行为：</p>
 * <ul>
 *   <li>{@link #build()} 返回的是新鲜的 LinkedHashMap，调用者可以在其之上再叠加自定义函数。</li>
 *   <li>函数名以大写形式存放。</li>
 * </ul>
 */
public final class FormulaFunctions {

    /**
     * Private constructor: the class is only a holder for the static build method and is never
     * instantiated.
     */
    private FormulaFunctions() {
    }

    /**
     * 按调用场景分组返回函数注册表。
     *
     * <p>每次调用都返回一份新的 {@code LinkedHashMap}。</p>
     */
    public static Map<String, FormulaParser.FormulaFn> build() {
        // A fresh LinkedHashMap per call means a caller that adds or removes entries affects only
        // its own copy. Later calls to build start again from the built-in set, in insertion
        // order.
        Map<String, FormulaParser.FormulaFn> fns = new LinkedHashMap<>();

        // 文本类
        fns.put("CONCATENATE", FormulaTextFunctions::CONCATENATE);
        // Keys are distinct across all groups. A repeated put would silently replace the earlier
        // method, and LinkedHashMap would keep the key in its first position, so a duplicate name
        // here would be hard to spot.
        fns.put("LEFT", FormulaTextFunctions::LEFT);
        fns.put("RIGHT", FormulaTextFunctions::RIGHT);
        fns.put("LEN", FormulaTextFunctions::LEN);
        fns.put("LOWER", FormulaTextFunctions::LOWER);
        fns.put("UPPER", FormulaTextFunctions::UPPER);
        fns.put("REPLACE", FormulaTextFunctions::REPLACE);
        fns.put("REPT", FormulaTextFunctions::REPT);
        fns.put("SEARCH", FormulaTextFunctions::SEARCH);
        fns.put("TEXT", FormulaTextFunctions::TEXT);
        fns.put("TRIM", FormulaTextFunctions::TRIM);
        fns.put("VALUE", FormulaTextFunctions::VALUE);
        fns.put("MID", FormulaTextFunctions::MID);
        fns.put("SPLIT", FormulaTextFunctions::SPLIT);
        fns.put("UUID", FormulaTextFunctions::UUID);
        fns.put("CLEAN", FormulaTextFunctions::CLEAN);
        fns.put("EXACT", FormulaTextFunctions::EXACT);
        fns.put("FIND", FormulaTextFunctions::FIND);
        fns.put("TEXTJOIN", FormulaTextFunctions::TEXTJOIN);

        // 逻辑类
        fns.put("EQ", FormulaLogicFunctions::EQ);
        // The comparison entries point at wrappers that first turn Date arguments into epoch
        // milliseconds and then reach the shared symbolic helpers. This makes EQ, NE, LT, GT, LE
        // and GE behave like the infix operators for non-date values.
        fns.put("NE", FormulaLogicFunctions::NE);
        fns.put("LT", FormulaLogicFunctions::LT);
        fns.put("GT", FormulaLogicFunctions::GT);
        fns.put("LE", FormulaLogicFunctions::LE);
        fns.put("GE", FormulaLogicFunctions::GE);
        fns.put("ISEMPTY", FormulaLogicFunctions::ISEMPTY);
        fns.put("AND", FormulaLogicFunctions::AND);
        fns.put("OR", FormulaLogicFunctions::OR);
        fns.put("NOT", FormulaLogicFunctions::NOT);
        fns.put("XOR", FormulaLogicFunctions::XOR);
        fns.put("TRUE", FormulaLogicFunctions::TRUE);
        fns.put("FALSE", FormulaLogicFunctions::FALSE);
        fns.put("IF", FormulaLogicFunctions::IF);
        fns.put("IFS", FormulaLogicFunctions::IFS);
        fns.put("IFERROR", FormulaLogicFunctions::IFERROR);
        // RMBFORMAT is filed with the logic functions, but it only forwards to the math FIXED with
        // two decimals, so changing FIXED changes RMBFORMAT too.
        fns.put("RMBFORMAT", FormulaLogicFunctions::RMBFORMAT);
        fns.put("NUMBERCOMPARE", FormulaLogicFunctions::NUMBERCOMPARE);

        // 数学类
        fns.put("SUM", FormulaMathFunctions::SUM);
        // ADD points at the same method as SUM, so ADD(1, 2) and SUM(1, 2) give identical results
        // and share any future change to SUM.
        fns.put("ADD", FormulaMathFunctions::SUM);
        fns.put("AVERAGE", FormulaMathFunctions::AVERAGE);
        fns.put("MAX", FormulaMathFunctions::MAX);
        fns.put("MIN", FormulaMathFunctions::MIN);
        fns.put("ABS", FormulaMathFunctions::ABS);
        fns.put("ROUND", FormulaMathFunctions::ROUND);
        fns.put("CEILING", FormulaMathFunctions::CEILING);
        fns.put("FLOOR", FormulaMathFunctions::FLOOR);
        fns.put("INT", FormulaMathFunctions::INT);
        fns.put("LOG", FormulaMathFunctions::LOG);
        fns.put("MOD", FormulaMathFunctions::MOD);
        fns.put("POWER", FormulaMathFunctions::POWER);
        fns.put("FIXED", FormulaMathFunctions::FIXED);
        fns.put("SQRT", FormulaMathFunctions::SQRT);
        fns.put("PRODUCT", FormulaMathFunctions::PRODUCT);
        fns.put("SIN", FormulaMathFunctions::SIN);
        fns.put("COS", FormulaMathFunctions::COS);
        fns.put("COT", FormulaMathFunctions::COT);
        fns.put("LN", FormulaMathFunctions::LN);
        fns.put("TAN", FormulaMathFunctions::TAN);
        fns.put("SUMIF", FormulaMathFunctions::SUMIF);
        fns.put("SUMIFS", FormulaMathFunctions::SUMIFS);
        fns.put("SUMPRODUCT", FormulaMathFunctions::SUMPRODUCT);
        fns.put("RADIANS", FormulaMathFunctions::RADIANS);
        fns.put("ROUNDUP", FormulaMathFunctions::ROUNDUP);
        fns.put("ROUNDDOWN", FormulaMathFunctions::ROUNDDOWN);
        fns.put("RAND", FormulaMathFunctions::RAND);
        fns.put("RANDBETWEEN", FormulaMathFunctions::RANDBETWEEN);
        fns.put("COUNT", FormulaMathFunctions::COUNT);
        fns.put("COUNTA", FormulaMathFunctions::COUNTA);
        fns.put("COUNTIF", FormulaMathFunctions::COUNTIF);
        fns.put("COUNTIFS", FormulaMathFunctions::COUNTIFS);
        fns.put("COUNTBLANK", FormulaMathFunctions::COUNTBLANK);
        fns.put("LARGE", FormulaMathFunctions::LARGE);
        fns.put("SMALL", FormulaMathFunctions::SMALL);

        // 日期类
        fns.put("NOW", FormulaDateFunctions::NOW);
        fns.put("DAY", FormulaDateFunctions::DAY);
        fns.put("MONTH", FormulaDateFunctions::MONTH);
        fns.put("YEAR", FormulaDateFunctions::YEAR);
        fns.put("HOUR", FormulaDateFunctions::HOUR);
        fns.put("MINUTE", FormulaDateFunctions::MINUTE);
        fns.put("SECOND", FormulaDateFunctions::SECOND);
        fns.put("DAYS", FormulaDateFunctions::DAYS);
        fns.put("DATE", FormulaDateFunctions::DATE);
        fns.put("DATEDIF", FormulaDateFunctions::DATEDIF);
        fns.put("FORMAT", FormulaDateFunctions::FORMAT);
        fns.put("TIMECOMPARE", FormulaDateFunctions::TIMECOMPARE);
        fns.put("TIMESTAMP", FormulaDateFunctions::TIMESTAMP);
        fns.put("DATEDELTA", FormulaDateFunctions::DATEDELTA);
        fns.put("TIME", FormulaDateFunctions::TIME);
        fns.put("DAYS360", FormulaDateFunctions::DAYS360);
        fns.put("NETWORKDAYS", FormulaDateFunctions::NETWORKDAYS);
        fns.put("WEEKDAY", FormulaDateFunctions::WEEKDAY);
        fns.put("WEEKNUM", FormulaDateFunctions::WEEKNUM);
        fns.put("WORKDAY", FormulaDateFunctions::WORKDAY);
        fns.put("EDATE", FormulaDateFunctions::EDATE);
        fns.put("EOMONTH", FormulaDateFunctions::EOMONTH);
        fns.put("YEARFRAC", FormulaDateFunctions::YEARFRAC);
        fns.put("TODAY", FormulaDateFunctions::TODAY);

        // 集合 / 业务类
        fns.put("ARRAYGET", FormulaCollectionFunctions::ARRAYGET);
        fns.put("INTERSECTIONSET", FormulaCollectionFunctions::INTERSECTIONSET);
        fns.put("UNIONSET", FormulaCollectionFunctions::UNIONSET);
        fns.put("DIFFERENCESET", FormulaCollectionFunctions::DIFFERENCESET);
        fns.put("SUBSET", FormulaCollectionFunctions::SUBSET);
        fns.put("SESSIONGET", FormulaCollectionFunctions::SESSIONGET);
        fns.put("GETUSERNAME", FormulaCollectionFunctions::GETUSERNAME);
        fns.put("GETUSERID", FormulaCollectionFunctions::GETUSERID);
        fns.put("GETDEPTNAME", FormulaCollectionFunctions::GETDEPTNAME);
        fns.put("GETDEPTID", FormulaCollectionFunctions::GETDEPTID);
        fns.put("TEXTUSER", FormulaCollectionFunctions::TEXTUSER);
        fns.put("TEXTORG", FormulaCollectionFunctions::TEXTORG);
        fns.put("TEXTADDRESS", FormulaCollectionFunctions::TEXTADDRESS);
        fns.put("INDEX", FormulaCollectionFunctions::INDEX);
        fns.put("MAP", FormulaCollectionFunctions::MAP);
        fns.put("ASCEND", FormulaCollectionFunctions::ASCEND);
        fns.put("DESCEND", FormulaCollectionFunctions::DESCEND);

        // The map is returned mutable. A caller that puts an existing name, such as "SUM",
        // replaces the built-in function in its own copy, because Map.put overwrites the value for
        // an equal key.
        return fns;
    }
}
