/*
 * Carries one cross-sheet reference found in a formula: the target sheet's name and id, the
 * referenced cell before and after rewriting, the whole matched reference text before and after,
 * and where the match starts and ends. It is a plain mutable holder with no checks; the
 * constructor used decides which fields start as null, and the rest are filled through the
 * setters.
 */
package com.garnedor.document.excel.tools.core.parser.dto;

/**
 * Excel跨表公式引用信息存储类
 */
public class CrossSheetFormulaDTO {
    // 引用的工作表名称
    private String sheetName;
    // 引用的列索引
    private String originalCell;
    // 新索引
    private String newCell;
    // 引用的工作表id
    private String sheetId;
    // 完整引用匹配 eg：@Sheet=5zrdk8IU!B48
    private String originalFullMatch;
    // 完整新引用匹配 eg：@Sheet=5zrdk8IU!B48
    private String newFullMatch;
    // 开始索引
    private int startIndex;
    // 结束索引
    private int endIndex;

    // 默认构造函数
    public CrossSheetFormulaDTO() {
    }


    // 简化构造函数
    public CrossSheetFormulaDTO(String sheetName, String originalCell, String sheetId) {
        // Short form for references without position data: newCell starts equal to originalCell,
        // so a reference that needs no rewrite already reads as unchanged; both indexes stay 0 and
        // both full-match fields stay null.
        this.sheetName = sheetName;
        this.originalCell = originalCell;
        this.sheetId = sheetId;
        this.newCell = originalCell;
    }

    // 带位置信息的构造函数
    public CrossSheetFormulaDTO(String sheetName, String originalCell, String sheetId, String originalFullMatch, int startIndex, int endIndex) {
        // Unlike the short form, newCell is not preset here and stays null until setNewCell is
        // called; no constructor sets newFullMatch.
        this.sheetName = sheetName;
        this.originalCell = originalCell;
        this.sheetId = sheetId;
        this.originalFullMatch = originalFullMatch;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    // getters and setters
    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public String getOriginalCell() {
        return originalCell;
    }

    public void setOriginalCell(String originalCell) {
        this.originalCell = originalCell;
    }

    public String getNewCell() {
        return newCell;
    }

    public void setNewCell(String newCell) {
        this.newCell = newCell;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getOriginalFullMatch() {
        return originalFullMatch;
    }

    public void setOriginalFullMatch(String originalFullMatch) {
        this.originalFullMatch = originalFullMatch;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getNewFullMatch() {
        return newFullMatch;
    }

    public void setNewFullMatch(String newFullMatch) {
        this.newFullMatch = newFullMatch;
    }
}
