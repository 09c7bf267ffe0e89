package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word模板信息管理
 */
public interface WordModelInfoMapper extends HussarMapper<WordModelInfo> {

}
