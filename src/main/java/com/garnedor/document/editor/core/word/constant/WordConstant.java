/*
 * Holds shared constants and cannot be instantiated. WORD_EMPTY_MODEL_GROUP_ID_DEFAULT is a boxed
 * Long, so comparisons with it should use equals, because == compares references.
 */
package com.garnedor.document.editor.core.word.constant;

/**
 * Constants of the Word editor core.
 */
public final class WordConstant {

    /**
     * The file type that the exporter and parser factories serve: Office Open XML documents.
     */
    public static final String DOCX_TYPE = "docx";

    /**
     * The model group that a document goes to when it is created without one.
     */
    public static final Long WORD_EMPTY_MODEL_GROUP_ID_DEFAULT = 0L;

    private WordConstant() {
    }
}
