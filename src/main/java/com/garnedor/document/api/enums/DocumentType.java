/*
 * Enumerates document kinds, each with an integer code and a string name, and looks up a kind by
 * its name. Codes run 0 to 4 and then jump to 7.
 */
package com.garnedor.document.api.enums;

import java.io.Serializable;

public enum DocumentType implements Serializable {

    WORD_MODEL(0, "wordModel"),
    WORD_REPORT(1, "wordReport"),
    EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE(2, "reportToolFormComponentTemplate"),
    EXCEL_REPORT_TOOL_FORM_TEMPLATE(3, "reportToolFormTemplate"),
    EXCEL_REPORT_TOOL_FORM_INSTANCE(4, "reportToolFromInstance"),

    /**
     * 自定义印章
     */
    SEAL_CUSTOM(7, "sealCustom"),
    ;

    private final int typeCode;

    private final String typeName;

    DocumentType(int typeCode, String typeName) {
        this.typeCode = typeCode;
        this.typeName = typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Linear scan over all constants by exact, case-sensitive name; for example "wordReport"
     * returns WORD_REPORT, while an unmatched or null name throws IllegalArgumentException.
     */
    public static DocumentType fromTypeName(String typeName) {
        for (DocumentType type : values()) {
            if (type.typeName.equals(typeName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unsupported document type: " + typeName);
    }

    /**
     * Whether typeName names a document type (exact, case-sensitive match).
     */
    public static boolean isValid(String typeName) {
        // Same scan as fromTypeName, but answers false instead of throwing, null included.
        for (DocumentType type : values()) {
            if (type.typeName.equals(typeName)) {
                return true;
            }
        }
        return false;
    }
}
