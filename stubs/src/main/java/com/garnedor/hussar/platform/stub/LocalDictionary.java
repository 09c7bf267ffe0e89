/*
 * Part of the host platform stand-in (com.garnedor.hussar): the dictionary, read from the table
 * SYS_DIC_SINGLE of the program's own database (one row a value of a dictionary type).
 */
package com.garnedor.hussar.platform.stub;

import com.garnedor.hussar.general.dict.model.DicSingle;
import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;
import java.util.List;

public class LocalDictionary implements ISysDicRefService {
    private final JdbcTemplate jdbcTemplate;

    public LocalDictionary(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @Override
    public List<DicSingle> getDictByType(String dictType) {
        return jdbcTemplate.query("SELECT DIC_VALUE, DIC_LABEL FROM SYS_DIC_SINGLE WHERE DIC_TYPE = ? ORDER BY SORT, ID",
                (rs, rowNum) -> {
                    DicSingle dic = new DicSingle();
                    dic.setValue(rs.getString("DIC_VALUE"));
                    dic.setLabel(rs.getString("DIC_LABEL"));
                    return dic;
                }, dictType);
    }
}
