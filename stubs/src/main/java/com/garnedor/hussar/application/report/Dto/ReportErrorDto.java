/*
 * Stand-in for the host platform's import error of a report (com.garnedor.hussar): the report's id
 * and name, and what went wrong.
 */
package com.garnedor.hussar.application.report.Dto;

import java.util.Map;

public class ReportErrorDto {
    private Long id;
    private String name;
    private Map<String, Object> error;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getError() {
        return error;
    }

    public void setError(Map<String, Object> error) {
        this.error = error;
    }
}
