/*
 * Stand-in for the host platform's dictionary entry (com.garnedor.hussar): one value of a
 * dictionary type and its label, as platform.stub.LocalDictionary reads it from SYS_DIC_SINGLE.
 */
package com.garnedor.hussar.general.dict.model;

public class DicSingle {
    private String value;
    private String label;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
