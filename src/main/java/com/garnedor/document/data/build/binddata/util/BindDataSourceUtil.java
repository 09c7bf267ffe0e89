/*
 * Resolves the value a bound data source points at within dataset data held by a BindDataCtx.
 * analysisBindDataSourceConfig is the entry point: for the "DataSet" type it defers to
 * getDataByPathOfBasic when the context holds repeat-area data of the same dataset ID, and
 * otherwise walks the bound path, from its third segment, through the whole dataset via
 * extractValue. getDataByPathOfBasic walks only the rest of the path over the current repeat datum
 * when the repeat path is a prefix of the bound path. Otherwise it tries the sibling row at the
 * current repeat index, then a full-path lookup. Misses mostly yield an empty string, while the
 * extract methods yield null.
 */
package com.garnedor.document.data.build.binddata.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.empty.BindDataSource;
import com.garnedor.document.data.build.binddata.empty.DataSourceDetail;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class BindDataSourceUtil {
    /**
     * Sentinel returned by getSiblingDataByCurrentDuplicateIndex so that its caller can tell "no
     * sibling row" apart from a real result, which may itself be null or an empty string; it is
     * compared by identity.
     */
    private static final Object NOT_FOUND = new Object();

    private BindDataSourceUtil() {
    }

    /**
     * 从JSON数组字符串中取出每个对象指定字段的非空值
     *
     * @param fieldName 字段名
     * @param data      JSON数组字符串
     * @return 字段值列表
     */
    private static Object getFieldValue(String fieldName, Object data) {
        // The data must be a String. Null elements and elements lacking the field are dropped, and
        // values are read as strings, so field k over [{"k":1},{},{"k":"b"}] gives ["1","b"].
        JSONArray array = JSON.parseArray((String) data);
        return IntStream.range(0, array.size())
                .mapToObj(array::getJSONObject)
                .filter(Objects::nonNull)
                .map(item -> item.getString(fieldName))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 此方法用于分析绑定数据源配置，根据配置类型获取相应数据。
     *
     * @param bindDataSource 绑定数据源对象，包含数据源类型、详情等信息
     * @param bindDataCtx    绑定数据上下文对象，包含数据相关的上下文信息
     * @return 返回绑定数据源的数据，如果未找到则返回空字符串
     */
    public static Object analysisBindDataSourceConfig(BindDataSource bindDataSource, BindDataCtx bindDataCtx) {
        // 检查绑定数据源类型是否为空
        if (HussarUtils.isEmpty(bindDataSource.getBindSourceType())) {
            return "";
        }
        // 如果绑定数据源类型为数据集类型
        if ("DataSet".equals(bindDataSource.getBindSourceType())) {
            // Reached only for the exact, case-sensitive type "DataSet"; any other type falls
            // through to the empty string at the end. Both the dataset ID and the bound path must
            // be present.
            DataSourceDetail detail = bindDataSource.getDataSourceDetail();
            if (HussarUtils.isEmpty(detail.getBindWordDataSetId()) || HussarUtils.isEmpty(detail.getBindDataPath())) {
                return "";
            }
            // 获取当前绑定的ID、数据路径、当前重复区域数据、重复绑定的数据集ID以及重复路径数据
            String bindWordDataSetId = detail.getBindWordDataSetId();
            List<String> bindDataPath = detail.getBindDataPath();
            Object duplicateAreaDataObj = bindDataCtx.getCurrentDuplicateAreaData();
            String dupBindWordDataSetId = bindDataCtx.getCurrentDupBindWordDataSetId();
            List<String> dupPathData = bindDataCtx.getCurrentDupPath();
            // 如果重复区域数据存在，且重复绑定的数据集ID存在，且与当前绑定的ID相同
            if (HussarUtils.isNotEmpty(duplicateAreaDataObj) && HussarUtils.isNotEmpty(dupBindWordDataSetId) && bindWordDataSetId.equals(dupBindWordDataSetId)) {
                // A repeat area bound to the same dataset is being filled, so the value is
                // resolved relative to that area's current datum instead of the whole dataset.
                return getDataByPathOfBasic(bindDataSource, bindDataCtx, duplicateAreaDataObj, dupBindWordDataSetId, dupPathData);
            }
            // 获取数据集数据
            Map<String, Object> allDataMap = bindDataCtx.getDatasetData();
            if (HussarUtils.isNotEmpty(allDataMap) && HussarUtils.isNotEmpty(allDataMap.get(bindWordDataSetId))) {
                return getPathDataOfDataType(bindDataPath, allDataMap.get(bindWordDataSetId));
            }
        }
        return "";
    }

    /**
     * 导出需求 根据路径在所有数据中查找该数据
     *
     * @param noPath   路径
     * @param duplicateAreaDataObj 数据
     * @return java.lang.Object
     */
    public static Object getDataByNoPathInAllData(List<String> noPath,
                                                  Object duplicateAreaDataObj) {
        // 如果数据集数据不为空
        if (HussarUtils.isNotEmpty(duplicateAreaDataObj)) {
            // 如果路径列表不为空
            if (HussarUtils.isNotEmpty(noPath)) {
                // 定义当前节点对象
                Object currentNode = duplicateAreaDataObj;
                // 遍历路径列表
                for (String key : noPath) {
                    // A key missing from a Map leaves null here, and the next key turns that into
                    // an empty string; a missing final key leaves null as the result instead.
                    if (currentNode == null) {
                        return "";
                    }

                    if (currentNode instanceof Map) {
                        // 如果当前节点是Map类型，则直接获取对应key的值
                        Map<?, ?> map = (Map<?, ?>) currentNode;
                        currentNode = map.get(key);
                    } else if (currentNode instanceof List) {
                        List<?> list = (List<?>) currentNode;

                        // 尝试将key解析为数字（数组索引）
                        try {
                            // A numeric key indexes into the list, so ["rows","1"] over
                            // {"rows":[a,b]} yields b; an index out of range ends the walk with an
                            // empty string.
                            int index = Integer.parseInt(key);
                            // 索引在范围内则取对应元素
                            if (index >= 0 && index < list.size()) {
                                currentNode = list.get(index);
                            } else {
                                return "";
                            }
                        } catch (NumberFormatException e) {
                            // 如果列表中的元素都是对象，则尝试从每个元素中获取对应key的值
                            if (!list.isEmpty() && list.get(0) instanceof Map) {
                                // A non-numeric key on a list of maps projects the key across the
                                // elements and skips nulls, so ["rows","name"] over
                                // {"rows":[{"name":"x"},{},{"name":"y"}]} yields ["x","y"], and
                                // the walk continues on that list.
                                List<Object> results = new ArrayList<>();
                                for (Object item : list) {
                                    Map<?, ?> itemMap = (Map<?, ?>) item;
                                    Object value = itemMap.get(key);
                                    if (value != null) {
                                        results.add(value);
                                    }
                                }
                                currentNode = results;
                                // 如果列表中的元素都是列表或JSONArray，则尝试从每个元素中获取对应key的值
                            } else if (!list.isEmpty() && (list.get(0) instanceof List || list.get(0) instanceof JSONArray)) {
                                // For a list of lists the key is looked up in each map one level
                                // down, flattening every value found into one list; inner elements
                                // that are not maps are skipped.
                                List<Object> results = new ArrayList<>();
                                for (Object item : list) {
                                    List<?> subList = item instanceof JSONArray ? (JSONArray) item : (List<?>) item;
                                    for (Object subItem : subList) {
                                        if (subItem instanceof Map) {
                                            Map<?, ?> subItemMap = (Map<?, ?>) subItem;
                                            Object value = subItemMap.get(key);
                                            if (value != null) {
                                                results.add(value);
                                            }
                                        }
                                    }
                                }
                                currentNode = results;
                            } else {
                                return "";
                            }
                        }
                    } else {
                        return "";
                    }
                }
                return currentNode;
            } else {
                return duplicateAreaDataObj;
            }
        } else {
            return "";
        }
    }

    /**
     * 根据字段路径列表提取对应数据
     *
     * @param currentNode           当前处理的数据节点，可能是一个JSONObject或JSONArray
     * @param startIndex            当前处理的字段路径在fromFileList中的索引
     * @param fromFileList          字段路径列表，用于指定提取数据的层级路径
     * @return 提取的数据，如果无法提取则返回null
     */
    private static Object extractValue(Object currentNode, int startIndex, List<String> fromFileList) {
        if (HussarUtils.isEmpty(currentNode) || HussarUtils.isEmpty(fromFileList) || startIndex >= fromFileList.size()) {
            return null;
        }
        // 当前层级的字段名
        String textValue = fromFileList.get(startIndex);
        // The node is reparsed from its string form at every level to choose between object and
        // array. An empty node, an exhausted path, or text that parses to neither yields null.
        Object obj = JSON.parse(currentNode.toString());
        if (obj instanceof JSONObject) {
            JSONObject obj1 = JSON.parseObject(currentNode.toString());
            Object result = null;
            result = obj1.get(textValue);
            // Example: path [p0,p1,rows,name] over {"rows":[{"name":"a"},{"name":"b"}]} takes rows
            // at index 2 and recurses; index 3 then meets an array and returns ["a","b"].
            if (startIndex == fromFileList.size() - 1) {
                return result;
            } else {
                return extractValue(result, ++startIndex, fromFileList);
            }
        } else if (obj instanceof JSONArray) {
            // Over an array the key is read from every element. At the last segment the values are
            // collected, nulls included; otherwise each value goes to extractValueFromArray, which
            // appends into this same list, so results from nested arrays come back flattened.
            List<Object> objects = new ArrayList<>();
            JSONArray node = JSON.parseArray(currentNode.toString());

            if (startIndex == fromFileList.size() - 1) {
                for (int i = 0; i < node.size(); i++) {
                    JSONObject jsonObject = node.getJSONObject(i);
                    Object value = jsonObject.get(textValue);
                    objects.add(value);
                }
            } else {
                for (int i = 0; i < node.size(); i++) {
                    JSONObject jsonObject = node.getJSONObject(i);
                    Object value = jsonObject.get(textValue);
                    extractValueFromArray(value, startIndex + 1, fromFileList, objects);
                }
            }
            return objects;
        }


        return null;
    }

    /**
     * 从JSON数组中提取值，并根据给定的字段列表递归地深入到嵌套结构中。
     *
     * @param currentNode 当前节点，可以是JSONObject或JSONArray，用于提取字段值。
     * @param startIndex 当前处理的字段索引，用于定位fromFileList中字段的位置。
     * @param fromFileList 字段列表，定义了要提取值的路径，每个元素对应JSON中的一个键。
     * @param objects 提取到的值的列表，用于存储最终结果。
     */
    private static void extractValueFromArray(Object currentNode,  int startIndex, List<String> fromFileList, List<Object> objects) {
        if (HussarUtils.isEmpty(currentNode) || HussarUtils.isEmpty(fromFileList) || startIndex >= fromFileList.size()) {
            return;
        }
        // 当前层级的字段名
        String textValue = fromFileList.get(startIndex);
        // Unlike extractValue, this tests the runtime type without reparsing, so any node that is
        // not a fastjson JSONObject is parsed as an array.
        if (currentNode instanceof JSONObject) {
            JSONObject obj1 = JSON.parseObject(currentNode.toString());
            Object result = obj1.get(textValue);
            if (startIndex == fromFileList.size() - 1) {
                objects.add(result);
            } else {
                extractValueFromArray(result,  ++startIndex, fromFileList, objects);
            }
        } else {
            JSONArray node = JSON.parseArray(currentNode.toString());
            if (startIndex == fromFileList.size() - 1) {
                for (int i = 0; i < node.size(); i++) {
                    JSONObject jsonObject = node.getJSONObject(i);
                    Object value = jsonObject.get(textValue);
                    objects.add(value);
                }
            }
            // After the last segment has been collected above, this increment pushes startIndex
            // past the path end, so the recursion below returns at once and nothing is added
            // twice.
            startIndex++;
            for (int i = 0; i < node.size(); i++) {
                JSONObject jsonObject = node.getJSONObject(i);
                Object value = jsonObject.get(textValue);
                extractValueFromArray(value,  startIndex, fromFileList, objects);
            }

        }
    }


    /**
     * 获取绑定到的数据源
     *
     * @param bindDataSource         绑定数据源信息
     * @param bindDataCtx            数据绑定的上下文信息
     * @param duplicateAreaDirectDatum  在重复区域内的数据
     * @param dupBindWordDataSetId   在重复区域内的数据集的绑定文字的ID
     * @param dupPath      路径数据列表
     * @return 返回绑定到的数据，如果无法获取则返回空字符串
     */
    public static Object getDataByPathOfBasic(BindDataSource bindDataSource, BindDataCtx bindDataCtx,
                                              Object duplicateAreaDirectDatum, String dupBindWordDataSetId, List<String> dupPath) {
        // 检查绑定数据源类型是否为空
        if (HussarUtils.isEmpty(bindDataSource.getBindSourceType())) {
            return "";
        }
        // 如果绑定数据源类型为数据集类型
        if ("DataSet".equals(bindDataSource.getBindSourceType())) {
            // When the bound path is longer than the repeat path and starts with all of its
            // segments, only the remainder is walked over the repeat datum; bound
            // [p0,p1,rows,name] under repeat [p0,p1,rows] walks [name] over the current row.
            DataSourceDetail detail = bindDataSource.getDataSourceDetail();
            // 检查数据源详情或绑定的文字ID或路径是否为空
            if (HussarUtils.isEmpty(detail.getBindWordDataSetId()) || HussarUtils.isEmpty(detail.getBindDataPath())) {
                return "";
            }
            // 获取绑定的文字数据集ID
            String bindWordDataSetId = detail.getBindWordDataSetId();
            // 检查绑定文字数据集ID是否不为空且与给定的ID相同
            if (HussarUtils.isNotEmpty(bindWordDataSetId) && bindWordDataSetId.equals(dupBindWordDataSetId)) {
                // 获取当前内部数据绑定路径
                List<String> selfBindDataPath = detail.getBindDataPath();
                // 检查当前内部数据绑定路径不为空且当前查看的数据路径长于自身路径
                if (HussarUtils.isNotEmpty(selfBindDataPath) && selfBindDataPath.size() > dupPath.size()) {
                    // 初始化参数isLike为true
                    boolean isLike = true;
                    // 遍历数据路径列表
                    for (int i = 0; i < dupPath.size(); i++) {
                        // 检查当前遍历名相同，不相同则认为不是同一个分支的数据
                        if (!dupPath.get(i).equals(selfBindDataPath.get(i))) {
                            // One differing segment means the bound path leaves the repeat branch,
                            // so the sibling or full-data lookup is used instead.
                            isLike = false;
                            break;
                        }
                    }
                    // 如果是同一个分支的数据
                    if (isLike) {
                        // 遍历自身路径来源
                        return getDataByNoPathInAllData(selfBindDataPath.subList(dupPath.size(), selfBindDataPath.size()),
                                duplicateAreaDirectDatum);
                    } else {
                        // 否则获取全数据
                        Map<String, Object> allDataMap = bindDataCtx.getDatasetData();
                        if (HussarUtils.isNotEmpty(allDataMap) && HussarUtils.isNotEmpty(allDataMap.get(bindWordDataSetId))) {
                            Object allDataObj = allDataMap.get(bindWordDataSetId);
                            Object siblingData = getSiblingDataByCurrentDuplicateIndex(
                                    selfBindDataPath,
                                    dupPath,
                                    allDataObj,
                                    bindDataCtx.getCurrentDuplicateAreaIndex()
                            );
                            // Only the NOT_FOUND sentinel marks a failed sibling lookup, so a
                            // sibling value that is itself null or empty is still returned.
                            if (siblingData != NOT_FOUND) {
                                return siblingData;
                            }
                            // 如果不是同一个分支，按真实path取值
                            return getPathDataOfDataType(selfBindDataPath, allDataObj);
                        } else {
                            return "";
                        }
                    }
                } else {
                    // 获取自绑定路径,取全数据去根据取值
                    Map<String, Object> allDataMap = bindDataCtx.getDatasetData();
                    if (HussarUtils.isNotEmpty(allDataMap) && HussarUtils.isNotEmpty(allDataMap.get(bindWordDataSetId))) {
                        // The bound path is no longer than the repeat path, so it cannot lie
                        // inside the current repeat row and is read from the whole dataset.
                        return getPathDataOfDataType(selfBindDataPath, allDataMap.get(bindWordDataSetId));
                    } else {
                        return "";
                    }
                }
            } else {
                // A different dataset ID means the repeat data does not apply, so the general
                // resolution is used.
                return analysisBindDataSourceConfig(bindDataSource, bindDataCtx);
            }
        }
        return "";
    }

    /**
     * Both paths must share their first two segments and then diverge. The shared segments after
     * the first two are walked in the parsed dataset to reach the parent list, the element at
     * currentDuplicateAreaIndex is taken, and the rest of the bound path is walked inside it.
     * Example: repeat [p0,p1,a,b,rows] and bound [p0,p1,a,b,notes,text] at index 1 give prefix 4,
     * walk [a,b], take element 1, then walk [notes,text].
     */
    private static Object getSiblingDataByCurrentDuplicateIndex(List<String> selfPath, List<String> dupPath,
                                                                Object allData, int currentDuplicateAreaIndex) {
        if (currentDuplicateAreaIndex < 0 || HussarUtils.isEmpty(selfPath)
                || HussarUtils.isEmpty(dupPath) || HussarUtils.isEmpty(allData)) {
            return NOT_FOUND;
        }
        int commonPrefixLength = getCommonPrefixLength(dupPath, selfPath);
        // A prefix shorter than two leaves no parent below the skipped leading segments, and a
        // prefix covering either whole path means the paths never diverge.
        if (commonPrefixLength < 2 || commonPrefixLength >= dupPath.size() || commonPrefixLength >= selfPath.size()) {
            return NOT_FOUND;
        }
        Object parsedAllData;
        try {
            // Reparsing yields fastjson JSONObject and JSONArray, which are a Map and a List and
            // so can be walked by getDataByNoPathInAllData; unparsable data counts as no sibling.
            parsedAllData = JSON.parse(allData.toString());
        } catch (RuntimeException ignored) {
            return NOT_FOUND;
        }
        // #dir.content.sms-0.title 这类绑定是将内层集合展开到最外层兄弟节点，
        // 当前兄弟节点对应的是公共父路径下的动态列表元素，而不是 allData 根下相同索引的顶层元素。
        // 因此这里应优先回到 allData 中定位真正的兄弟行，再按 selfPath 余下部分取值。
        Object siblingObj = getDataByNoPathInAllData(
                dupPath.subList(2, commonPrefixLength),
                parsedAllData
        );
        // Only a list can be indexed by the repeat position; a map, a scalar or the empty-string
        // miss of the walk counts as no sibling.
        if (!(siblingObj instanceof List)) {
            return NOT_FOUND;
        }
        List<Object> siblingList = (List<Object>) siblingObj;
        if (currentDuplicateAreaIndex >= siblingList.size()) {
            return NOT_FOUND;
        }
        Object siblingData = siblingList.get(currentDuplicateAreaIndex);
        return getDataByNoPathInAllData(selfPath.subList(commonPrefixLength, selfPath.size()), siblingData);
    }

    /**
     * Counts equal leading segments up to the shorter length, using Objects.equals so null
     * segments match; [p0,p1,a] against [p0,p1,b,c] gives 2.
     */
    private static int getCommonPrefixLength(List<String> dupPath, List<String> selfPath) {
        int commonPrefixLength = 0;
        int limit = Math.min(dupPath.size(), selfPath.size());
        for (int i = 0; i < limit; i++) {
            if (!Objects.equals(dupPath.get(i), selfPath.get(i))) {
                break;
            }
            commonPrefixLength++;
        }
        return commonPrefixLength;
    }

    /**
     * 根据路径和数据列表获取指定路径下的数据，根据数据的类型返回基本数据类型
     *
     * @param bindDataPath 路径列表
     * @param allData           数据列表
     * @return 返回指定路径下的数据，如果路径列表为空或数据列表为空则返回空字符串
     */
    private static Object getPathDataOfDataType(List<String> bindDataPath, Object allData) {
        // 如果数据列表不为空，并且路径列表也不为空
        if (!HussarUtils.isEmpty(allData) && !HussarUtils.isEmpty(bindDataPath)) {
            // The first two segments are skipped, as in the sibling lookup, so [p0,p1,rows,name]
            // reads rows and then name from the dataset.
            int startIndex = 2;
            return extractValue(allData, startIndex, bindDataPath);
        }
        // 如果数据列表或路径列表为空，则返回空字符串
        return "";
    }
}
