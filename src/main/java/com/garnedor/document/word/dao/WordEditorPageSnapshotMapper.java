package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordEditorPageSnapshot;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word编辑器物理分页快照 Mapper
 */
public interface WordEditorPageSnapshotMapper extends HussarMapper<WordEditorPageSnapshot> {

}
