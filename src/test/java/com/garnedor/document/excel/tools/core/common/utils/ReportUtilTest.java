/*
 * Tests ReportUtil directly without a server: placeholder filling for SQL and REST sources, the
 * error strings it returns instead of throwing, and a batch run against an in-memory H2 database.
 * Errors have the form error,code,message, and the batch result lists one map per returned row
 * under the key SQL.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * SQL data sources of the report templates: placeholders filled from the parameters, the refusals
 * the data source screens report, and the rows a batch returns.
 */
class ReportUtilTest {

    @Test
    void placeholdersAreFilledOrRefused() {
        String sql = "select * from t where name = ${name} and age > ${age}";
        // A string is wrapped in single quotes with any inner quote doubled (O'Hara becomes
        // 'O''Hara'), and a number goes in bare (30).
        assertEquals("select * from t where name = 'O''Hara' and age > 30",
                ReportUtil.replaceSqlPlaceholders(sql, "{\"name\":\"O'Hara\",\"age\":30}"));
        assertEquals("error,-2,禁止SQL注入", ReportUtil.replaceSqlPlaceholders(sql, "{\"name\":\"x'; drop table t\",\"age\":1}"));
        // The parameters give no age, so ${age} stays unfilled and code -3 is returned.
        assertEquals("error,-3,SQL语句格式有误", ReportUtil.replaceSqlPlaceholders(sql, "{\"name\":\"x\"}"));
        assertEquals("error,-4,占位符格不应该为数组", ReportUtil.replaceSqlPlaceholders(sql, "[1]"));
        assertEquals("error,-5,占位符格有误，应为json对象", ReportUtil.replaceSqlPlaceholders(sql, "not json"));
        // A placeholder that is the whole quoted value takes the value's JSON type ("${id}"
        // becomes 7), while one inside a longer string is put into the text (a-${id} becomes a-7).
        assertEquals("{\"id\":7,\"q\":\"a-7\"}", ReportUtil.replaceRestPlaceholders("{\"id\":\"${id}\",\"q\":\"a-${id}\"}", "{\"id\":7}"));
    }

    @Test
    void batchReturnsOneItemPerRowKeyedByTheDataSource() {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after each connection closes,
        // so the table created here is still there when the batch opens its own connection.
        dataSource.setURL("jdbc:h2:mem:reportUtil;DB_CLOSE_DELAY=-1");
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        jdbcTemplate.execute("create table person(name varchar(20))");
        jdbcTemplate.execute("insert into person values ('a'), ('b')");

        Map<String, Object> result = ReportUtil.doBatchSqlOrRest(List.of(
                Map.of("type", "sql", "sql", "select name from person order by name", "name", "people", "id", "1"),
                Map.of("type", "sql", "sql", "select * from missing", "name", "bad", "id", "2")), dataSource);

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> rows = (List<Map<String, Object>>) result.get("SQL");
        // Two person rows plus one entry for the failed statement give 3 items.
        assertEquals(3, rows.size());
        // Each row is keyed by the source's sql, name and id joined with colons; H2 reports the
        // unquoted column as NAME.
        String key = "select name from person order by name:people:1";
        assertEquals("a", ((Map<?, ?>) rows.get(0).get(key)).get("NAME"));
        assertEquals("b", ((Map<?, ?>) rows.get(1).get(key)).get("NAME"));
        // A statement that fails adds one map from -6 to its sql:name:id key instead of rows.
        assertEquals(Collections.singletonMap("-6", "select * from missing:bad:2"), rows.get(2));
    }
}
