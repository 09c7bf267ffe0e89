/*
 * Converts centimetres to screen pixels at 96 DPI; e.g. 2.54 cm becomes 96 px.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library;

public class UnitUtils {

    private static final Double CM_2_INCH = 2.54;

    public static final Integer DPI = 96;

    /**
     * <p>
     * 厘米转像素
     * </P>
     */
    public static double cmToPx(double cm) {
        return cm * DPI / CM_2_INCH;
    }
}
