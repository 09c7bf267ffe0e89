/*
 * Serializable holder for a data set reference made of an id, a name and a field name. It has
 * plain accessors and no validation, and all three fields start null.
 */
package com.garnedor.document.eln.back.vo.univer;

import java.io.Serializable;

public class DataSetVo implements Serializable {
    private String fieldName;
    private String name;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getId() {
        return this.id;
    }
}
