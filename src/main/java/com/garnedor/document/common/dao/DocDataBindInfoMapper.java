package com.garnedor.document.common.dao;

import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * 数据绑定
 */
public interface DocDataBindInfoMapper  extends HussarMapper<DocDataBindInfo> {
}
