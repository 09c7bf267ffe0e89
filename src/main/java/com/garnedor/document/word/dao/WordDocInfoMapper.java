package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordDocInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word文档信息表
 */
public interface WordDocInfoMapper extends HussarMapper<WordDocInfo> {

}
