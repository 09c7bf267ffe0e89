package com.garnedor.document.common.dao;

import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * 文档类型 文档类型表 Mapper 接口
 */
public interface WordDocTypeInfoMapper extends HussarMapper<WordDocTypeInfo> {

}
