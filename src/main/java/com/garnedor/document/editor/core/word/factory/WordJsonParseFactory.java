/*
 * Maps a file type name, compared ignoring case, to its shared parser; unknown types throw
 * IllegalArgumentException rather than returning null.
 */
package com.garnedor.document.editor.core.word.factory;

import com.garnedor.document.editor.core.word.constant.WordConstant;
import com.garnedor.document.editor.core.word.docx.DocxJsonParser;

/**
 * Hands out the parser of a file type.
 */
public final class WordJsonParseFactory {

    /**
     * Shared by all callers; DocxJsonParser keeps its per-file state in a fresh Reader.
     */
    private static final WordJsonParser DOCX_PARSER = new DocxJsonParser();

    private WordJsonParseFactory() {
    }

    public static WordJsonParser get(String type) {
        if (WordConstant.DOCX_TYPE.equalsIgnoreCase(type)) {
            return DOCX_PARSER;
        }
        throw new IllegalArgumentException("不支持的解析文件类型：" + type);
    }
}
