package com.garnedor.document.editor.core.word.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers of the Word editor core.
 */
public final class WordHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(WordHelper.class);

    private WordHelper() {
    }

    /**
     * A node id in the editor's form: "word-" and 32 hex characters.
     */
    public static String getUUID() {
        return "word-" + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Closes the stream; a null stream is ignored and a failure is only logged.
     */
    public static void closeInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            LOGGER.warn("关闭输入流失败", e);
        }
    }
}
