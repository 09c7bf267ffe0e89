package com.garnedor.document.editor.core.word.factory;

import java.io.OutputStream;

/**
 * Writes an editor document (its detailContent and detailOptions JSON) as a file of one type.
 */
public interface WordExporter {

    /**
     * @param content the editor document JSON (detailContent)
     * @param options the editor options JSON (detailOptions), may be empty
     * @param out     receives the file; it is not closed here
     */
    void output(String content, String options, OutputStream out);
}
