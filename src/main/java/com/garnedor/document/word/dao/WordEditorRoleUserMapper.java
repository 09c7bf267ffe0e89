package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordEditorRoleUser;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

/**
 * word编辑角色用户关联表
 */
public interface WordEditorRoleUserMapper extends HussarMapper<WordEditorRoleUser> {

}
