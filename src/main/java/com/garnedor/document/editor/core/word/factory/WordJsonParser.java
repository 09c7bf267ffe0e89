package com.garnedor.document.editor.core.word.factory;

import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Reads a file of one type into an editor document.
 */
public interface WordJsonParser {

    /**
     * @param file the uploaded file
     * @return "detailContent" and "detailOptions" of the editor document, or "error" with the
     *         reason when the file cannot be read
     */
    Map<String, String> parse(MultipartFile file);
}
