/*
 * Normalises a WordEditorDetails body in place: if LegacySectionToPageDocConverter recognises
 * detailContent as a legacy section document, that content is replaced with the converter's
 * paging-document JSON.
 */
package com.garnedor.document.word.utils;

import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.word.model.WordEditorDetails;

/**
 * 历史节式 Word 正文向分页文档的服务端归一化入口。
 */
public final class WordDocumentStructureUtils {

    private WordDocumentStructureUtils() {
    }

    /**
     * 将受支持的历史节式正文原地转换为标准分页文档 JSON。
     *
     * @return 当命中转换并已回写 detailContent 时为 {@code true}
     */
    public static boolean convertLegacyDocIfNeeded(WordEditorDetails wordEditorDetails) {
        if (wordEditorDetails == null) {
            return false;
        }
        String detailContent = wordEditorDetails.getDetailContent();
        // Null, blank or non-legacy content is left unchanged and reported as false, so callers
        // can tell whether anything was written back.
        if (detailContent == null || detailContent.trim().isEmpty()
                || !LegacySectionToPageDocConverter.isLegacySectionDocument(detailContent)) {
            return false;
        }
        String convertedContent =
                LegacySectionToPageDocConverter.convertLegacySectionDocToParagraphDoc(detailContent, false).getDoc().toJSONString();
        wordEditorDetails.setDetailContent(convertedContent);
        return true;
    }
}
