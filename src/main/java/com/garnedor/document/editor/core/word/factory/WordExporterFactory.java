/*
 * Maps a file type name, compared ignoring case, to its shared exporter; any other type throws
 * IllegalArgumentException.
 */
package com.garnedor.document.editor.core.word.factory;

import com.garnedor.document.editor.core.word.constant.WordConstant;
import com.garnedor.document.editor.core.word.docx.DocxExporter;

/**
 * Hands out the exporter of a file type.
 */
public final class WordExporterFactory {

    /**
     * The same DocxExporter instance serves every caller.
     */
    private static final WordExporter DOCX_EXPORTER = new DocxExporter();

    private WordExporterFactory() {
    }

    public static WordExporter get(String type) {
        if (WordConstant.DOCX_TYPE.equalsIgnoreCase(type)) {
            return DOCX_EXPORTER;
        }
        throw new IllegalArgumentException("不支持的导出文件类型：" + type);
    }
}
