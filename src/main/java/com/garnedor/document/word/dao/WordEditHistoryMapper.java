package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordEditHistory;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word 文档编辑内容历史记录表
 */
public interface WordEditHistoryMapper extends HussarMapper<WordEditHistory> {

}
