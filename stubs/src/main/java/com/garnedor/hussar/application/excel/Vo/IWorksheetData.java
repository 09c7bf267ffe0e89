/*
 * Stand-in for the host platform's sheet of the Excel report application (com.garnedor.hussar):
 * one sheet of the web editor's workbook JSON, its id named; every other property is kept as it
 * came.
 */
package com.garnedor.hussar.application.excel.Vo;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

public class IWorksheetData {
    private String id;
    private final Map<String, Object> others = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
