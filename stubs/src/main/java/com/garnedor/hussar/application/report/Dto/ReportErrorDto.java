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

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setError(Map<String, Object> error) {
        this.error = error;
    }
}
