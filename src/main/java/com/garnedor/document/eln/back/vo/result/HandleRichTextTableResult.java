/*
 * Two-int return value that lets a component-row handler report both cursors at once: where
 * writing continues in the new sheet and how far the source sheet was consumed. Both default to 0.
 */
package com.garnedor.document.eln.back.vo.result;

/**
 * 组件行（表格、图片、输入框）处理后的位置：新表下一行索引与原表已闭合的行数
 */
public class HandleRichTextTableResult {

    /**
     * 新 sheet 页下一个待写入的行索引
     */
    private int nRIdx;

    /**
     * 原 sheet 页已处理（闭合）的行数
     */
    private int rCount;

    public int getNRIdx() {
        return nRIdx;
    }

    public void setNRIdx(int nRIdx) {
        this.nRIdx = nRIdx;
    }

    public int getRCount() {
        return rCount;
    }

    public void setRCount(int rCount) {
        this.rCount = rCount;
    }
}
