/*
 * Static helpers for making node ids and closing streams. The id helper supplies the ids the
 * converters give to new sections, boundary paragraphs and list keys.
 */
package com.garnedor.document.editor.core.word.util;

import cn.hutool.core.io.IoUtil;

import java.io.InputStream;
import java.util.UUID;

/**
 * Small helpers of the Word editor core.
 */
public final class WordHelper {

    private WordHelper() {
    }

    /**
     * A node id in the editor's form: "word-" and 32 hex characters.
     */
    public static String getUUID() {
        return "word-" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Closes the stream; a null stream and a failure to close are ignored.
     */
    public static void closeInputStream(InputStream inputStream) {
        IoUtil.close(inputStream);
    }
}
