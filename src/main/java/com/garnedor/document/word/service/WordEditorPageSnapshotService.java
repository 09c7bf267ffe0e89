/*
 * Persistence service for page snapshot rows, extending HussarService with an upsert and a lookup
 * by editor details ID.
 */
package com.garnedor.document.word.service;

import com.garnedor.document.word.model.WordEditorPageSnapshot;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * <p>
 * 编辑器页数据服务
 * </p>
 */
public interface WordEditorPageSnapshotService extends HussarService<WordEditorPageSnapshot> {

    int upsertLatest(WordEditorPageSnapshot snapshot);

    WordEditorPageSnapshot getLatestByEditorDetailsId(Long editorDetailsId);
}
