/*
 * MyBatis mapper declaring lookups of file info and a user's signature image by id, and a
 * file-record delete.
 */
package com.garnedor.document.excel.tools.report.custom.dao;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

/**
 *自定义组件扩展
 */

@Mapper
public interface CustomMapper {

    Map<String, Object> selectFileInfoByFileId(Long fileId);

    Map<String, Object> selectUserSignImgByUserId(Long userId);

    int deleteSysFileInfoById(Long fileId);
}
