/*
 * Declares the service for WordAndPdfRelationship records: it inherits HussarService's generic
 * operations and adds an add call returning an Integer response and a file-id lookup by document
 * id.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.word.model.WordAndPdfRelationship;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

public interface WordPdfRelationshipService extends HussarService<WordAndPdfRelationship> {
    ApiResponse<Integer> add(WordAndPdfRelationship wordAndPdfRelationship);
    Long getFileIdByDocId(Long docId);
}
