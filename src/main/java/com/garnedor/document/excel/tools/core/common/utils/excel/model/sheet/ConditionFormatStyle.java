/*
 * Holds the text colour, cell fill colour and bold setting that a conditional format applies. All
 * three are strings and have plain getters and setters.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet;

public class ConditionFormatStyle {

    private String textColor;
    private String cellColor;
    private String textBold;

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getCellColor() {
        return cellColor;
    }

    public void setCellColor(String cellColor) {
        this.cellColor = cellColor;
    }

    public String getTextBold() {
        return textBold;
    }

    public void setTextBold(String textBold) {
        this.textBold = textBold;
    }

    /**
     * Returns its argument unchanged and reads or writes no field.
     */
    public static String static_(String s) {
        return s;
    }
}
