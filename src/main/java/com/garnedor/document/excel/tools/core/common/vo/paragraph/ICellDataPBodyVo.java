/*
 * Holds the body of a rich-text cell value as a serializable data holder: the plain text in
 * dataStream plus lists of text runs, paragraphs, section breaks, custom ranges, decorations,
 * blocks and tables. ICellDataPVo carries one of these as its body, and textRuns holds
 * ParagraphTextRunVo spans. Each setter stores the reference it is given with no copying or
 * checks, and each getter returns that same reference.
 */
package com.garnedor.document.excel.tools.core.common.vo.paragraph;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 文档行内内容信息
 * </p>
 */
public class ICellDataPBodyVo implements Serializable {

    /**
     * 行内文本
     */
    private String dataStream;

    /**
     * 文本信息
     */
    private List<ParagraphTextRunVo> textRuns;

    /**
     * Element types are left open as Object, so whatever structure is deserialized into these
     * lists is kept as is without typed access.
     */
    private List<Object> paragraphs;

    private List<Object> sectionBreaks;

    /**
     * Each range is a free-form string-keyed map rather than a typed object.
     */
    private List<Map<String, Object>> customRanges;

    private List<Object> customDecorations;

    private List<Map<String, Object>> customBlocks;

    private List<Object> tables;

    public String getDataStream() {
        return dataStream;
    }

    public void setDataStream(String dataStream) {
        this.dataStream = dataStream;
    }

    public List<ParagraphTextRunVo> getTextRuns() {
        return textRuns;
    }

    public void setTextRuns(List<ParagraphTextRunVo> textRuns) {
        this.textRuns = textRuns;
    }

    public List<Object> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<Object> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public List<Object> getSectionBreaks() {
        return sectionBreaks;
    }

    public void setSectionBreaks(List<Object> sectionBreaks) {
        this.sectionBreaks = sectionBreaks;
    }

    public List<Map<String, Object>> getCustomRanges() {
        return customRanges;
    }

    public void setCustomRanges(List<Map<String, Object>> customRanges) {
        this.customRanges = customRanges;
    }

    public List<Object> getCustomDecorations() {
        return customDecorations;
    }

    public void setCustomDecorations(List<Object> customDecorations) {
        this.customDecorations = customDecorations;
    }

    public List<Map<String, Object>> getCustomBlocks() {
        return customBlocks;
    }

    public void setCustomBlocks(List<Map<String, Object>> customBlocks) {
        this.customBlocks = customBlocks;
    }

    public List<Object> getTables() {
        return tables;
    }

    public void setTables(List<Object> tables) {
        this.tables = tables;
    }

    @Override
    public String toString() {
        // Nested lists print through their elements' own toString; ParagraphTextRunVo does not
        // override it, so text runs appear as default object identities rather than their fields.
        return "ICellDataPBodyVo{" +
                "dataStream='" + dataStream + '\'' +
                ", textRuns=" + textRuns +
                ", paragraphs=" + paragraphs +
                ", sectionBreaks=" + sectionBreaks +
                ", customRanges=" + customRanges +
                ", customDecorations=" + customDecorations +
                ", customBlocks=" + customBlocks +
                ", tables=" + tables +
                '}';
    }
}
