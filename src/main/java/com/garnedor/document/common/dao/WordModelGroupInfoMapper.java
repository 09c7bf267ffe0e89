package com.garnedor.document.common.dao;

import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 文档模型分组信息 Mapper 接口
 * </p>
 *
 */
@Repository("com.garnedor.document.common.dao.WordModelGroupInfoMapper")
public interface WordModelGroupInfoMapper extends HussarMapper<WordModelGroupInfo> {

}
