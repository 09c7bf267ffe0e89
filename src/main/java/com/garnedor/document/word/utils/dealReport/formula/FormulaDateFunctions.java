/*
 * Implements the date and time functions of a spreadsheet-style formula evaluator as static
 * methods that take the raw argument array and return a value or a FormulaError. Each function
 * first converts its arguments, dates through date and numbers through FormulaValues.parseNumber,
 * and returns any error FormulaValues.anyError reports. It then computes on java.util.Calendar in
 * the JVM's default time zone, doing day arithmetic on dates cut to midnight. Shared helpers give
 * whole-day differences, month shifting clamped to the month's end, and the holiday sets used by
 * the working-day functions.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期函数：NOW / TODAY / DAY / MONTH / YEAR / HOUR / MINUTE / SECOND / DAYS / DATE /
 * DATEDIF / TIME / DAYS360 / NETWORKDAYS / WEEKDAY / WEEKNUM / WORKDAY / EDATE / EOMONTH /
 * YEARFRAC，以及 FORMAT / TIMECOMPARE / TIMESTAMP / DATEDELTA 与 TEXT 使用的 dateformat。
 *
 * <p>日期参数经 {@link FormulaValues#parseDate} 解析：日期原样、数字按 Excel 序列号、
 * 字符串按日期文本；错误值原样返回。</p>
 */
final class FormulaDateFunctions {

    private FormulaDateFunctions() {
    }

    /**
     * Milliseconds in a 24-hour day; wholeDays divides by it, and DATEDELTA uses it to turn
     * fractional days into milliseconds.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** dateformat 的格式记号：[原样文本]、年、月、日、星期、周、时、上下午、分、秒、时区、毫秒。 */
    private static final Pattern DATE_TOKEN = Pattern.compile(
            "\\[([^\\]]+)]|y{1,4}|M{1,4}|d{1,2}|E{1,3}|W{1,3}|H{1,2}|h{1,2}|a|A|m{1,2}|s{1,2}|Z{1,2}|S{1,3}");

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Missing trailing arguments read as null, so a short call falls back to each function's null
     * handling instead of throwing.
     */
    private static Object arg(Object[] args, int index) {
        return args.length > index ? args[index] : null;
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /** 日期参数解析为 Date，失败时返回对应错误。 */
    private static Object date(Object value) {
        // An error passed in as an argument is handed back unchanged, so it becomes the calling
        // function's result.
        if (value instanceof FormulaError) {
            return value;
        }
        return FormulaValues.parseDate(value);
    }

    private static int field(Date date, int field) {
        return calendar(date).get(field);
    }

    /** 两个日期间相差的整日数（按当天零点计），end 早于 start 时为负。 */
    private static long wholeDays(Date start, Date end) {
        // Both ends are cut to midnight, and the millisecond gap is divided by a 24-hour day and
        // rounded. A day shortened by a daylight-saving change still counts as one: 23 hours gives
        // 0.958, which rounds to 1.
        return Math.round((FormulaValues.startOfDay(end).getTime() - FormulaValues.startOfDay(start).getTime())
                / (double) DAY_MILLIS);
    }

    private static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The result is at midnight. The day is parked on the 1st before adding, so Calendar cannot
     * spill into the following month: Jan 31 plus 1 month first becomes Feb 1, then day 31 is
     * clamped to 28, or 29 in a leap year.
     */
    private static Date addMonths(Date date, int months, boolean endOfMonth) {
        Calendar c = calendar(FormulaValues.startOfDay(date));
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, endOfMonth ? max : Math.min(day, max));
        return c.getTime();
    }

    /** 节假日参数（单个值或数组）解析为当天零点的时间集合，任一项无法解析时返回错误。 */
    private static Object holidaySet(Object holidays) {
        // Returns a Set<Long> or a FormulaError, so callers pass it through anyError before
        // casting. Holidays are stored as midnight milliseconds so NETWORKDAYS and WORKDAY can
        // test each midnight-aligned day directly; null means no holidays.
        Set<Long> set = new HashSet<>();
        if (holidays == null) {
            return set;
        }
        for (Object item : FormulaValues.flattenValue(holidays)) {
            Object d = date(item);
            if (d instanceof FormulaError) {
                return d;
            }
            set.add(FormulaValues.startOfDay((Date) d).getTime());
        }
        return set;
    }

    private static boolean isWeekend(Calendar c) {
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SATURDAY || dow == Calendar.SUNDAY;
    }

    static Object NOW(Object[] args) {
        return new Date();
    }

    static Object TODAY(Object[] args) {
        return FormulaValues.startOfDay(new Date());
    }

    static Object DAY(Object[] args) {
        Object d = date(arg(args, 0));
        return d instanceof FormulaError ? d : (double) field((Date) d, Calendar.DAY_OF_MONTH);
    }

    static Object MONTH(Object[] args) {
        Object d = date(arg(args, 0));
        // Calendar months are 0-based, so January needs the +1 to give 1.
        return d instanceof FormulaError ? d : (double) (field((Date) d, Calendar.MONTH) + 1);
    }

    static Object YEAR(Object[] args) {
        Object d = date(arg(args, 0));
        return d instanceof FormulaError ? d : (double) field((Date) d, Calendar.YEAR);
    }

    static Object HOUR(Object[] args) {
        Object d = date(arg(args, 0));
        return d instanceof FormulaError ? d : (double) field((Date) d, Calendar.HOUR_OF_DAY);
    }

    static Object MINUTE(Object[] args) {
        Object d = date(arg(args, 0));
        return d instanceof FormulaError ? d : (double) field((Date) d, Calendar.MINUTE);
    }

    static Object SECOND(Object[] args) {
        Object d = date(arg(args, 0));
        return d instanceof FormulaError ? d : (double) field((Date) d, Calendar.SECOND);
    }

    /** DAYS(end, start)：end 与 start 相差的天数。 */
    static Object DAYS(Object[] args) {
        Object end = date(arg(args, 0));
        Object start = date(arg(args, 1));
        FormulaError e = FormulaValues.anyError(end, start);
        if (e != null) {
            return e;
        }
        // start goes first into wholeDays, so DAYS(Mar 10, Mar 1) gives 9 and swapping the
        // arguments gives -9; the time of day is ignored.
        return (double) wholeDays((Date) start, (Date) end);
    }

    /** DATE(year, month, day)：月、日越界时顺延，任一参数为负时返回 #NUM!。 */
    static Object DATE(Object[] args) {
        Object year = FormulaValues.parseNumber(arg(args, 0));
        Object month = FormulaValues.parseNumber(arg(args, 1));
        Object day = FormulaValues.parseNumber(arg(args, 2));
        FormulaError e = FormulaValues.anyError(year, month, day);
        if (e != null) {
            return e;
        }
        double y = (Double) year;
        double m = (Double) month;
        double d = (Double) day;
        if (y < 0 || m < 0 || d < 0) {
            return FormulaError.NUM;
        }
        // clear() leaves the time at midnight, leniency rolls overflowing parts forward, and the
        // int casts drop fractions. Month 14 of 2023 becomes February 2024, month 0 becomes
        // December of the year before, and day 0 becomes the last day of the previous month.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setLenient(true);
        c.set((int) y, (int) m - 1, (int) d);
        return c.getTime();
    }

    /** TIME(hour, minute, second)：一天中的比例（0 到 1 之间的小数）。 */
    static Object TIME(Object[] args) {
        Object hour = FormulaValues.parseNumber(arg(args, 0));
        Object minute = FormulaValues.parseNumber(arg(args, 1));
        Object second = FormulaValues.parseNumber(arg(args, 2));
        FormulaError e = FormulaValues.anyError(hour, minute, second);
        if (e != null) {
            return e;
        }
        double h = (Double) hour;
        double mi = (Double) minute;
        double s = (Double) second;
        if (h < 0 || mi < 0 || s < 0) {
            return FormulaError.NUM;
        }
        // Seconds of the given time over the 86400 seconds in a day: 12:00:00 gives 43200 / 86400
        // = 0.5.
        return (3600 * h + 60 * mi + s) / 86400;
    }

    /** DATEDIF(start, end, unit)：unit 为 Y、M、D、MD、YM、YD；start 晚于 end 时返回 #NUM!。 */
    static Object DATEDIF(Object[] args) {
        Object start = date(arg(args, 0));
        Object end = date(arg(args, 1));
        Object unitArg = arg(args, 2);
        FormulaError e = FormulaValues.anyError(start, end, unitArg);
        if (e != null) {
            return e;
        }
        Date s = FormulaValues.startOfDay((Date) start);
        Date en = FormulaValues.startOfDay((Date) end);
        if (s.after(en)) {
            return FormulaError.NUM;
        }
        // A null unit becomes the empty string and falls to the #NUM! default; case and
        // surrounding spaces are ignored.
        String unit = unitArg == null ? "" : unitArg.toString().trim().toUpperCase();
        Calendar cs = calendar(s);
        Calendar ce = calendar(en);
        int years = ce.get(Calendar.YEAR) - cs.get(Calendar.YEAR);
        int months = years * 12 + ce.get(Calendar.MONTH) - cs.get(Calendar.MONTH);
        // Counts whole months, dropping the last one when the end's day of month is before the
        // start's. For 2020-01-31 to 2020-03-15, months is 2, then 15 < 31 makes it 1, so Y gives
        // 0, M gives 1 and YM gives 1.
        if (ce.get(Calendar.DAY_OF_MONTH) < cs.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        switch (unit) {
            case "Y":
                return (double) (months / 12);
            case "M":
                return (double) months;
            case "D":
                return (double) wholeDays(s, en);
            case "MD": {
                // MD counts the days left after moving start forward by the whole months: Jan 31
                // 2020 plus 1 month clamps to Feb 29, leaving 15 days to Mar 15.
                Calendar from = calendar(addMonths(s, months, false));
                return (double) wholeDays(from.getTime(), en);
            }
            case "YM":
                return (double) (months % 12);
            case "YD": {
                // YD moves start into the end's year, steps back one year if that passes end, then
                // counts days: Jan 31 2020 to Mar 15 2020 gives 29 days to Feb 29 plus 15, so 44.
                Calendar from = calendar(s);
                from.set(Calendar.YEAR, ce.get(Calendar.YEAR));
                if (from.after(ce)) {
                    from.add(Calendar.YEAR, -1);
                }
                return (double) wholeDays(from.getTime(), en);
            }
            default:
                return FormulaError.NUM;
        }
    }

    /** DAYS360(start, end, european)：按每年 360 天计算的天数，默认美国（NASD）方法。 */
    static Object DAYS360(Object[] args) {
        Object start = date(arg(args, 0));
        Object end = date(arg(args, 1));
        Object method = arg(args, 2) == null ? Boolean.FALSE : FormulaValues.parseBool(arg(args, 2));
        FormulaError e = FormulaValues.anyError(start, end, method);
        if (e != null) {
            return e;
        }
        Calendar cs = calendar((Date) start);
        Calendar ce = calendar((Date) end);
        int sd = cs.get(Calendar.DAY_OF_MONTH);
        int ed = ce.get(Calendar.DAY_OF_MONTH);
        int sm = cs.get(Calendar.MONTH);
        int em = ce.get(Calendar.MONTH);
        int sy = cs.get(Calendar.YEAR);
        int ey = ce.get(Calendar.YEAR);
        // European: any 31st counts as the 30th. US: a start on its month's last day counts as 30,
        // and an end on the 31st counts as 30 only when the start is 30 or more. Feb 28 2023 to
        // Mar 31 2023 gives 30 under US, with both days 30 and one month, but 32 under European,
        // which is 2 days plus one month.
        if (Boolean.TRUE.equals(method)) {
            sd = Math.min(sd, 30);
            ed = Math.min(ed, 30);
        } else {
            if (sd == daysInMonth(sy, sm)) {
                sd = 30;
            }
            if (ed == 31 && sd >= 30) {
                ed = 30;
            }
        }
        return (double) ((ey - sy) * 360 + (em - sm) * 30 + (ed - sd));
    }

    /** NETWORKDAYS(start, end, holidays)：两日期间（含首尾）的工作日数，end 早于 start 时为负。 */
    static Object NETWORKDAYS(Object[] args) {
        Object start = date(arg(args, 0));
        Object end = date(arg(args, 1));
        Object holidays = holidaySet(arg(args, 2));
        FormulaError e = FormulaValues.anyError(start, end, holidays);
        if (e != null) {
            return e;
        }
        @SuppressWarnings("unchecked")
        Set<Long> off = (Set<Long>) holidays;
        Date s = FormulaValues.startOfDay((Date) start);
        Date en = FormulaValues.startOfDay((Date) end);
        int sign = 1;
        if (s.after(en)) {
            Date t = s;
            s = en;
            en = t;
            sign = -1;
        }
        Calendar c = calendar(s);
        int count = 0;
        // Walks day by day with both ends included, so the cost grows with the span; Monday to the
        // next Monday with no holidays counts 6. A day must be neither weekend nor holiday to
        // count, so a holiday on a Saturday is not subtracted twice.
        while (!c.getTime().after(en)) {
            if (!isWeekend(c) && !off.contains(c.getTimeInMillis())) {
                count++;
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return (double) (sign * count);
    }

    /** WORKDAY(start, days, holidays)：start 前后第 days 个工作日。 */
    static Object WORKDAY(Object[] args) {
        Object start = date(arg(args, 0));
        Object days = FormulaValues.parseNumber(arg(args, 1));
        Object holidays = holidaySet(arg(args, 2));
        FormulaError e = FormulaValues.anyError(start, days, holidays);
        if (e != null) {
            return e;
        }
        @SuppressWarnings("unchecked")
        Set<Long> off = (Set<Long>) holidays;
        // days is truncated toward zero, so 2.9 moves 2 working days. The start itself is never
        // counted, 0 returns the start at midnight, and Friday plus 1 lands on Monday, skipping
        // any holiday on the way.
        long remaining = (long) Math.abs((Double) days);
        int step = (Double) days < 0 ? -1 : 1;
        Calendar c = calendar(FormulaValues.startOfDay((Date) start));
        while (remaining > 0) {
            c.add(Calendar.DAY_OF_MONTH, step);
            if (!isWeekend(c) && !off.contains(c.getTimeInMillis())) {
                remaining--;
            }
        }
        return c.getTime();
    }

    /** WEEKDAY(date, type)：星期序号，type 为 1（周日为 1，默认）、2（周一为 1）、3（周一为 0）或 11 到 17。 */
    static Object WEEKDAY(Object[] args) {
        Object d = date(arg(args, 0));
        Object type = arg(args, 1) == null ? 1.0 : FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(d, type);
        if (e != null) {
            return e;
        }
        // 0 为周日
        int dow = field((Date) d, Calendar.DAY_OF_WEEK) - 1;
        int t = (int) (double) (Double) type;
        switch (t) {
            case 1:
                return (double) (dow + 1);
            case 2:
                // Type 2 makes Monday 1 and Sunday (dow 0) (0 + 6) % 7 + 1 = 7; type 3 drops the
                // +1, so Monday is 0 and Sunday 6.
                return (double) ((dow + 6) % 7 + 1);
            case 3:
                return (double) ((dow + 6) % 7);
            default:
                if (t >= 11 && t <= 17) {
                    // 11 为周一起始，17 为周日起始
                    int first = (t - 10) % 7;
                    return (double) ((dow - first + 7) % 7 + 1);
                }
                return FormulaError.NUM;
        }
    }

    /** WEEKNUM(date, type)：一年中的第几周，type 1（周日起始，默认）、2（周一起始）、11 到 17，21 为 ISO 周。 */
    static Object WEEKNUM(Object[] args) {
        Object d = date(arg(args, 0));
        Object type = arg(args, 1) == null ? 1.0 : FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(d, type);
        if (e != null) {
            return e;
        }
        int t = (int) (double) (Double) type;
        Calendar c = calendar(FormulaValues.startOfDay((Date) d));
        // Type 21 uses Calendar with ISO settings: weeks start Monday, and week 1 is the first
        // with at least 4 days in the new year, so early January can return 52 or 53.
        if (t == 21) {
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.setMinimalDaysInFirstWeek(4);
            return (double) c.get(Calendar.WEEK_OF_YEAR);
        }
        int first;
        // Types 1 and 17 start weeks on Sunday (index 0), 2 and 11 on Monday, and 12 to 16 on
        // Tuesday through Saturday; any other type, including 3, gives #NUM!.
        if (t == 1 || t == 17) {
            first = 0;
        } else if (t == 2 || t == 11) {
            first = 1;
        } else if (t >= 12 && t <= 16) {
            first = t - 10;
        } else {
            return FormulaError.NUM;
        }
        Calendar jan1 = calendar(c.getTime());
        jan1.set(Calendar.DAY_OF_YEAR, 1);
        // offset is how many days Jan 1 lies past the week's first day, and week 1 is the partial
        // week holding Jan 1. With Sunday starts and Jan 1 on a Wednesday, offset is 3, so Sunday
        // Jan 5 (dayOfYear 4) gives (4 + 3) / 7 + 1 = 2.
        int offset = (jan1.get(Calendar.DAY_OF_WEEK) - 1 - first + 7) % 7;
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR) - 1;
        return (double) ((dayOfYear + offset) / 7 + 1);
    }

    /** EDATE(start, months)：start 前后 months 个月的同一天，超出月末时取月末。 */
    static Object EDATE(Object[] args) {
        Object start = date(arg(args, 0));
        Object months = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(start, months);
        if (e != null) {
            return e;
        }
        // Months are truncated to an int and the day is clamped, so EDATE(2024-03-31, -1) gives
        // 2024-02-29 at midnight.
        return addMonths((Date) start, (int) (double) (Double) months, false);
    }

    /** EOMONTH(start, months)：start 前后 months 个月的月末。 */
    static Object EOMONTH(Object[] args) {
        Object start = date(arg(args, 0));
        Object months = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(start, months);
        if (e != null) {
            return e;
        }
        // EOMONTH(2024-01-15, 1) gives 2024-02-29 at midnight.
        return addMonths((Date) start, (int) (double) (Double) months, true);
    }

    /** YEARFRAC(start, end, basis)：两日期间占一年的比例，basis 0（30/360 美国，默认）到 4（30/360 欧洲）。 */
    static Object YEARFRAC(Object[] args) {
        Object start = date(arg(args, 0));
        Object end = date(arg(args, 1));
        Object basisArg = arg(args, 2) == null ? 0.0 : FormulaValues.parseNumber(arg(args, 2));
        FormulaError e = FormulaValues.anyError(start, end, basisArg);
        if (e != null) {
            return e;
        }
        Date s = FormulaValues.startOfDay((Date) start);
        Date en = FormulaValues.startOfDay((Date) end);
        if (s.after(en)) {
            Date t = s;
            s = en;
            en = t;
        }
        int basis = (int) (double) (Double) basisArg;
        switch (basis) {
            case 0:
                return (Double) DAYS360(new Object[]{s, en, Boolean.FALSE}) / 360;
            case 1: {
                int sy = field(s, Calendar.YEAR);
                int ey = field(en, Calendar.YEAR);
                double daysInYears = 0;
                for (int y = sy; y <= ey; y++) {
                    daysInYears += isLeapYear(y) ? 366 : 365;
                }
                // Divides the actual days by the average year length over every calendar year the
                // span touches: 2023-07-01 to 2024-07-01 is 366 days over (365 + 366) / 2 = 365.5,
                // about 1.0014.
                return wholeDays(s, en) / (daysInYears / (ey - sy + 1));
            }
            case 2:
                return wholeDays(s, en) / 360.0;
            case 3:
                return wholeDays(s, en) / 365.0;
            case 4:
                return (Double) DAYS360(new Object[]{s, en, Boolean.TRUE}) / 360;
            default:
                return FormulaError.NUM;
        }
    }

    /** FORMAT(date, format)：按格式输出日期文本，未给格式时为 yyyy-MM-dd。 */
    static Object FORMAT(Object[] args) {
        Object d = date(arg(args, 0));
        Object format = arg(args, 1);
        FormulaError e = FormulaValues.anyError(d, format);
        if (e != null) {
            return e;
        }
        return dateformat(d, format);
    }

    /** TIMECOMPARE(a, b)：a 是否晚于 b。 */
    static Object TIMECOMPARE(Object[] args) {
        Object a = date(arg(args, 0));
        Object b = date(arg(args, 1));
        FormulaError e = FormulaValues.anyError(a, b);
        if (e != null) {
            return e;
        }
        return ((Date) a).getTime() > ((Date) b).getTime();
    }

    /** TIMESTAMP(date)：日期的毫秒时间戳。 */
    static Object TIMESTAMP(Object[] args) {
        Object d = date(arg(args, 0));
        return d instanceof FormulaError ? d : (double) ((Date) d).getTime();
    }

    /** DATEDELTA(date, days)：date 加上 days 天（可为负数或小数）后的日期。 */
    static Object DATEDELTA(Object[] args) {
        Object d = date(arg(args, 0));
        Object days = FormulaValues.parseNumber(arg(args, 1));
        FormulaError e = FormulaValues.anyError(d, days);
        if (e != null) {
            return e;
        }
        // Adds an exact number of milliseconds, rounded: 0.5 days is 12 hours, and across a
        // daylight-saving change the clock time moves by the hour gained or lost.
        return new Date(((Date) d).getTime() + Math.round((Double) days * DAY_MILLIS));
    }

    /**
     * 按格式记号输出日期文本：yyyy 年、MM 月、dd 日、HH/hh 时、mm 分、ss 秒、SSS 毫秒、
     * E 星期、W 周序号、a/A 上午下午、Z 时区；方括号中的文本原样输出。格式为空时为 yyyy-MM-dd。
     */
    static Object dateformat(Object value, Object formatText) {
        Object d = date(value);
        if (d instanceof FormulaError) {
            return d;
        }
        String format = formatText == null || formatText.toString().isEmpty() ? "yyyy-MM-dd" : formatText.toString();
        Calendar c = calendar((Date) d);
        Matcher m = DATE_TOKEN.matcher(format);
        StringBuilder out = new StringBuilder();
        int last = 0;
        // Each token match is replaced and the text between matches is copied unchanged, so
        // characters outside the token set, such as 年 or 时, pass through. Runs longer than a
        // token's limit split, so yyyyy becomes yyyy then y.
        while (m.find()) {
            out.append(format, last, m.start());
            out.append(formatToken(m.group(), m.group(1), c));
            last = m.end();
        }
        out.append(format.substring(last));
        return out.toString();
    }

    private static String formatToken(String token, String literal, Calendar c) {
        if (literal != null) {
            return literal;
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int len = token.length();
        switch (token.charAt(0)) {
            case 'y': {
                String year = String.valueOf(c.get(Calendar.YEAR));
                return len == 2 ? year.substring(year.length() - 2) : year;
            }
            case 'M':
                // MMM and MMMM print the unpadded month followed by 月, such as 3月; M and MM print
                // the number padded to 1 or 2 digits.
                return len >= 3 ? (c.get(Calendar.MONTH) + 1) + "月" : pad(c.get(Calendar.MONTH) + 1, len);
            case 'd':
                return pad(c.get(Calendar.DAY_OF_MONTH), len);
            case 'E':
                // E and EE print 周 plus the day name and EEE prints 星期 plus it, so a Monday gives
                // 周一 or 星期一.
                return (len >= 3 ? "星期" : "周") + WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
            case 'W':
                return pad(c.get(Calendar.WEEK_OF_YEAR), Math.min(len, 2));
            case 'H':
                return pad(hour, len);
            case 'h':
                return pad(hour % 12 == 0 ? 12 : hour % 12, len);
            case 'a':
                return hour < 12 ? "am" : "pm";
            case 'A':
                return hour < 12 ? "上午" : "下午";
            case 'm':
                return pad(c.get(Calendar.MINUTE), len);
            case 's':
                return pad(c.get(Calendar.SECOND), len);
            case 'S':
                // Milliseconds are padded to 3 digits and then cut to the token length, so 45 ms
                // prints 045 for SSS and 0 for S.
                return pad(c.get(Calendar.MILLISECOND), 3).substring(0, len);
            case 'Z': {
                // The zone offset plus any daylight-saving offset, in minutes; for +8 hours, Z
                // prints +08:00 and ZZ prints +0800.
                int offsetMinutes = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
                String sign = offsetMinutes < 0 ? "-" : "+";
                offsetMinutes = Math.abs(offsetMinutes);
                return sign + pad(offsetMinutes / 60, 2) + (len == 1 ? ":" : "") + pad(offsetMinutes % 60, 2);
            }
            default:
                return token;
        }
    }

    private static String pad(int value, int width) {
        return FormulaValues.padStartJs(String.valueOf(value), width, "0");
    }
}
