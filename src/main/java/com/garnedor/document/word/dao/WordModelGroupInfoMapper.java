package com.garnedor.document.word.dao;

import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word模板分组管理
 */
public interface WordModelGroupInfoMapper extends HussarMapper<WordModelGroupInfo> {

}
