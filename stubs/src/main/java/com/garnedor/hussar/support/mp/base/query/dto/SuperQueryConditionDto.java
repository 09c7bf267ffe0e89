/*
 * Stand-in for the host platform's query condition (com.garnedor.hussar): a field, a match rule and
 * a value, as the data-set engine stand-in applies them.
 */
package com.garnedor.hussar.support.mp.base.query.dto;

import java.io.Serializable;

public class SuperQueryConditionDto implements Serializable {
    private String field;
    private String match;
    private String rule;
    private Object val;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object val) {
        this.val = val;
    }
}
