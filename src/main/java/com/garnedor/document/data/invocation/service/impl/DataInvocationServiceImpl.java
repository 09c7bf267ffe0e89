/*
 * Turns a document's dataset bindings into query results keyed by each binding's word dataset id.
 * getUsageData parses the bindings into datasetMap, orders them by a topological sort over their
 * "sourceDataSet" query conditions, groups them into depth levels, and runs each level as one
 * batch through the dataset engine. Each level's results go into resultCache before the next level
 * runs, because a dependent reads its condition values from its sources' cached JSON along a field
 * path. Condition values can also come from document parameters, fixed input text or the logged-in
 * user's session. Results of data-stream datasets get extra keys, so their fields can be read by
 * id as well as by name.
 */
package com.garnedor.document.data.invocation.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.garnedor.document.data.invocation.model.DataSetConfig;
import com.garnedor.document.data.invocation.model.DatasetUsageDetails;
import com.garnedor.document.data.invocation.model.DocumentParamModel;
import com.garnedor.document.data.invocation.model.GroupByCondition;
import com.garnedor.document.data.invocation.model.InputParamModel;
import com.garnedor.document.data.invocation.model.QueryConditionsDetail;
import com.garnedor.document.data.invocation.model.SortConditionModel;
import com.garnedor.document.data.invocation.model.SymbolEnum;
import com.garnedor.document.data.invocation.service.DataInvocationService;
import com.garnedor.hussar.dataset.model.DataSetCommonParam;
import com.garnedor.hussar.dataset.model.DataSetCondition;
import com.garnedor.hussar.dataset.service.IDataSetEngineService;
import com.garnedor.hussar.dataset.service.IMetricIntegrationService;
import com.garnedor.hussar.dataset.vo.DataSetExecuteVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.query.dto.SuperQueryConditionDto;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 调用数据集
 */
@Service("com.garnedor.document.data.invocation.service.impl.DataInvocationServiceImpl")
public class DataInvocationServiceImpl implements DataInvocationService {

    private static final Logger logger = LoggerFactory.getLogger(DataInvocationServiceImpl.class);
    /**
     * Value of the "dataSetType" field in a binding's dataset details that selects it for the
     * field-id aliasing in buildReturnValue.
     */
    private static final String DATA_STREAM_DATA_SET_TYPE = "5";
    /**
     * Quick text test for the DATA_STREAM_DATA_SET_TYPE value, run before the full JSON parse;
     * whitespace around the colon is allowed, and a match is still confirmed on the parsed object.
     */
    private static final Pattern DATA_STREAM_DATA_SET_TYPE_PATTERN = Pattern.compile("\\\"dataSetType\\\"\\s*:\\s*\\\"5\\\"");

    /**
     * Resolved lazily, so the engine bean is looked up on first use rather than when this service
     * is built.
     */
    @Resource
    @Lazy
    private IDataSetEngineService dataSetEngineService;

    @Resource
    private IMetricIntegrationService metricService;

    /**
     * Set by the property document.dataset-log; when it is absent the value is false and raw
     * engine responses are not logged.
     */
    @Value("${document.dataset-log:false}")
    private boolean datasetLog;

    /**
     * Bindings of the current getUsageData call, keyed by word dataset id; the map is rebuilt at
     * the start of each call and read by the level-building and result-building helpers.
     */
    Map<String, DatasetUsageDetails> datasetMap = new HashMap<>();
    /**
     * 缓存执行结果
     */
    private Map<String, Object> resultCache = new ConcurrentHashMap<>();

    /**
     * datasetMap and resultCache are instance state reused across calls, so the method is
     * synchronized to let only one call fill and read them at a time on this bean. Both are
     * cleared first, even when the input is empty. If two bindings share a word dataset id, the
     * later one replaces the earlier one.
     */
    @Override
    public synchronized Map<String, Object> getUsageData(JSONArray dataSetDetails, JSONArray documentParam, Map<String, Object> inputValue) {

        datasetMap.clear();
        // 清空缓存结果集
        resultCache.clear();
        if (HussarUtils.isEmpty(dataSetDetails)) {
            return new HashMap<>();
        }
        Map<String, Object> dataSetData = new HashMap<>();
        for (Object dataSetDetail : dataSetDetails) {
            DatasetUsageDetails datasetUsageDetails = JSON.parseObject(dataSetDetail.toString(), DatasetUsageDetails.class);
            datasetMap.put(datasetUsageDetails.getWordDataSetId(), datasetUsageDetails);
        }

        // 1. 获取执行层级
        Map<Integer, List<String>> executionLevels = getExecutionLevels(datasetMap);

        // 2. 按层级执行数据集
        for (Integer level : executionLevels.keySet()) {
            // TreeMap keys iterate in ascending order, so level 0 (datasets with no sources) runs
            // first, and every dataset runs after all of its sources have been cached.
            List<String> datasetIds = executionLevels.get(level);
            // Each level adds its own results; a dataset whose engine call failed is absent from
            // the returned map.
            dataSetData.putAll(dealNoDependencyDataset(datasetIds, documentParam, inputValue));
        }
        return dataSetData;
    }

    /**
     * Runs one level: it builds a condition for each dataset, sends them all in one
     * executeDataSetParam call, and matches each returned entry back to its binding by unifiedId,
     * which is set to the word dataset id. It also serves levels above 0, since the source values
     * those levels need are already in resultCache.
     */
    private Map<String, Object> dealNoDependencyDataset(List<String> datasetIds, JSONArray documentParam, Map<String, Object> inputValue) {
        // 1. 组装查询条件
        List<DataSetCommonParam> dataSetCommonParamList = new ArrayList<>();
        Map<String, Object> dataSetData = new HashMap<>();
        for (String datasetId : datasetIds) {
            DatasetUsageDetails datasetUsageDetails = getDataset(datasetId);
            String wordDataSetId = datasetUsageDetails.getWordDataSetId();
            DataSetCondition dataSetCondition = buildNoDependencyDataset(datasetUsageDetails, documentParam, inputValue);
            // The condition is null only when the binding is empty; such a dataset is left out of
            // the batch.
            if (HussarUtils.isNotEmpty(dataSetCondition)) {
                DataSetCommonParam dataSetCommonParam = new DataSetCommonParam();
                dataSetCommonParam.setUnifiedId(wordDataSetId);
                dataSetCommonParam.setDataSetCondition(dataSetCondition);
                dataSetCommonParamList.add(dataSetCommonParam);
            }
        }
        // 2. 调用数据集接口
        ApiResponse<List<DataSetExecuteVO>> listApiResponse = dataSetEngineService.executeDataSetParam(dataSetCommonParamList);
        if (datasetLog) {
            logger.info("数据集返回结果: {}", JSON.toJSONString(listApiResponse));
        }

        // On a failed or empty response nothing is cached for this level, so dependents in later
        // levels see null source values and their sourceDataSet conditions are dropped.
        if (listApiResponse.isSuccess() && HussarUtils.isNotEmpty(listApiResponse.getData())) {
            List<DataSetExecuteVO> data = listApiResponse.getData();
            for (DataSetExecuteVO datum : data) {
                if (HussarUtils.isNotEmpty(datum) && HussarUtils.isNotEmpty(datum.getUnifiedId())) {
                    Object returnValue = buildReturnValue(datum, datasetMap.get(datum.getUnifiedId()));
                    // The cache stores "" in place of null. getDatasetValue treats both as empty,
                    // so a dependent gets null either way, while the returned map keeps the null
                    // itself.
                    resultCache.put(datum.getUnifiedId(), returnValue == null ? "" : returnValue);
                    dataSetData.put(datum.getUnifiedId(), returnValue);
                }
            }
        }

        return dataSetData;
    }

    /**
     * Builds the engine query for one binding from its sort items, its filter conditions with
     * resolved values, its group-by rules and its function type. Pagination is always switched
     * off.
     */
    private DataSetCondition buildNoDependencyDataset(DatasetUsageDetails dataSetDetail, JSONArray documentParam, Map<String, Object> inputValue) {
        if (HussarUtils.isEmpty(dataSetDetail)) {
            return null;
        }
        String bindDataSetId = dataSetDetail.getBindDataSetId();
        String dataSourceName = dataSetDetail.getDataSourceName();

        DataSetCondition dataSetCondition = new DataSetCondition();
        dataSetCondition.setDataSetId(bindDataSetId);

        // 构建排序
        List<OrderItem> orderItemList = new ArrayList<>();
        List<SuperQueryConditionDto> queryList = new ArrayList<>();
        List<String> groupRuleList = new ArrayList<>();

        DataSetConfig dataSetConfig = dataSetDetail.getDataSetConfigs();
        if (HussarUtils.isNotEmpty(dataSetConfig)) {
            // 处理排序
            buildOrder(orderItemList, dataSetConfig.getSortCondition());
            // 处理查询条件
            List<QueryConditionsDetail> detailList = dataSetConfig.getQueryConditionsDetail();
            // Each condition is resolved through getQueryParamsValue, which may read resultCache,
            // so the sources must already have run.
            for (QueryConditionsDetail conditionsDetail : detailList) {
                // 判断查询条件值是否为空，为空的不参与数据查询
                Object value = conditionsDetail.getSymbol();
                // 处理条件值
                value = getQueryParamsValue(documentParam, inputValue, conditionsDetail, dataSourceName);
                // Because && binds tighter than ||, a condition is kept when its value is
                // non-empty, or when its symbol is IS_NULL or IS_NOT_NULL and its type is not
                // sourceDataSet. Example: an "input" condition with empty configData and symbol
                // IS_NULL is kept with an empty value, while the same condition with any other
                // symbol is dropped.
                if (HussarUtils.isNotEmpty(value) || (SymbolEnum.IS_NOT_NULL.getValue().equals(conditionsDetail.getSymbol()) || SymbolEnum.IS_NULL.getValue().equals(conditionsDetail.getSymbol())) && !"sourceDataSet".equals(conditionsDetail.getType())) {
                    SuperQueryConditionDto superQueryConditionDto = new SuperQueryConditionDto();
                    superQueryConditionDto.setMatch(conditionsDetail.getConnect());
                    superQueryConditionDto.setField(conditionsDetail.getField());
                    superQueryConditionDto.setVal(value);
                    // Maps the stored symbol to its SymbolEnum entry and passes that entry's
                    // relation to the engine as the rule.
                    String rule = SymbolEnum.getByField(SymbolEnum::getValue, conditionsDetail.getSymbol()).getRelation();
                    superQueryConditionDto.setRule(rule);
                    queryList.add(superQueryConditionDto);
                }
            }
            // 处理聚合
            groupRuleList = buildGroupRule(dataSetConfig.getGroupByCondition());
        }

        // A missing word dataset type falls back to CUSTOM_SQL.
        String dataSetFunctionType = dataSetDetail.getWordDataSetType() == null ? "CUSTOM_SQL" : dataSetDetail.getWordDataSetType();
        // The metric service is asked only for a configured, non-blank type and only when metrics
        // are enabled; a blank resolved type keeps the configured one.
        if (StringUtils.isNotBlank(dataSetDetail.getWordDataSetType()) && metricService.enableMetric()) {
            try {
                String resolvedDataSetFunctionType = metricService.setDataSetFunctionType(dataSetDetail.getBindDataSetId());
                if (StringUtils.isNotBlank(resolvedDataSetFunctionType)) {
                    dataSetFunctionType = resolvedDataSetFunctionType;
                }
            } catch (Exception e) {
                // A failed lookup is logged with the bound dataset id and the configured type is
                // kept, so query building continues.
                logger.error("Metric dataset type resolution failed; using the configured dataset type. datasetId={}",
                        dataSetDetail.getBindDataSetId(), e);
            }
        }
        // Metric types get page 0 and size 99999, so the whole result is requested in one page.
        if (dataSetFunctionType.startsWith("METRIC")) {
            // 设置查询全部（自定义指标）
            dataSetCondition.setCurrent(0);
            dataSetCondition.setSize(99999);
        }
        dataSetCondition.setDataSetFunctionType(dataSetFunctionType);
        dataSetCondition.setOrders(orderItemList);
        dataSetCondition.setSuperQueryConditionDto(queryList);
        dataSetCondition.setGroupRule(groupRuleList);
        dataSetCondition.setPagination(false);
        return dataSetCondition;
    }

    /**
     * Chooses how to obtain a condition's value from the condition's type. An unknown type yields
     * null, which drops the condition unless its symbol is a null-check.
     */
    private Object getQueryParamsValue(JSONArray documentParam, Map<String, Object> inputValue, QueryConditionsDetail conditionsDetail, String dataSourceName) {
        Object obj = null;
        switch (conditionsDetail.getType()) {
            //1、文档自身变量：查询条件的 configData 存放参数ID：modelParamId
            case "modelParam":
                obj = getModelParamValue(conditionsDetail.getConfigData(), documentParam, inputValue, conditionsDetail.getSymbol(), dataSourceName);
                break;
            //2、固定值：查询条件的 configData 存放固定值
            case "input":
                // 参数为逗号拼接的值时按条件符号拆分为数组或取第一个元素; API 数据源不拆分
                String configData = conditionsDetail.getConfigData();
                // Splitting happens only for non-API data sources and only on text containing an
                // ASCII or full-width comma. Example: "a,b,c" becomes the array ["a","b","c"] for
                // IN or NOT_IN and "a" for any other symbol; text with no comma is passed through
                // unchanged.
                if (HussarUtils.isNotEmpty(configData) &&
                        (configData.contains(",") || configData.contains("，")) &&
                        !"API".equals(dataSourceName)) {
                    if (isSymbolList(conditionsDetail.getSymbol())) {
                        // An ASCII comma takes priority, so "x，y,z" splits on "," only and gives
                        // ["x，y","z"].
                        if (configData.contains(",")) {
                            obj = configData.split(",");
                        } else if (configData.contains("，")) {
                            obj = configData.split("，");
                        }
                    } else {
                        if (configData.contains(",")) {
                            obj = configData.split(",")[0];
                        } else if (configData.contains("，")) {
                            obj = configData.split("，")[0];
                        }
                    }
                } else {
                    obj = configData;
                }
                break;
            //3、会话变量：查询条件的 configData 存放会话变量固定值
            case "session":
                // Reads the field of the logged-in user that configData names.
                obj = getSessionValue(conditionsDetail);
                break;
            //4、来源数据集：取已执行的来源数据集中对应字段的值
            case "sourceDataSet":
                // Reads the source dataset's cached result along the field path.
                Object value = getDatasetValue(conditionsDetail.getSourceWordDataSetId(), conditionsDetail.getSourceWordDataSetFieldId());
                // extractValue returns an ArrayList when it walks through a JSON array. A
                // single-value symbol then gets the first element, or null for an empty list,
                // while IN and NOT_IN get the whole list.
                if (value instanceof ArrayList && !isSymbolList(conditionsDetail.getSymbol())) {
                    ArrayList list = (ArrayList) value;
                    if (HussarUtils.isNotEmpty(list)) {
                        obj = list.get(0);
                    }
                } else {
                    obj = value;
                }
                break;
            default:
        }
        return obj;
    }

    /**
     * True only for IN and NOT_IN, the symbols whose value is a collection.
     */
    private boolean isSymbolList(String symbol) {
        if (SymbolEnum.IN.getValue().equals(symbol)
                || SymbolEnum.NOT_IN.getValue().equals(symbol)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取数据集
     *
     * @param dataSetId
     * @param fromFields
     * @return
     */
    private Object getDatasetValue(String dataSetId, List<String> fromFields) {
        // Only results cached by earlier levels are visible; a source that has not run, that
        // failed, or that returned null or "" gives null.
        Object result = resultCache.get(dataSetId);
        int index = 0;
        if (HussarUtils.isNotEmpty(result)) {
            return extractValue(result, index, fromFields);
        }
        return null;
    }

    /**
     * 根据字段获取对应的值
     *
     * @param object
     * @param currentIndex
     * @param fromFields
     * @return
     */
    private Object extractValue(Object object, int currentIndex, List<String> fromFields) {
        // Walks the field path one step per call and re-parses the value's text as JSON each time.
        // On an object it takes the named child and recurses until the last field; on an array it
        // collects the field from every element into one flat list.
        if (HussarUtils.isEmpty(object) || HussarUtils.isEmpty(fromFields)) return null;
        // An index past the end of the path returns null.
        if (currentIndex >= fromFields.size()) return null;
        String fieldName = fromFields.get(currentIndex);
        // Any parse result that is not a JSONObject is handled as a JSON array.
        Object parseObj = JSON.parse(object.toString());
        if (parseObj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) parseObj;
            Object childObj = jsonObject.get(fieldName);
            if (currentIndex == fromFields.size() - 1) {
                return childObj;
            } else {
                currentIndex++;
                return extractValue(childObj,  currentIndex, fromFields);
            }
        } else {
            // Example: the result [{"a":{"b":1}},{"a":{"b":2}}] with path ["a","b"] reads each
            // row's "a" and passes it to extractValueFromArray, which adds 1 and 2, giving [1,2].
            // The same path on {"a":{"b":1}} stays in the object branch and returns 1.
            List<Object> list = new ArrayList<>();
            JSONArray jsonArray = (JSONArray) parseObj;
            if (currentIndex == fromFields.size() - 1) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Object childObj = jsonObject.get(fieldName);
                    list.add(childObj);
                }
            } else {
                currentIndex++;
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Object childObj = jsonObject.get(fieldName);
                    extractValueFromArray(childObj, currentIndex, fromFields, list);
                }
            }
            return list;
        }
    }

    /**
     * 通过JSONArray 获取值
     *
     * @param object
     * @param currentIndex
     * @param fromFields
     * @param list
     */
    private void extractValueFromArray(Object object, int currentIndex, List<String> fromFields, List<Object> list) {
        // Array-walk helper for extractValue that appends values to the shared list instead of
        // returning them, so nested arrays at any depth flatten into one list. An empty child at
        // an intermediate step adds nothing, while a missing field at the last step adds null.
        if (HussarUtils.isEmpty(object) || HussarUtils.isEmpty(fromFields)) return;
        String fieldName = fromFields.get(currentIndex);
        // Anything that is not a JSONObject is re-parsed as an array.
        if (object instanceof JSONObject) {
            JSONObject jsonObject = JSON.parseObject(object.toString());
            Object childObj = jsonObject.get(fieldName);
            if (currentIndex == fromFields.size() - 1) {
                list.add(childObj);
            } else {
                currentIndex++;
                extractValueFromArray(childObj, currentIndex, fromFields, list);
            }
        } else {
            JSONArray jsonArray = JSON.parseArray(object.toString());
            if (currentIndex == fromFields.size() - 1) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Object childObj = jsonObject.get(fieldName);
                    list.add(childObj);
                }
            } else {
                // 如果当前层级不是最后一层，则继续递归处理
                currentIndex++;
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Object childObj = jsonObject.get(fieldName);
                    extractValueFromArray(childObj, currentIndex, fromFields, list);
                }
            }
        }
    }


    /**
     * 获取数据集
     *
     * @param datasetId
     * @return
     */
    private DatasetUsageDetails getDataset(String datasetId) {
        // Every id here comes from datasetMap's own keys by way of the levels, so the exception
        // marks an id with no binding.
        DatasetUsageDetails datasetUsageDetails = datasetMap.get(datasetId);
        if (HussarUtils.isEmpty(datasetUsageDetails)) {
            throw new HussarException("未查询到id为" + datasetId + "的数据集");
        }
        return datasetUsageDetails;
    }

    /**
     * 获取数据集的执行顺序
     *
     * @param datasets
     * @return Map<Integer, List<String>> 数据集执行顺序
     */
    private Map<Integer, List<String>> getExecutionLevels(Map<String, DatasetUsageDetails> datasets) {
        // 1. 构建依赖图：首先对数据集排序
        List<String> sortedIds = sortDatasets(datasets);
        // A dataset's level is one more than the deepest of its sources, or 0 when it has no
        // sources. Example: A has no sources, B reads A, and C reads A and B, so A is 0, B is 1,
        // and C is max(0+1, 1+1) = 2, giving {0:[A],1:[B],2:[C]}. Walking sortedIds in topological
        // order sets every source's depth before a dependent reads it.
        Map<Integer, List<String>> levels = new TreeMap<>();
        // 创建逆邻接表
        Map<String, Set<String>> reverseGraph = new HashMap<>();
        // reverseGraph maps each dataset to the sources it reads from, the reverse direction of
        // the graph in sortDatasets.
        for (String id : datasets.keySet()) {
            reverseGraph.put(id, new HashSet<>());
        }

        // 填充逆邻接表
        for (Map.Entry<String, DatasetUsageDetails> entry : datasets.entrySet()) {
            DatasetUsageDetails currentDataset = entry.getValue();
            String currentDatasetId = entry.getKey();
            DataSetConfig dataSetConfigs = currentDataset.getDataSetConfigs();
            if (HussarUtils.isNotEmpty(dataSetConfigs)) {
                List<QueryConditionsDetail> queryConditionsDetailList = dataSetConfigs.getQueryConditionsDetail();

                for (QueryConditionsDetail queryConditionsDetail : queryConditionsDetailList) {
                    if ("sourceDataSet".equals(queryConditionsDetail.getType())) {
                        // Repeated references to one source collapse into a single set entry.
                        reverseGraph.get(entry.getKey()).add(queryConditionsDetail.getSourceWordDataSetId());
                    }
                }
            }
        }

        // 计算每个数据集的深度（执行层级）
        Map<String, Integer> depthMap = new HashMap<>();
        for (String id : sortedIds) {
            int maxDepth = 0;
            for (String depId : reverseGraph.get(id)) {
                maxDepth = Math.max(maxDepth, depthMap.getOrDefault(depId, 0) + 1);
            }
            depthMap.put(id, maxDepth);

            // 将数据集ID添加到对应层级
            levels.computeIfAbsent(maxDepth, k -> new ArrayList<>()).add(id);
        }

        return levels;
    }

    /**
     * 排序数据集
     *
     * @param datasets
     * @return
     */
    private List<String> sortDatasets(Map<String, DatasetUsageDetails> datasets) {
        // 1. 构建依赖图
        Map<String, Set<String>> dependencyGraph = new HashMap<>();
        // Graph edges run from a source to the datasets that read it; in-degree counts the
        // distinct sources of each dataset and starts at 0 for all of them.
        Map<String, Integer> inDegreeMap = new HashMap<>();
        for (String datasetId : datasets.keySet()) {
            dependencyGraph.put(datasetId, new HashSet<>());
            inDegreeMap.put(datasetId, 0);
        }
        // 遍历所有数据集,统计每个数据集的入度数量
        for (Map.Entry<String, DatasetUsageDetails> entry : datasets.entrySet()) {
            String currentId = entry.getKey();
            DatasetUsageDetails currentDataset = entry.getValue();
            statisticsDegreeCount(datasets, currentDataset, dependencyGraph, currentId, inDegreeMap);
        }

        // 2. 拓扑排序
        return topologicalSort(dependencyGraph, inDegreeMap);
    }

    /**
     * 统计入度数量
     *
     * @param datasets
     * @param currentDataset
     * @param dependencyGraph
     * @param currentId
     * @param inDegreeMap
     */
    private void statisticsDegreeCount(Map<String, DatasetUsageDetails> datasets,
                                       DatasetUsageDetails currentDataset,
                                       Map<String, Set<String>> dependencyGraph,
                                       String currentId,
                                       Map<String, Integer> inDegreeMap) {
        // Adds one edge for each distinct source that this dataset's sourceDataSet conditions
        // reference. A reference to an id not in the map throws before any level runs.
        DataSetConfig dataSetConfig = currentDataset.getDataSetConfigs();
        if (HussarUtils.isNotEmpty(dataSetConfig)) {
            List<QueryConditionsDetail> queryConditionsDetailList = dataSetConfig.getQueryConditionsDetail();

            for (QueryConditionsDetail queryConditionsDetail : queryConditionsDetailList) {
                if ("sourceDataSet".equals(queryConditionsDetail.getType())) {
                    String refDatasetId = queryConditionsDetail.getSourceWordDataSetId();

                    if (!datasets.containsKey(refDatasetId)) {
                        throw new HussarException("应用的数据集不存在:" + refDatasetId);
                    }

                    // 添加边并更新入度（确保不重复）
                    Set<String> dependents = dependencyGraph.computeIfAbsent(refDatasetId, k -> new HashSet<>());
                    // add returns false for a repeated reference to the same source, so the
                    // in-degree rises once per source no matter how many conditions use it.
                    boolean isNewDependency = dependents.add(currentId);

                    if (isNewDependency) {
                        inDegreeMap.put(currentId, inDegreeMap.getOrDefault(currentId, 0) + 1);

                    }
                }
            }
        }
    }

    /**
     * 拓扑排序实现
     *
     * @param graph
     * @param inDegree
     * @return
     */
    private List<String> topologicalSort(Map<String, Set<String>> graph, Map<String, Integer> inDegree) {
        // Kahn's algorithm: start from the datasets with no sources, emit each one, and lower the
        // in-degree of its dependents, queueing those that reach 0. The order among datasets that
        // start together follows HashMap iteration.
        List<String> sortedList = new ArrayList<>();
        Queue<String> queue = new LinkedList<>();

        // 将入度为0的节点加入队列
        for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
            if (entry.getValue() == 0) {
                queue.offer(entry.getKey());
            }
        }

        while (!queue.isEmpty()) {
            String current = queue.poll();
            sortedList.add(current);
            // 处理当前节点的所有依赖项
            if (graph.containsKey(current)) {
                for (String dependent : graph.get(current)) {
                    int newDegree = inDegree.get(dependent) - 1;
                    inDegree.put(dependent, newDegree);
                    if (newDegree == 0) {
                        queue.offer(dependent);
                    }
                }
            }
        }

        // 检查是否有循环依赖
        if (sortedList.size() != graph.size()) {
            // Nodes in a cycle never reach in-degree 0, so fewer ids are emitted than the graph
            // holds. Every id not emitted, including ids that are only downstream of a cycle, is
            // listed in the error. Example: if A reads B and B reads A, both start at 1, the queue
            // stays empty, and the error lists both.
            List<String> cycleNodes = new ArrayList<>();
            for (String node : graph.keySet()) {
                if (!sortedList.contains(node)) {
                    cycleNodes.add(node);
                }
            }
            throw new HussarException("检测到循环依赖: " + cycleNodes);
        }

        return sortedList;
    }


    @NotNull
    private List<InputParamModel> getInputParamModelList(JSONArray documentParam, Map<String, Object> inputValue) {
        // Creates one InputParamModel per declared document parameter, looks up its value in
        // inputValue by parameter name and stores it as text; an empty parameter array gives an
        // empty list.
        List<InputParamModel> inputParamModelList = new ArrayList<>();
        if (HussarUtils.isNotEmpty(documentParam)) {
            List<DocumentParamModel> documentParamModels = JSON.parseArray(documentParam.toJSONString(), DocumentParamModel.class);
            if (HussarUtils.isNotEmpty(documentParamModels)) {
                for (DocumentParamModel documentParamModel : documentParamModels) {
                    Object value = inputValue.get(documentParamModel.getParamName());
                    InputParamModel model = new InputParamModel();
                    model.setParamId(documentParamModel.getParamId());
                    model.setParamDataType(documentParamModel.getParamDataType());
                    model.setParamName(documentParamModel.getParamName());
                    // A missing input becomes an empty string, so the condition is dropped
                    // unless its symbol is IS_NULL or IS_NOT_NULL.
                    model.setParamValue(value == null ? "" : String.valueOf(value));
                    inputParamModelList.add(model);
                }
            }
        }
        return inputParamModelList;
    }

    private Object getSessionValue(QueryConditionsDetail queryConditionsDetail) {
        Object paramValue = null;
        // Reads the current login from the security context; the organ name and code come from the
        // user's extended map under deptName and deptCode.
        UserDetails userDetails = HussarSecurityUtils.getLoginUserDetails();
        Map<String, Object> extendUserMap = userDetails.getExtendUserMap();
        switch (queryConditionsDetail.getConfigData()) {
            case "default_user_id":
                paramValue = userDetails.getUserId();
                break;
            case "default_user_name":
                paramValue = userDetails.getUserName();
                break;
            case "default_organ_id":
                paramValue = userDetails.getDeptId();
                break;
            case "default_organ_name":
                paramValue = extendUserMap.get("deptName");
                break;
            case "default_organ_code":
                paramValue = extendUserMap.get("deptCode");
                break;
            case "default_user_role":
                // 如果角色为多选，将角色信息变为List装载
                List<Long> rolesList = this.toLongList(extendUserMap.get("rolesList"));
                if (!isSymbolList(queryConditionsDetail.getSymbol())) {
                    paramValue = HussarUtils.isNotEmpty(rolesList) ? rolesList.get(0) : null;
                } else {
                    paramValue = rolesList;
                }
                break;
            // default_permissions and unknown keys give null, so the condition is dropped unless
            // its symbol is a null-check.
            case "default_permissions":
                break;
            default:
        }
        return paramValue;
    }

    /**
     * Finds the document parameter whose id equals configData and applies the same comma rules as
     * the input type; an id with no match, or a missing input value, gives "".
     */
    private Object getModelParamValue(String paramId, JSONArray documentParam, Map<String, Object> inputValue, String symbol, String dataSourceName) {
        Object obj = null;
        String paramValue = "";
        // The parameter list is rebuilt from documentParam on every call, once for each modelParam
        // condition.
        List<InputParamModel> inputParamModelList = getInputParamModelList(documentParam, inputValue);
        for (InputParamModel inputParamModel : inputParamModelList) {
            if (paramId.equals(inputParamModel.getParamId())) {
                paramValue = inputParamModel.getParamValue();
                break;
            }
        }
        // 参数为逗号拼接的字符串时按条件符号拆分为数组或取第一个元素; API 数据源不拆分
        if (HussarUtils.isNotEmpty(paramValue) &&
                (paramValue.contains(",") || paramValue.contains("，")) &&
                !"API".equals(dataSourceName)) {
            if (isSymbolList(symbol)) {
                if (paramValue.contains(",")) {
                    obj = paramValue.split(",");
                } else if (paramValue.contains("，")) {
                    obj = paramValue.split("，");
                }
            } else {
                if (paramValue.contains(",")) {
                    obj = paramValue.split(",")[0];
                } else if (paramValue.contains("，")) {
                    obj = paramValue.split("，")[0];
                }
            }
        } else {
            obj = paramValue;
        }
        return obj;
    }

    /**
     * Produces one rule string per group-by condition, in the configured order; null or empty
     * input gives an empty list.
     */
    private List<String> buildGroupRule(List<GroupByCondition> groupByCondition) {
        List<String> groupRuleList = new ArrayList<>();
        if (HussarUtils.isNotEmpty(groupByCondition)) {
            for (GroupByCondition group : groupByCondition) {
                groupRuleList.add(group.getGroupByData());
            }
        }
        return groupRuleList;
    }

    /**
     * 组装排序条件
     *
     * @param itemList
     * @param sortConditions
     */
    private void buildOrder(List<OrderItem> itemList, List<SortConditionModel> sortConditions) {

        if (HussarUtils.isEmpty(sortConditions)) {
            return;
        }

        for (SortConditionModel sortCondition : sortConditions) {
            OrderItem orderItem = new OrderItem();
            // Only "asc", in any letter case, sorts ascending; any other value, including null,
            // sorts descending.
            orderItem.setAsc("asc".equalsIgnoreCase(sortCondition.getSortWay()));
            orderItem.setColumn(sortCondition.getField());
            itemList.add(orderItem);
        }
    }

    /**
     * Returns the engine's raw JSON text unchanged unless the binding is a data-stream dataset
     * with field aliases. In that case each row gets id-keyed copies of its named fields and the
     * data is serialised again. Any parse or mapping failure is logged and the raw text is
     * returned.
     */
    private Object buildReturnValue(DataSetExecuteVO dataSetExecuteVO, DatasetUsageDetails datasetUsageDetails) {
        String returnValue = dataSetExecuteVO.getReturnValue();
        if (returnValue == null || datasetUsageDetails == null || StringUtils.isBlank(datasetUsageDetails.getDataSetDetails())) {
            return returnValue;
        }

        String dataSetDetailsJson = datasetUsageDetails.getDataSetDetails();
        if (!DATA_STREAM_DATA_SET_TYPE_PATTERN.matcher(dataSetDetailsJson).find()) {
            return returnValue;
        }

        try {
            JSONObject dataSetDetails = JSON.parseObject(dataSetDetailsJson);
            if (!DATA_STREAM_DATA_SET_TYPE.equals(dataSetDetails.getString("dataSetType"))) {
                return returnValue;
            }

            // With no aliases no row would change, so the original text is kept without
            // serialising it again.
            Map<String, String> fieldAliasMap = buildDataStreamFieldAliasMap(dataSetDetails);
            if (fieldAliasMap.isEmpty()) {
                return returnValue;
            }

            Object data = JSON.parse(returnValue);
            if (data instanceof JSONArray) {
                JSONArray dataArray = (JSONArray) data;
                for (Object row : dataArray) {
                    if (row instanceof JSONObject) {
                        addFieldIdAliases((JSONObject) row, fieldAliasMap);
                    }
                }
            } else if (data instanceof JSONObject) {
                addFieldIdAliases((JSONObject) data, fieldAliasMap);
            } else {
                // Scalar results have no fields to alias.
                return returnValue;
            }

            return JSON.toJSONString(data);
        } catch (Exception e) {
            logger.warn("Data stream field mapping failed; using the original result. datasetId={}",
                    dataSetExecuteVO.getDataSetId(), e);
            return returnValue;
        }
    }

    /**
     * Collects name-to-id pairs from the properties of every operation's returnValue. Pairs with a
     * blank side, or with the same id and name, are skipped, and a later operation's pair
     * overwrites an earlier one with the same name.
     */
    private Map<String, String> buildDataStreamFieldAliasMap(JSONObject dataSetDetails) {
        Map<String, String> fieldAliasMap = new HashMap<>();
        JSONArray operations = dataSetDetails.getJSONArray("operations");
        if (operations == null) {
            return fieldAliasMap;
        }

        for (int i = 0; i < operations.size(); i++) {
            JSONObject operation = operations.getJSONObject(i);
            if (operation == null) {
                continue;
            }
            JSONObject operationReturnValue = operation.getJSONObject("returnValue");
            JSONArray properties = operationReturnValue == null ? null : operationReturnValue.getJSONArray("properties");
            if (properties == null) {
                continue;
            }
            for (int j = 0; j < properties.size(); j++) {
                JSONObject property = properties.getJSONObject(j);
                if (property == null) {
                    continue;
                }
                String fieldId = property.getString("id");
                String fieldName = property.getString("name");
                if (StringUtils.isNotBlank(fieldId) && StringUtils.isNotBlank(fieldName) && !fieldId.equals(fieldName)) {
                    fieldAliasMap.put(fieldName, fieldId);
                }
            }
        }
        return fieldAliasMap;
    }

    /**
     * Adds an id key beside the name key and leaves existing keys alone. Example: the alias amount
     * to f1 turns {"amount":10} into {"amount":10,"f1":10}, while a row that already has "f1" is
     * left as it is.
     */
    private void addFieldIdAliases(JSONObject row, Map<String, String> fieldAliasMap) {
        for (Map.Entry<String, String> fieldAlias : fieldAliasMap.entrySet()) {
            String fieldName = fieldAlias.getKey();
            String fieldId = fieldAlias.getValue();
            if (!row.containsKey(fieldId) && row.containsKey(fieldName)) {
                row.put(fieldId, row.get(fieldName));
            }
        }
    }

    /**
     * An empty or null input gives null and a value that is not a list gives an empty list. List
     * elements that are not Long are parsed from their text, so a non-numeric role throws
     * NumberFormatException.
     */
    private List<Long> toLongList(Object obj) {
        List<Long> list = new ArrayList<>();
        if (!HussarUtils.isNotEmpty(obj)) {
            return null;
        }

        if (obj instanceof List) {
            for (Object object : (List<?>) obj) {
                if (object instanceof Long) {
                    list.add((Long) object);
                } else {
                    list.add(Long.valueOf(object.toString()));
                }
            }
        }

        return list;
    }
}
