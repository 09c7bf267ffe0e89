/*
 * Part of the host platform stand-in (com.garnedor.hussar): the data-set engine. A data set (or a
 * data stream) is a row of HUSSAR_DATA_SET (db/hussar_data_set.sql): its id and the SQL query that
 * gives its rows on this program's own database. Running one wraps that query and applies the
 * conditions, grouping, ordering and paging it is handed; every value goes in as a parameter, and
 * a field counts only when it is a column of the data set's rows. The rows come back as a JSON
 * array text. Also serves the data-set store (read, edit, export, import) and the metric
 * integration (a data set's function type) from the same table.
 */
package com.garnedor.hussar.platform.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.garnedor.hussar.dataset.dto.DataSetInfoDto;
import com.garnedor.hussar.dataset.model.DataSetCommonParam;
import com.garnedor.hussar.dataset.model.DataSetCondition;
import com.garnedor.hussar.dataset.model.WordDataSetInfo;
import com.garnedor.hussar.dataset.service.IDataSetEngineService;
import com.garnedor.hussar.dataset.service.IDataSetService;
import com.garnedor.hussar.dataset.service.IMetricIntegrationService;
import com.garnedor.hussar.dataset.vo.DataSetExecuteVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.query.dto.SuperQueryConditionDto;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.EmptySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import javax.sql.DataSource;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalDataSetEngine implements IDataSetService, IDataSetEngineService, IMetricIntegrationService {
    private static final String SELECT = "SELECT ID, DATA_SET_NAME, FUNCTION_TYPE, DATA_SET_SQL, DATA FROM HUSSAR_DATA_SET";
    private static final BeanPropertyRowMapper<WordDataSetInfo> ROW_MAPPER = new BeanPropertyRowMapper<>(WordDataSetInfo.class);

    private final NamedParameterJdbcTemplate jdbc;

    public LocalDataSetEngine(DataSource dataSource) {
        this.jdbc = new NamedParameterJdbcTemplate(dataSource);
    }

    @Override
    public ApiResponse<List<DataSetExecuteVO>> executeDataSetParam(List<DataSetCommonParam> dataSetCommonParams) {
        List<DataSetExecuteVO> results = new ArrayList<>();
        for (DataSetCommonParam param : dataSetCommonParams) {
            DataSetCondition condition = param.getDataSetCondition();
            WordDataSetInfo dataSet = getById(condition.getDataSetId());
            if (dataSet == null) {
                return ApiResponse.fail("数据集不存在：" + condition.getDataSetId());
            }
            List<Map<String, Object>> rows;
            try {
                rows = queryRows(dataSet.getDataSetSql(), condition);
            } catch (DataAccessException e) {
                return ApiResponse.fail("数据集执行失败：" + condition.getDataSetId() + "，" + e.getMostSpecificCause().getMessage());
            }
            DataSetExecuteVO vo = new DataSetExecuteVO();
            vo.setUnifiedId(param.getUnifiedId());
            vo.setDataSetId(condition.getDataSetId());
            vo.setReturnValue(JSON.toJSONString(rows, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat));
            results.add(vo);
        }
        return ApiResponse.success(results);
    }

    private List<Map<String, Object>> queryRows(String dataSetSql, DataSetCondition condition) {
        String from = " FROM (" + dataSetSql + ") T";
        // The data set's own columns, by lower-case label: only these may be named in the query.
        Map<String, String> columns = jdbc.query("SELECT *" + from + " WHERE 1 = 0", EmptySqlParameterSource.INSTANCE, rs -> {
            Map<String, String> labels = new HashMap<>();
            ResultSetMetaData metaData = rs.getMetaData();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                labels.put(metaData.getColumnLabel(i).toLowerCase(), "\"" + metaData.getColumnLabel(i) + "\"");
            }
            return labels;
        });
        MapSqlParameterSource params = new MapSqlParameterSource();
        StringBuilder where = new StringBuilder();
        if (condition.getSuperQueryConditionDto() != null) {
            for (SuperQueryConditionDto queryCondition : condition.getSuperQueryConditionDto()) {
                String column = column(columns, queryCondition.getField());
                // A field that is no column of the rows (e.g. an option of an API data set) filters nothing.
                if (column == null) {
                    continue;
                }
                String predicate = predicate(column, queryCondition.getRule(), queryCondition.getVal(), params);
                where.append(where.length() == 0 ? " WHERE " : "or".equalsIgnoreCase(queryCondition.getMatch()) ? " OR " : " AND ")
                        .append(predicate);
            }
        }
        List<String> groupColumns = new ArrayList<>();
        if (condition.getGroupRule() != null) {
            for (String field : condition.getGroupRule()) {
                String column = column(columns, field);
                if (column != null) {
                    groupColumns.add(column);
                }
            }
        }
        List<String> orderColumns = new ArrayList<>();
        if (condition.getOrders() != null) {
            for (OrderItem order : condition.getOrders()) {
                String column = column(columns, order.getColumn());
                if (column != null) {
                    orderColumns.add(column + (order.isAsc() ? " ASC" : " DESC"));
                }
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(groupColumns.isEmpty() ? "*" : String.join(", ", groupColumns))
                .append(from).append(where);
        if (!groupColumns.isEmpty()) {
            sql.append(" GROUP BY ").append(String.join(", ", groupColumns));
        }
        if (!orderColumns.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", orderColumns));
        }
        if (condition.isPagination() && condition.getSize() > 0) {
            sql.append(" LIMIT :limit OFFSET :offset");
            params.addValue("limit", condition.getSize());
            params.addValue("offset", (Math.max(condition.getCurrent(), 1) - 1) * condition.getSize());
        }
        return jdbc.queryForList(sql.toString(), params);
    }

    private static String column(Map<String, String> columns, String field) {
        return field == null ? null : columns.get(field.toLowerCase());
    }

    /**
     * One condition; the rule is the relation of the query symbol (_eq, _in, _like ...), equality when absent.
     */
    private static String predicate(String column, String rule, Object val, MapSqlParameterSource params) {
        String name = "p" + params.getValues().size();
        String operator;
        switch (rule == null ? "_eq" : rule) {
            case "_isNull":
                return column + " IS NULL";
            case "_isNotNull":
                return column + " IS NOT NULL";
            case "_in":
                params.addValue(name, toList(val));
                return column + " IN (:" + name + ")";
            case "_notIn":
                params.addValue(name, toList(val));
                return column + " NOT IN (:" + name + ")";
            case "_like":
                params.addValue(name, "%" + val + "%");
                return column + " LIKE :" + name;
            case "_rightLike":
                params.addValue(name, val + "%");
                return column + " LIKE :" + name;
            case "_leftLike":
                params.addValue(name, "%" + val);
                return column + " LIKE :" + name;
            case "_ne":
                operator = " <> ";
                break;
            case "_lt":
                operator = " < ";
                break;
            case "_gt":
                operator = " > ";
                break;
            case "_le":
                operator = " <= ";
                break;
            case "_ge":
                operator = " >= ";
                break;
            default:
                operator = " = ";
        }
        params.addValue(name, val);
        return column + operator + ":" + name;
    }

    private static List<?> toList(Object val) {
        if (val instanceof Object[]) {
            return Arrays.asList((Object[]) val);
        }
        if (val instanceof Collection) {
            return new ArrayList<>((Collection<?>) val);
        }
        return Collections.singletonList(val);
    }

    @Override
    public boolean enableMetric() {
        // Function types are always resolved here, from the data-set table.
        return true;
    }

    @Override
    public String setDataSetFunctionType(String dataSetId) {
        WordDataSetInfo dataSet = getById(dataSetId);
        return dataSet == null ? null : dataSet.getFunctionType();
    }

    private WordDataSetInfo getById(String dataSetId) {
        return NumberUtils.isDigits(dataSetId) ? getById(Long.valueOf(dataSetId)) : null;
    }

    @Override
    public WordDataSetInfo getById(Long id) {
        List<WordDataSetInfo> dataSets = jdbc.query(SELECT + " WHERE ID = :id", new MapSqlParameterSource("id", id), ROW_MAPPER);
        return dataSets.isEmpty() ? null : dataSets.get(0);
    }

    @Override
    public boolean editDataSetInfo(DataSetInfoDto dataSetInfoDto) {
        return update(new BeanPropertySqlParameterSource(dataSetInfoDto)) > 0;
    }

    private int update(BeanPropertySqlParameterSource dataSet) {
        return jdbc.update("UPDATE HUSSAR_DATA_SET SET DATA_SET_NAME = :dataSetName, FUNCTION_TYPE = :functionType,"
                + " DATA_SET_SQL = :dataSetSql, DATA = :data WHERE ID = :id", dataSet);
    }

    private List<WordDataSetInfo> listByIds(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return jdbc.query(SELECT + " WHERE ID IN (:ids) ORDER BY ID", new MapSqlParameterSource("ids", ids), ROW_MAPPER);
    }

    @Override
    public String processDataSetExport(List<Long> dataSetIds) {
        JSONObject export = new JSONObject();
        export.put("dataSetList", listByIds(dataSetIds));
        return JSON.toJSONString(export, SerializerFeature.WriteMapNullValue);
    }

    @Override
    public List<String> importDataSet(String json) {
        JSONObject export = JSON.parseObject(json);
        return save(export == null ? null : export.getJSONArray("dataSetList"));
    }

    @Override
    public Map<String, Object> exportDataStream(List<Long> dataStreamIds) {
        Map<String, Object> export = new HashMap<>();
        export.put("dataStream", listByIds(dataStreamIds));
        // A data stream here is one query of its own: it reads no other data set.
        export.put("dataSetIds", new ArrayList<Long>());
        return export;
    }

    @Override
    public boolean saveOrUpdateBatchDataStream(Map<String, JSONArray> dataStreamMap) {
        return save(dataStreamMap.get("dataStream")).isEmpty();
    }

    /**
     * Saves each data set (updated when its id exists, else added); returns one message a data set not saved.
     */
    private List<String> save(JSONArray dataSets) {
        List<String> errors = new ArrayList<>();
        if (dataSets == null) {
            return errors;
        }
        for (WordDataSetInfo dataSet : dataSets.toJavaList(WordDataSetInfo.class)) {
            BeanPropertySqlParameterSource source = new BeanPropertySqlParameterSource(dataSet);
            try {
                if (update(source) == 0) {
                    jdbc.update("INSERT INTO HUSSAR_DATA_SET (ID, DATA_SET_NAME, FUNCTION_TYPE, DATA_SET_SQL, DATA)"
                            + " VALUES (:id, :dataSetName, COALESCE(:functionType, 'CUSTOM_SQL'), :dataSetSql, :data)", source);
                }
            } catch (DataAccessException e) {
                errors.add(dataSet.getId() + " " + dataSet.getDataSetName() + "：" + e.getMostSpecificCause().getMessage());
            }
        }
        return errors;
    }
}
