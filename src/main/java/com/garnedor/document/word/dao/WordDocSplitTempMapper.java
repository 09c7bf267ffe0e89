/*
 * Stores WordDocSplitTemp rows; beside generic HussarMapper CRUD, batchInsert writes a whole list
 * in one call.
 */
package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordDocSplitTemp;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;

public interface WordDocSplitTempMapper extends HussarMapper<WordDocSplitTemp> {

    int batchInsert(List<WordDocSplitTemp> documentList);
}
