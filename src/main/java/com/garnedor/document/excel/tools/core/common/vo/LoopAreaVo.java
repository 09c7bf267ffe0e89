/*
 * Serializable bean describing a loop area: its id, the sheet it belongs to, a range in A1
 * notation, a loop count and a data source reference. All six fields are strings, including the
 * numeric-looking ones, so callers must parse them.
 */
package com.garnedor.document.excel.tools.core.common.vo;

import java.io.Serializable;

public class LoopAreaVo implements Serializable {
	private String id;
    private String sheetId;
    /**
     * The range text is stored as given, without parsing or validation.
     */
    private String activeRangeA1Notation;
    /**
     * Because loopNum and dataSourceNum are strings, "3" and "03" count as different values.
     */
    private String loopNum;
    private String dataSourceId;
    private String dataSourceNum;
    
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSheetId() {
		return sheetId;
	}
	public void setSheetId(String sheetId) {
		this.sheetId = sheetId;
	}
	public String getActiveRangeA1Notation() {
		return activeRangeA1Notation;
	}
	public void setActiveRangeA1Notation(String activeRangeA1Notation) {
		this.activeRangeA1Notation = activeRangeA1Notation;
	}
	public String getLoopNum() {
		return loopNum;
	}
	public void setLoopNum(String loopNum) {
		this.loopNum = loopNum;
	}
	public String getDataSourceId() {
		return dataSourceId;
	}
	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}
	public String getDataSourceNum() {
		return dataSourceNum;
	}
	public void setDataSourceNum(String dataSourceNum) {
		this.dataSourceNum = dataSourceNum;
	}
}
