package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordDocGroupInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word文档分组信息表
 */
public interface WordDocGroupInfoMapper extends HussarMapper<WordDocGroupInfo> {

}
