package com.garnedor.document.word.utils.dealReport;

/**
 * 像素计算工具方法
 * 提供英寸、厘米、磅与像素之间的单位换算。
 * 所有接口均为静态方法，通过类名直接调用，无需实例化。
 */
public final class PixelCalculator {

    private PixelCalculator() {
        // 工具类，禁止实例化
    }

    // ========== 常量 ==========

    /** 96 DPI */
    private static final double DPI = 96.0;
    /** 厘米/英寸 */
    private static final double CMPI = 2.54;
    /** 72 PT/英寸 */
    private static final double PTPI = 72.0;
    /** 最小像素单位（默认值 64） */
    private static final double MIN_PX_UNIT = 64.0;

    /**
     * 对像素值进行子像素修正
     * 以 float 精度放大 MIN_PX_UNIT 倍后截断，再缩回，得到子像素边界上的值
     *
     * @param value 原始像素值
     * @return 修正后的像素值
     */
    public static double subPixelValue(double value) {
        float f = (float) value;
        // The value is scaled at float precision and then truncated toward zero by the long cast,
        // so results land on multiples of 1/64. For example, 1 cm gives 37.7953 × 64 = 2418.9,
        // which truncates to 2418, and 2418 / 64 = 37.78125.
        float pixels = (float) (f * MIN_PX_UNIT);
        return ((long) pixels) / MIN_PX_UNIT;
    }

    /**
     * 英寸转像素，并进行子像素修正
     *
     * @param num 英寸数
     * @return 对应像素值
     */
    public static double inch2px(double num) {
        if (num == 0) {
            // 零值（含 -0.0）统一返回 0
            return 0;
        }
        // Whole inches stay exact; for example, 1 inch gives 96 px.
        num = (num * DPI);
        return subPixelValue(num);
    }

    /**
     * 厘米转像素，并进行子像素修正
     *
     * @param num 厘米数
     * @return 对应像素值
     */
    public static double cm2px(double num) {
        if (num == 0) {
            return 0;
        }
        num = ((DPI * num) / CMPI);
        return subPixelValue(num);
    }

    /**
     * 磅转像素，并进行子像素修正
     *
     * @param num 磅数
     * @return 对应像素值
     */
    public static double pt2px(double num) {
        if (num == 0) {
            return 0;
        }
        num = (num * (DPI / PTPI));
        return subPixelValue(num);
    }

    /**
     * 像素转磅
     *
     * @param num 像素
     * @return 对应磅值
     */
    public static double px2pt(double num) {
        // The reverse conversions are not snapped to 1/64 and have no zero shortcut.
        return ((num * PTPI) / DPI);
    }

    /**
     * 像素转厘米
     *
     * @param num 像素
     * @return 对应厘米值
     */
    public static double px2cm(double num) {
        return ((num * CMPI) / DPI);
    }

    /**
     * 磅转厘米
     *
     * @param num 磅数
     * @return 对应厘米值
     */
    public static double pt2cm(double num) {
        return ((1 * num * CMPI) / PTPI);
    }

    /**
     * 厘米转磅
     *
     * @param num 厘米数
     * @return 对应磅值
     */
    public static double cm2pt(double num) {
        return ((num * PTPI) / CMPI);
    }

    /**
     * 通用数字转换函数
     * 尝试将输入值转换为数字，非法输入将返回 0
     *
     * @param value 待转换的值
     * @return 转换后的数字，无效输入返回 0
     */
    public static double toNumber(Object value) {
        if (value instanceof Number) {
            // Double NaN and Infinity pass through unchanged.
            return ((Number) value).doubleValue();
        }

        if (value instanceof String) {
            // 去除两端空白
            String str = ((String) value).trim();

            // 空串返回 0
            if (str.isEmpty()) {
                return 0;
            }

            // 仅接受十进制数字（可带正负号、小数与科学计数法）
            if (str.matches("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?$")) {
                try {
                    return Double.parseDouble(str);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }

        // 其余类型（null、Boolean 等）及不合法字符串均返回 0
        return 0;
    }
}
