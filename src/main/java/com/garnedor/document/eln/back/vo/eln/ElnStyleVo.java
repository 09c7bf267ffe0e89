/*
 * Serializable holder for cell style values covering fill, font, text decoration, alignment, size,
 * padding, rotation and border colors. Many values appear under two names: a short key whose field
 * comment gives its meaning (fc, ff, fs, bl, it, ul, ol, st, pd, tb) and a longer name (fontColor,
 * fontFamily, fontSize, bold, italic, underline, overline, strikethrough, padding, textBreak). The
 * class never copies between the two forms, so a reader must check whichever one the producer
 * filled. Every field is a reference type, so an unset value reads as null.
 */
package com.garnedor.document.eln.back.vo.eln;

import java.io.Serializable;
import java.util.Map;

/**
 * 合并前单元格样式
 */
public class ElnStyleVo implements Serializable {

    /**
     * backgroundColor 背景颜色
     */
    private String backgroundColor;

    /**
     * bg 背景
     */
    private String bg;

    /**
     * 样式id tsId的一部分
     */
    private String n;

    /**
     * fc  字体颜色
     */
    private String fc;

    /**
     * ff 字体名称
     */
    private String ff;

    /**
     * fs 字体大小
     */
    private String fs;

    /**
     * TextRotation 旋转
     */
    private Map<String, Object> textRotation;

    /**
     * tb 换行
     */
    private Integer tb;

    /**
     * bl 加粗
     */
    private Integer bl;

    /**
     * it 斜体
     */
    private Integer it;

    /**
     * va 上下标
     */
    private Integer va;

    /**
     * ul 下划线
     */
    private Map<String, Object> ul;

    /**
     * ol 上划线
     */
    private Map<String, Object> ol;

    /**
     * st 删除线
     */
    private Map<String, Object> st;

    /**
     * textAlign 水平对齐
     */
    private String textAlign;

    /**
     * 单元格宽
     */
    private String width;

    /**
     * pd 首行缩进
     */
    private Map<String, Object> pd;

    /**
     * tr 竖排文字
     */
    private Map<String, Object> tr;


    /**
     * 上边框颜色
     */
    private String borderTopColor;

    /**
     * 下边框颜色
     */
    private String borderBottomColor;


    /**
     * 左边框颜色
     */
    private String borderLeftColor;
    /**
     * 右边框颜色
     */
    private String borderRightColor;


    /**
     * Kept apart from ul; setting one leaves the other unchanged.
     */
    private Map<String, Object> underline;

    /**
     * strikethrough is held apart from st, and overline below is held apart from ol, with no link
     * within either pair.
     */
    private Map<String, Object> strikethrough;

    private Map<String, Object> overline;

    /**
     * height and width are kept as text; this class does no parsing and no unit handling.
     */
    private String height;

    /**
     * verticalAlign is a String while va is an Integer, so one cannot be copied into the other
     * without a conversion.
     */
    private String verticalAlign;

    /**
     * fontColor and fontFamily sit beside fc and ff as separate fields; each of these pairs is
     * filled independently.
     */
    private String fontColor;

    private String fontFamily;

    /**
     * bold and italic are Integers like bl and it, so null means the value was not given, which
     * differs from any number.
     */
    private Integer bold;

    private Integer italic;

    /**
     * fontSize is a String, like fs.
     */
    private String fontSize;

    /**
     * un is another Map field with its own accessors, and nothing here ties it to ul or underline.
     */
    private Map<String, Object> un;

    /**
     * padding is a Map stored separately from pd.
     */
    private Map<String, Object> padding;

    /**
     * textBreak, textBeak and tb are three independent Integer fields, so a value written to one
     * is not visible through the others.
     */
    private Integer textBreak;

    private Integer textBeak;

    /**
     * sup and sub are Boolean wrappers and have three states: null when unset, or true or false
     * when given.
     */
    private Boolean sup;

    private Boolean sub;

    public Map<String, Object> getUn() {
        return un;
    }

    public void setTextBreak(Integer textBreak) {
        this.textBreak = textBreak;
    }

    /**
     * backgroundColor and bg are two separate String fields; this method returns only
     * backgroundColor.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setPadding(Map<String, Object> padding) {
        this.padding = padding;
    }

    public void setSt(Map<String, Object> st) {
        this.st = st;
    }

    public Map<String, Object> getPd() {
        return pd;
    }

    public Integer getItalic() {
        return italic;
    }

    public String getBorderRightColor() {
        return borderRightColor;
    }

    public String getBorderTopColor() {
        return borderTopColor;
    }

    public String getHeight() {
        return height;
    }

    public void setSub(Boolean sub) {
        this.sub = sub;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this style object.
     */
    public Map<String, Object> getPadding() {
        return padding;
    }

    public void setBorderRightColor(String borderRightColor) {
        this.borderRightColor = borderRightColor;
    }

    public Map<String, Object> getUl() {
        return ul;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setBl(Integer bl) {
        this.bl = bl;
    }

    public void setUn(Map<String, Object> un) {
        this.un = un;
    }

    public Map<String, Object> getSt() {
        return st;
    }

    public String getBorderLeftColor() {
        return borderLeftColor;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setOl(Map<String, Object> ol) {
        this.ol = ol;
    }

    public void setStrikethrough(Map<String, Object> strikethrough) {
        this.strikethrough = strikethrough;
    }

    public void setIt(Integer it) {
        this.it = it;
    }

    /**
     * textRotation and tr are separate Map fields, each with its own setter.
     */
    public Map<String, Object> getTextRotation() {
        return textRotation;
    }

    public Map<String, Object> getUnderline() {
        return underline;
    }

    /**
     * The prefix is get rather than is because the field is a Boolean object; the JavaBeans
     * convention keeps the is prefix for primitive boolean.
     */
    public Boolean getSup() {
        return sup;
    }

    public void setBorderBottomColor(String borderBottomColor) {
        this.borderBottomColor = borderBottomColor;
    }

    public String getFs() {
        return fs;
    }

    public String getBg() {
        return bg;
    }

    public Map<String, Object> getTr() {
        return tr;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setItalic(Integer italic) {
        this.italic = italic;
    }

    public Integer getVa() {
        return va;
    }

    /**
     * Reads textBeak, not textBreak; getTextBreak returns the other field.
     */
    public Integer getTextBeak() {
        return textBeak;
    }

    public String getWidth() {
        return width;
    }

    public void setVa(Integer va) {
        this.va = va;
    }

    public String getFontSize() {
        return fontSize;
    }

    public Integer getBold() {
        return bold;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public String getFf() {
        return ff;
    }

    public void setFf(String ff) {
        this.ff = ff;
    }

    public Integer getBl() {
        return bl;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Map<String, Object> getStrikethrough() {
        return strikethrough;
    }

    public Integer getTextBreak() {
        return textBreak;
    }

    public void setUl(Map<String, Object> ul) {
        this.ul = ul;
    }

    /**
     * Stores the string as given, without checking the alignment value.
     */
    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setUnderline(Map<String, Object> underline) {
        this.underline = underline;
    }

    public String getBorderBottomColor() {
        return borderBottomColor;
    }

    public void setTextRotation(Map<String, Object> textRotation) {
        this.textRotation = textRotation;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getN() {
        return n;
    }

    public void setPd(Map<String, Object> pd) {
        this.pd = pd;
    }

    public void setTr(Map<String, Object> tr) {
        this.tr = tr;
    }

    public Map<String, Object> getOl() {
        return ol;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setTextBeak(Integer textBeak) {
        this.textBeak = textBeak;
    }

    public Integer getIt() {
        return it;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getFc() {
        return fc;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setSup(Boolean sup) {
        this.sup = sup;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setTb(Integer tb) {
        this.tb = tb;
    }

    public void setOverline(Map<String, Object> overline) {
        this.overline = overline;
    }

    public Map<String, Object> getOverline() {
        return overline;
    }

    public void setBorderLeftColor(String borderLeftColor) {
        this.borderLeftColor = borderLeftColor;
    }

    public Integer getTb() {
        return tb;
    }

    public void setBorderTopColor(String borderTopColor) {
        this.borderTopColor = borderTopColor;
    }

    public Boolean getSub() {
        return sub;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public void setBold(Integer bold) {
        this.bold = bold;
    }
}
