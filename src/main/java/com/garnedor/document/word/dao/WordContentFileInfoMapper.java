package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordContentFileInfo;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word文档内容和文件关系表
 */
public interface WordContentFileInfoMapper extends HussarMapper<WordContentFileInfo> {

}
