package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordEditSavedVersion;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.mapping.ResultSetType;

/**
 * word 文档版本表
 */
public interface WordEditSavedVersionMapper extends HussarMapper<WordEditSavedVersion> {

    /**
     * 根据versionIds获取内容实体对象
     *
     * @param versionIds 版本ids集合
     * @return 文档内容 实体对象的集合
     */
    @Options(fetchSize = 10, resultSetType = ResultSetType.FORWARD_ONLY)
    @Select({
            "<script>",
            "<bind name=\"tableName\" value=\"",
            // 根据数据库类型选择表名（需与实际使用的数据库匹配）
            "  (_databaseId == 'postgresql' || _databaseId == 'gauss' || _databaseId == 'highgo') ",
            "  ? 'word_edit_saved_version' : 'WORD_EDIT_SAVED_VERSION'",
            "\" />",
            "SELECT ID AS id, DOC_ID AS docId, DETAIL_CONTENT AS detailContent ",
            "FROM ${tableName}",
            " WHERE 1=1",
            "  <if test='versionIds != null and !versionIds.isEmpty()'>",
            "    AND ID IN",
            "    <foreach item='versionId' collection='versionIds' open='(' separator=',' close=')'>",
            "      #{versionId}",
            "    </foreach>",
            "  </if>",
            "</script>"
    })
    List<WordEditSavedVersion> getContentListByIds(@Param("versionIds") List<String> versionIds);
}
