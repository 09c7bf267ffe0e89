/*
 * MyBatis mapper that reads file or user-signature rows as column maps and deletes file records.
 */
package com.garnedor.document.excel.tools.file.dao;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysFileCustomMapper {

    Map<String, Object> selectFileInfoByFileId(Long fileId);

    Map<String, Object> selectUserSignImgByUserId(Long id);

    /**
     * Returns the number of rows deleted, so zero means no record matched.
     */
    int deleteSysFileInfoById(Long fileId);
}
