/*
 * Serializable holder for the body of a cell document: a data stream string plus lists for text
 * runs, paragraphs, section breaks, custom blocks, decorations, tables and custom ranges. Every
 * field starts null. The accessors store and return the lists by reference, so callers share and
 * mutate the same instances.
 */
package com.garnedor.document.eln.back.vo.univer.paragraph;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ICellDataPBodyVo implements Serializable {
    private String dataStream;
    private List<ParagraphTextRunVo> textRuns;
    /**
     * Paragraphs, section breaks, custom decorations and tables are untyped Object lists, so
     * readers must cast each element. Java serialization of this class succeeds only if those
     * elements are themselves serializable.
     */
    private List<Object> paragraphs;
    private List<Object> sectionBreaks;
    /**
     * Custom blocks and custom ranges are lists of string-keyed maps.
     */
    private List<Map<String,Object>> customBlocks;
    private List<Object> customDecorations;
    private List<Object> tables;
    private List<Map<String,Object>> customRanges;

    public void setCustomRanges(List<Map<String, Object>> customRanges) {
        this.customRanges = customRanges;
    }

    public void setDataStream(String dataStream) {
        this.dataStream = dataStream;
    }

    public String getDataStream() {
        return dataStream;
    }

    public List<Object> getTables() {
        return tables;
    }

    public void setTables(List<Object> tables) {
        this.tables = tables;
    }

    public void setParagraphs(List<Object> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public List<Map<String, Object>> getCustomBlocks() {
        return customBlocks;
    }

    public void setCustomDecorations(List<Object> customDecorations) {
        this.customDecorations = customDecorations;
    }

    public List<Object> getCustomDecorations() {
        return customDecorations;
    }

    public List<Object> getParagraphs() {
        return paragraphs;
    }

    public void setSectionBreaks(List<Object> sectionBreaks) {
        this.sectionBreaks = sectionBreaks;
    }

    public List<ParagraphTextRunVo> getTextRuns() {
        return textRuns;
    }

    public List<Object> getSectionBreaks() {
        return sectionBreaks;
    }

    public List<Map<String, Object>> getCustomRanges() {
        return customRanges;
    }

    public void setCustomBlocks(List<Map<String, Object>> customBlocks) {
        this.customBlocks = customBlocks;
    }

    public void setTextRuns(List<ParagraphTextRunVo> textRuns) {
        this.textRuns = textRuns;
    }
}
