/*
 * Turns report data-source definitions into results. replaceSqlPlaceholders rewrites each ${key}
 * in SQL as a literal taken from JSON parameters, and doBatchSql and doBatchSqlOrRest run SQL
 * through Spring's JdbcTemplate. REST sources have their JSON input rewritten by
 * replaceRestPlaceholders and are sent by one shared java.net.http client, as GET query strings or
 * POST JSON bodies. Failures are turned into error text built from ReportStatusEnum values instead
 * of being thrown, so callers must inspect results for those markers. The only shared state is the
 * patterns and the single HttpClient.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 报表数据源：SQL 与接口（rest）数据源的占位符替换与执行
 * <p>
 * 占位符写作 ${参数名}，参数为 json 对象。SQL 中的占位符替换为 SQL 字面量（数字原样，其余加单引号并转义），
 * 接口入参（json）中的占位符替换为参数值。出错时返回以 "error" 开头的文本：
 * SQL 占位符替换为 "error,错误码,说明"（错误码见 {@link ReportStatusEnum} 的 -2 至 -5），
 * 批量执行接口时为 "error,说明"；单个接口调用返回 {"error": 说明}。
 */
public class ReportUtil {

    private static final Logger logger = LoggerFactory.getLogger(ReportUtil.class);

    /**
     * Captures the key between ${ and }, allowing spaces inside the braces: "${ id }" yields "id",
     * while "${a b}" and "${}" do not match and stay as literal text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{\\s*([^}\\s]+)\\s*}");

    /**
     * 参数值中不允许出现的 SQL 片段
     */
    private static final Pattern SQL_INJECTION = Pattern.compile(
            "(;|--|/\\*|\\*/|\\b(drop|delete|update|insert|alter|truncate|create|exec|execute|union|grant)\\b)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Prefix of every error string built here; errorJson also uses it as the key.
     */
    private static final String ERROR = ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getValue();

    /**
     * Shared by all calls. The 10-second limit covers connecting only, and each request adds its
     * own 30-second timeout.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * 用参数替换 SQL 中的占位符
     *
     * @param sql       含 ${参数名} 的 SQL
     * @param paramJson 参数，json 对象；为空时按无参数处理
     * @return 替换后的 SQL，或 "error,错误码,说明"
     */
    public static String replaceSqlPlaceholders(String sql, String paramJson) {
        // A blank SQL gets the same MINUS_THREE code as a missing parameter.
        if (StringUtils.isBlank(sql)) {
            return sqlError(ReportStatusEnum.RETURN_CODE_MINUS_THREE);
        }
        JSONObject params;
        Object parsed;
        try {
            // Blank input or the literal text "null" means no parameters; any other text must
            // parse, and a parse failure gives MINUS_FIVE.
            parsed = StringUtils.isBlank(paramJson) || "null".equals(paramJson) ? new JSONObject() : JSON.parse(paramJson);
        } catch (RuntimeException e) {
            return sqlError(ReportStatusEnum.RETURN_CODE_MINUS_FIVE);
        }
        // A top-level array gives MINUS_FOUR, while other non-object values, such as a bare number
        // or string, give MINUS_FIVE.
        if (parsed instanceof JSONArray) {
            return sqlError(ReportStatusEnum.RETURN_CODE_MINUS_FOUR);
        }
        if (!(parsed instanceof JSONObject)) {
            return sqlError(ReportStatusEnum.RETURN_CODE_MINUS_FIVE);
        }
        params = (JSONObject) parsed;
        Matcher matcher = PLACEHOLDER.matcher(sql);
        StringBuilder result = new StringBuilder();
        // Placeholders are handled left to right, and the first failure returns an error at once,
        // so partial SQL is never returned.
        while (matcher.find()) {
            String key = matcher.group(1);
            // Uses containsKey rather than a null check: a key present with a JSON null value
            // becomes SQL NULL, while an absent key is an error.
            if (!params.containsKey(key)) {
                return sqlError(ReportStatusEnum.RETURN_CODE_MINUS_THREE);
            }
            Object value = params.get(key);
            // A nested object or array cannot become one literal, so it is rejected with
            // MINUS_FOUR.
            if (value instanceof JSONArray || value instanceof JSONObject) {
                return sqlError(ReportStatusEnum.RETURN_CODE_MINUS_FOUR);
            }
            String literal;
            if (value == null) {
                literal = "NULL";
            } else if (value instanceof Number || value instanceof Boolean) {
                literal = String.valueOf(value);
            } else {
                String text = String.valueOf(value);
                // Only string values are checked against SQL_INJECTION. The word boundaries mean
                // "dropdown" passes, while "Drop" or "a;b" returns MINUS_TWO.
                if (SQL_INJECTION.matcher(text).find()) {
                    return sqlError(ReportStatusEnum.RETURN_CODE_MINUS_TWO);
                }
                // Single quotes are doubled inside the literal, so O'Brien becomes 'O''Brien'.
                literal = "'" + text.replace("'", "''") + "'";
            }
            // quoteReplacement keeps $ and \ in the literal from being read as group references by
            // appendReplacement.
            matcher.appendReplacement(result, Matcher.quoteReplacement(literal));
        }
        // Copies the text after the last placeholder; SQL with no placeholders comes back
        // unchanged.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * 用参数替换接口入参中的占位符：值恰为 "${参数名}" 的替换为参数值（保留类型），其余文本中的占位符替换为参数的文本
     *
     * @param inParameter 接口入参，json 对象；为空时为 {}
     * @param paramJson   参数，json 对象
     * @return 替换后的入参 json
     */
    public static String replaceRestPlaceholders(String inParameter, String paramJson) {
        // OrderedField keeps the input key order so the rewritten JSON lists keys as written.
        // Exceptions from parsing either argument are not caught here and reach the caller.
        JSONObject template = StringUtils.isBlank(inParameter) ? new JSONObject() : JSON.parseObject(inParameter, Feature.OrderedField);
        JSONObject params = StringUtils.isBlank(paramJson) ? new JSONObject() : JSON.parseObject(paramJson);
        // Covers parseObject yielding null by treating that case as no parameters.
        if (params == null) {
            params = new JSONObject();
        }
        Object replaced = replaceRestValue(template == null ? new JSONObject() : template, params);
        return JSON.toJSONString(replaced);
    }

    /**
     * Walks the JSON tree recursively, copying objects and arrays and rewriting only string
     * leaves. Numbers, booleans and null pass through unchanged.
     */
    private static Object replaceRestValue(Object value, JSONObject params) {
        if (value instanceof JSONObject) {
            JSONObject result = new JSONObject(true);
            for (Map.Entry<String, Object> entry : ((JSONObject) value).entrySet()) {
                result.put(entry.getKey(), replaceRestValue(entry.getValue(), params));
            }
            return result;
        }
        if (value instanceof JSONArray) {
            JSONArray result = new JSONArray();
            for (Object item : (JSONArray) value) {
                result.add(replaceRestValue(item, params));
            }
            return result;
        }
        if (value instanceof String) {
            String text = (String) value;
            Matcher whole = PLACEHOLDER.matcher(text);
            // A string that is exactly one placeholder takes the parameter's own value and type:
            // "${n}" with {"n": 5} yields the number 5, and an unknown key yields null.
            if (whole.matches()) {
                return params.get(whole.group(1));
            }
            // Otherwise each placeholder is embedded as text and unknown keys become empty:
            // "id-${n}" gives "id-5" with {"n": 5} and "id-" with {}.
            Matcher matcher = PLACEHOLDER.matcher(text);
            StringBuilder result = new StringBuilder();
            while (matcher.find()) {
                Object param = params.get(matcher.group(1));
                matcher.appendReplacement(result, Matcher.quoteReplacement(param == null ? "" : String.valueOf(param)));
            }
            matcher.appendTail(result);
            return result.toString();
        }
        return value;
    }

    /**
     * 执行多条查询 SQL
     *
     * @param sqlList    SQL
     * @param dataSource 数据源
     * @return 每条 SQL 一项：SQL → 查询结果的行；执行失败时为 "-6" → 错误信息
     */
    public static List<Map<String, Object>> doBatchSql(List<String> sqlList, DataSource dataSource) {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        List<Map<String, Object>> result = new ArrayList<>();
        for (String sql : sqlList) {
            // One map per SQL, keyed by the SQL text itself, so the result list follows the order
            // of sqlList even when two entries share the same text.
            Map<String, Object> item = new HashMap<>();
            try {
                item.put(sql, jdbcTemplate.queryForList(sql));
            } catch (RuntimeException e) {
                logger.error("数据源SQL执行失败: {}", e.getMessage());
                // A failed SQL yields a map keyed by the -6 code instead of its text, so callers
                // tell success from failure by the key; the remaining SQL still runs.
                item.put(ReportStatusEnum.RETURN_CODE_MINUS_SIX.getValue(), e.getMessage());
            }
            result.add(item);
        }
        return result;
    }

    /**
     * 执行一组 SQL 与接口数据源
     * <p>
     * SQL 项为 {type: "sql", sql, name, id}，以 "sql:name:id" 标识；接口项为 {name, param, url, type（get 或 post）, id}，
     * 以 "url:type:name:id" 标识。
     *
     * @param sqlOrRestList 数据源项
     * @param dataSource    SQL 使用的数据源
     * @return "SQL" → 每行一项（标识 → 该行），执行失败的 SQL 为一项 "-6" → 标识；
     * "REST" → 标识 → 接口返回的文本，或 "error,说明"。没有数据源项时为 null
     */
    public static Map<String, Object> doBatchSqlOrRest(List<Map<String, Object>> sqlOrRestList, DataSource dataSource) {
        // Null or empty input returns null rather than an empty result, so callers must check for
        // null.
        if (sqlOrRestList == null || sqlOrRestList.isEmpty()) {
            return null;
        }
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        List<Map<String, Object>> sqlResult = new ArrayList<>();
        Map<String, Object> restResult = new LinkedHashMap<>();
        for (Map<String, Object> item : sqlOrRestList) {
            // String.valueOf turns a missing entry into the text "null", so an item without a type
            // falls to the REST branch below.
            String type = String.valueOf(item.get(ReportStatusEnum.PARAM_SOURCE_TYPE.getValue()));
            String name = String.valueOf(item.get(ReportStatusEnum.PARAM_SOURCE_NAME.getValue()));
            String id = String.valueOf(item.get("id"));
            if (ReportStatusEnum.PARAM_SOURCE_TYPE_SQL.getValue().equals(type)) {
                String sql = String.valueOf(item.get("sql"));
                // Identifier in the form "sql:name:id"; it keys every row and error for this
                // source.
                String montage = sql + ":" + name + ":" + id;
                try {
                    // Each row becomes its own single-entry map keyed by the identifier. Rows from
                    // all SQL sources sit flat in one list and are told apart only by key.
                    for (Map<String, Object> row : jdbcTemplate.queryForList(sql)) {
                        Map<String, Object> rowItem = new HashMap<>();
                        rowItem.put(montage, row);
                        sqlResult.add(rowItem);
                    }
                } catch (RuntimeException e) {
                    logger.error("数据源SQL执行失败: {}, {}", montage, e.getMessage());
                    Map<String, Object> errorItem = new HashMap<>();
                    // A failed SQL adds one map with the -6 code as key and the identifier as
                    // value, and the loop moves on to the next source.
                    errorItem.put(ReportStatusEnum.RETURN_CODE_MINUS_SIX.getValue(), montage);
                    sqlResult.add(errorItem);
                }
            } else {
                String url = String.valueOf(item.get(ReportStatusEnum.PARAM_SOURCE_URL.getValue()));
                String montage = url + ":" + type + ":" + name + ":" + id;
                Object paramObj = item.get(ReportStatusEnum.PARAM_REPORT_SOURCE_PARAM.getValue());
                // Uses param as is when it is already a JSONObject, converts it by a JSON round
                // trip when it is any other object, and uses an empty object when it is missing.
                JSONObject param = paramObj instanceof JSONObject ? (JSONObject) paramObj
                        : paramObj == null ? new JSONObject() : JSON.parseObject(JSON.toJSONString(paramObj));
                try {
                    // Only the POST type value sends a POST; any other type, including a missing
                    // one, sends a GET.
                    String body = ReportStatusEnum.SOURCE_REST_REQUEST_POST.getValue().equals(type)
                            ? send(postRequest(param, url)) : send(getRequest(param, url));
                    restResult.put(montage, body);
                } catch (Exception e) {
                    logger.error("数据源接口调用失败: {}, {}", montage, e.getMessage());
                    // Failures are stored under the same identifier as text starting with the
                    // error prefix, so every REST source always gets an entry. HTTP status 400 and
                    // above also ends up here through send.
                    restResult.put(montage, ERROR + "," + e.getMessage());
                }
            }
        }
        // Both keys are always present. The SQL list may be empty, and the REST map keeps input
        // order because it is a LinkedHashMap.
        Map<String, Object> result = new HashMap<>();
        result.put("SQL", sqlResult);
        result.put("REST", restResult);
        return result;
    }

    /**
     * GET 调用接口，参数作为查询串
     *
     * @return 响应文本；失败时为 {"error": 说明}
     */
    public static String getJson(JSONObject params, String url) {
        try {
            return send(getRequest(params, url));
        } catch (Exception e) {
            logger.error("接口调用失败: {}, {}", url, e.getMessage());
            return errorJson(e);
        }
    }

    /**
     * POST 调用接口，参数作为 json 请求体
     *
     * @return 响应文本；失败时为 {"error": 说明}
     */
    public static String postJson(JSONObject params, String url) {
        try {
            return send(postRequest(params, url));
        } catch (Exception e) {
            logger.error("接口调用失败: {}, {}", url, e.getMessage());
            return errorJson(e);
        }
    }

    /**
     * 是否为 json 对象文本
     */
    public static boolean isJsonString(String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }
        try {
            // True only for a JSON object; valid arrays, numbers or quoted strings return false.
            return JSON.parse(str) instanceof JSONObject;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static HttpRequest getRequest(JSONObject params, String url) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each key and value is form-encoded in UTF-8, and a null value becomes empty:
                // {"a": 1, "b": null} gives "a=1&b=".
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
            }
        }
        // Joins with & when the URL already has a query and with ? otherwise; no parameters leaves
        // the URL untouched. A malformed URL makes URI.create throw, and the callers catch it.
        String fullUrl = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        return HttpRequest.newBuilder(URI.create(fullUrl)).timeout(Duration.ofSeconds(30)).GET().build();
    }

    private static HttpRequest postRequest(JSONObject params, String url) {
        // A null parameter object is sent as an empty JSON object body.
        String body = params == null ? "{}" : params.toJSONString();
        return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/json;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
    }

    private static String send(HttpRequest request) throws Exception {
        HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Status 400 and above becomes an exception, so every caller routes it into its own error
        // output. Anything lower, including redirects the client does not follow, is returned as
        // the body.
        if (response.statusCode() >= 400) {
            throw new IllegalStateException("HTTP " + response.statusCode());
        }
        return response.body();
    }

    private static String errorJson(Exception e) {
        JSONObject error = new JSONObject();
        // When the exception has no message, String.valueOf stores the text "null".
        error.put(ERROR, String.valueOf(e.getMessage()));
        return error.toJSONString();
    }

    private static String sqlError(ReportStatusEnum code) {
        // Format "prefix,code,description", with the code and description taken from the given
        // ReportStatusEnum constant.
        return ERROR + "," + code.getValue() + "," + code.getDescription();
    }
}
