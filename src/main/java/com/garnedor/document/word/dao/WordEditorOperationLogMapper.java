package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordEditorOperationLog;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * 文档编辑操作日志表
 */
public interface WordEditorOperationLogMapper extends HussarMapper<WordEditorOperationLog> {

}
