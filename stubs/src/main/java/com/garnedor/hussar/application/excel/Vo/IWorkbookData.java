/*
 * Stand-in for the host platform's workbook of the Excel report application (com.garnedor.hussar):
 * the web editor's workbook JSON, with the sheet order, the sheets and the resources named; every
 * other property is kept as it came.
 */
package com.garnedor.hussar.application.excel.Vo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IWorkbookData {
    private List<String> sheetOrder;
    private Map<String, IWorksheetData> sheets;
    private List<Map<String, Object>> resources;
    private final Map<String, Object> others = new LinkedHashMap<>();

    public List<String> getSheetOrder() {
        return sheetOrder;
    }

    public void setSheetOrder(List<String> sheetOrder) {
        this.sheetOrder = sheetOrder;
    }

    public Map<String, IWorksheetData> getSheets() {
        return sheets;
    }

    public void setSheets(Map<String, IWorksheetData> sheets) {
        this.sheets = sheets;
    }

    public List<Map<String, Object>> getResources() {
        return resources;
    }

    public void setResources(List<Map<String, Object>> resources) {
        this.resources = resources;
    }

    @JsonAnyGetter
    public Map<String, Object> getOthers() {
        return others;
    }

    @JsonAnySetter
    public void setOther(String name, Object value) {
        others.put(name, value);
    }
}
