/*
 * Loads just the id and content of WordEditorDetails rows by id list, picking the table name's
 * letter case from the active database vendor; other access comes from HussarMapper CRUD.
 */
package com.garnedor.document.word.dao;

import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import java.util.List;

import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.mapping.ResultSetType;

public interface WordEditorDetailsMapper extends HussarMapper<WordEditorDetails> {


    /**
     * The driver fetches ten rows per round trip on a forward-only result set. A null databaseId
     * or unlisted vendor gets lowercase word_editor_details; a null or empty id list omits the IN
     * clause, so every row is returned.
     */
    @Options(fetchSize = 10, resultSetType = ResultSetType.FORWARD_ONLY)
    @Select({
            "<script>",
            // 数据库类型自适应
            "<bind name=\"tableName\" value=\"",
            "  _databaseId == null ? 'word_editor_details' : ",
            "  (_databaseId == 'oracle' || _databaseId == 'dm' || _databaseId == 'kingbase' || ",
            "   _databaseId == 'kingbase-mysql' || _databaseId == 'mysql' || _databaseId == 'oscar' || ",
            "   _databaseId == 'sqlserver') ? 'WORD_EDITOR_DETAILS' : 'word_editor_details'",
            "\" />",
            "SELECT EDITOR_DETAILS_ID AS id, DETAIL_CONTENT AS detailContent ",
            "FROM ${tableName}",
            " WHERE 1=1",
            "  <if test='detailIdList != null and detailIdList.size() > 0'>",
            "    AND EDITOR_DETAILS_ID IN",
            "    <foreach item='detailId' collection='detailIdList' open='(' separator=',' close=')'>",
            "      #{detailId}",
            "    </foreach>",
            "  </if>",
            "</script>"
    })
    List<WordEditorDetails> getContentListByIds(@Param("detailIdList") List<String> detailIdList);
}
