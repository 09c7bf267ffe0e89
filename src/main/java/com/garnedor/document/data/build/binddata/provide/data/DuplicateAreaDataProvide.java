package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.common.util.DocumentToolUtils;
import com.garnedor.document.data.build.binddata.attr.DuplicateAreaBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.empty.BindDataSource;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.DuplicateAreaBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.util.BindDataSourceUtil;
import com.garnedor.document.data.build.binddata.util.DataBindUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 重复区取值
 *
 */
@Lazy(value = false)
@Component(value = DuplicateAreaDataProvide.provideName)
public class DuplicateAreaDataProvide implements BindDataVisitor {

    /**
     * 重复区取值名称
     */
    public static final String provideName = "com.garnedor.data.build.binddata.provide.data.duplicate_area";

    /**
     * Only used to warn about group fields that are absent from some rows during grouping.
     */
    private static final Logger logger = LoggerFactory.getLogger(DuplicateAreaDataProvide.class);
/**
 * Key under which a grouped master record holds the original rows of its group;
 * getGroupDataByGrouped reads the rows back from this key for nested tables and areas.
 */
private static final String GROUP_DATA_KEY = "_children";

    /**
     * Runs once the bean is built; because the class is not lazy, the registration happens at
     * startup, so lookups of provideName through the factory can find this instance.
     */
    @PostConstruct
    public void register(){
        BindNodeProvideFactory.register(provideName,this);
    }

    /**
     * Returns an empty object when the node has no bindKey, no bind attributes or no source
     * dataset id. Otherwise it returns {bindKey: array}, except that in increment mode an empty
     * array is dropped and an empty object is returned instead.
     */
    @Override
    public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
        // Node JSON is mapped onto the typed node only to read bindKey and the bind attributes;
        // the raw nodeJsonObj is still used for bindContent.
        DuplicateAreaBindNode duplicateAreaBindNode = JsonUtil.convertValue(nodeJsonObj, DuplicateAreaBindNode.class);
        String bindKey = duplicateAreaBindNode.getBindKey();
        if (HussarUtils.isEmpty(bindKey)){
            return new JSONObject();
        }

        DuplicateAreaBindAttrs attrs = duplicateAreaBindNode.getBindAttrs();

        //判断绑定属性源字数据集Id,没有则返回空
        if (HussarUtils.isEmpty(attrs) || HussarUtils.isEmpty(attrs.getSourceWordDataSetId())){
            return new JSONObject();
        }
        JSONObject resultData = new JSONObject();

        if(HussarUtils.isNotEmpty(nodeJsonObj.getJSONArray("bindContent"))) {
            JSONArray childContent = nodeJsonObj.getJSONArray("bindContent");
            JSONArray datas;
            // Configured group fields or any child that is not text or image force the
            // dataset-walking path; only a pure text/image area with no grouping goes through the
            // simple provider merge.
            if (hasGroupFields(attrs) || isQuotedChildContent(childContent)){
                 datas  = disposeQuotedChildContext(nodeJsonObj, bindDataCtx);
            } else {
                 datas = disposeTextContent(childContent, bindDataCtx, ctx);
            }
            // In increment mode an empty result omits the key entirely, so the caller sees no
            // entry rather than an empty array.
            if (HussarUtils.isEmpty(datas) && bindDataCtx.isIncrement()) {
                return new JSONObject();
            }
            resultData.put(bindKey, datas);
        }else{
            // With no child content the full-build mode still emits the key with an empty array,
            // while increment mode emits nothing.
            if (bindDataCtx.isIncrement()){
                return new JSONObject();
            }
            resultData.put(bindKey, new JSONArray());
        }
        return resultData;
    }

    /**
     * Returns true as soon as one child has a bindType other than text or image; an empty or null
     * array gives false.
     */
    private static boolean isQuotedChildContent(JSONArray childContent){
        if (HussarUtils.isEmpty(childContent)){
            return false;
        }
        // 无论有几个子节点都逐个判断
        for (Object o : childContent) {
            // Each child is serialized and re-parsed, so it is read as a JSONObject whatever type
            // the array element actually has.
            JSONObject childContentJson = JSON.parseObject(HussarUtils.toJson(o));
            String bindType = childContentJson.get("bindType").toString();
            // 文本和图片走普通的
            if (!"text".equals(bindType) && !"image".equals(bindType)){
                return true;
            }
        }
        return false;
    }

    /**
     * 处理文字重复区内容
     *
     * @param childContent childContent
     * @param bindDataCtx context
     * @return 文字取值器的处理结果
     */
    private static JSONArray disposeTextContent(JSONArray childContent,BindDataCtx bindDataCtx,DocumentProcessContext ctx){
        // The ordered flag keeps the keys in insertion order, so the merged map follows the order
        // of the child nodes.
        JSONObject textDataMap = new JSONObject(true);
        for (Object o : childContent) {
            JSONObject childContentJson = JSON.parseObject(HussarUtils.toJson(o));
            String bindType = childContentJson.get("bindType").toString();
            BindDataVisitor bindDataVisitor = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType);
            if (!"text".equals(bindType) && !"image".equals(bindType)){
                // 只获取文字取值器的内容
                continue;
            }
            JSONObject textMap = bindDataVisitor.getNodeDataSet(childContentJson, bindDataCtx, ctx);
            if (HussarUtils.isNotEmpty(textMap)){
                textDataMap.putAll(textMap);
            }
        }

        return DataBindUtil.convert(textDataMap);
    }
    
   /**
     * 处理重复区内容
     *
     * @param nodeJsonObj   重复区json格式
     * @param bindDataCtx   取值上下文
     * @return 返回重复区取值
     */
    private static JSONArray disposeQuotedChildContext(JSONObject nodeJsonObj, BindDataCtx bindDataCtx){
        DuplicateAreaBindNode duplicateAreaBindNode = JsonUtil.convertValue(nodeJsonObj, DuplicateAreaBindNode.class);
        DuplicateAreaBindAttrs bindAttrs = duplicateAreaBindNode.getBindAttrs();
        String dupBindWordDataSetId = bindAttrs.getSourceWordDataSetId();

        List<String> duplicateDataTier = bindAttrs.getDuplicateDataTier();
        if (HussarUtils.isEmpty(duplicateDataTier)){
            return new JSONArray();
        }
        Map<String, Object> datasetData = bindDataCtx.getDatasetData();
        //获取到重复区字数据集对应的数据,不存在则为空
        Object duplicateAreaDataObj = datasetData.get(dupBindWordDataSetId);
        return recursiveDup(nodeJsonObj, bindDataCtx, duplicateAreaDataObj, null);
    }

    /**
     * 获取分组后的数据实体：若已分组，从分组数据的 _children 中取出该组的数据；
     * 若没有进行分组，返回重复区数据元素，无需处理
     *
     * @param originalData 原始数据
     * @param canGroup 是否已分组
     * @return 返回重复区元素
     */
    private static Object getGroupDataByGrouped(Object originalData, boolean canGroup){
        if (canGroup) {
            JSONObject dataObj = JSON.parseObject(originalData.toString());
            return dataObj.get(GROUP_DATA_KEY);
        } else {
            return originalData;
        }
    }

    /**
     * 递归重复区
     *
     * @param nodeJsonObj  节点
     * @param bindDataCtx  取值上下文
     * @param dupData      重复区对应字数据集数据
     * @param parentDataTier      父重复区对应数据路径
     * @return 返回数组重复区取值的结果
     */
    private static JSONArray recursiveDup(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, Object dupData, List<String> parentDataTier){
        DuplicateAreaBindNode duplicateAreaBindNode = JsonUtil.convertValue(nodeJsonObj, DuplicateAreaBindNode.class);
        DuplicateAreaBindAttrs bindAttrs = duplicateAreaBindNode.getBindAttrs();
        //获取重复区字数据集id
        String dupBindWordDataSetId = bindAttrs.getSourceWordDataSetId();
        //重复区对应数据路径，路径上的结果需要展开（注意：复选框路径不处理）
        List<String> duplicateDataTier = bindAttrs.getDuplicateDataTier();
        // 获取重复区指定数据层级的数组数据
        JSONArray duplicateAreaDirectData = getDuplicateAreaDirectData(duplicateDataTier, dupData, parentDataTier);

        // 判断是否设置了分组字段且所对应的字段没有递归、数组数据；
        // 若是，则对重复区数据分组处理；
        // 若不是，则保留原始数据。
        boolean canGroup = canGroupDuplicateAreaData(bindAttrs, duplicateAreaDirectData);
        JSONArray processedDuplicateAreaDirectData;
        if (canGroup) {
            processedDuplicateAreaDirectData = preprocessDuplicateAreaDataGrouping(duplicateAreaBindNode, duplicateAreaDirectData);
        } else {
            processedDuplicateAreaDirectData = duplicateAreaDirectData;
        }

        // Copy of the parsed group fields kept as a set for the membership test in
        // isCurrentLevelNonGroupField.
        Set<String> groupFieldSet = new LinkedHashSet<>(parseGroupFields(bindAttrs));

        JSONArray childContent = nodeJsonObj.getJSONArray("bindContent");
        JSONArray resultData = new JSONArray();

        // 未分组且外层未设置重复区索引时，子节点可按当前索引取值
        int previousDupIndex = bindDataCtx.getCurrentDuplicateAreaIndex();
        boolean canResolveSiblingByIndex = !canGroup && previousDupIndex < 0;
        for (int dupIdx = 0; dupIdx < processedDuplicateAreaDirectData.size(); dupIdx++) {
            Object duplicateAreaDirectDatum = processedDuplicateAreaDirectData.get(dupIdx);
            // 每次迭代单独设置当前分组索引，避免子节点误用上一轮索引
            bindDataCtx.setCurrentDuplicateAreaIndex(canResolveSiblingByIndex ? dupIdx : -1);
            JSONObject rowData = new JSONObject();
            for (Object o : childContent) {
                JSONObject childContentJson = JSON.parseObject(HussarUtils.toJson(o));
                if (HussarUtils.isNotEmpty(childContentJson.getJSONArray("bindContent"))) {
                    //区域内容
                    String childType = childContentJson.getString("bindType");
                    if ("table_area".equals(childType)) {
                        // Grouped areas hand the group's rows to the nested table; ungrouped areas
                        // pass the item itself.
                        Object duplicateAreaDirectDatumCopy = getGroupDataByGrouped(duplicateAreaDirectDatum, canGroup);
                        // The table is resolved with this area's dataset id and tier, so its
                        // bindings are read relative to the current item.
                        JSONObject jsonObject = buildChildTableNode(childContentJson, bindDataCtx, duplicateAreaDirectDatumCopy, dupBindWordDataSetId, duplicateDataTier);
                        //判断表格节点值解析结果是否为空
                        boolean emptyTable = HussarUtils.isNotEmpty(jsonObject);
                        if (emptyTable && bindDataCtx.isIncrement() && jsonObject.isEmpty()) {
                            emptyTable = false;
                        }
                        if (emptyTable) {
                            rowData.put(childContentJson.getString("bindKey"), jsonObject);
                        }
                    } else if ("duplicate_area".equals(childType)) {
                        Object duplicateAreaDirectDatumCopy = getGroupDataByGrouped(duplicateAreaDirectDatum, canGroup);
                        // This area's tier is passed as the parent tier, so the nested area's own
                        // tier is cut by that length when it reads inside the current item.
                        JSONArray objects = recursiveDup(childContentJson, bindDataCtx, duplicateAreaDirectDatumCopy, duplicateDataTier);
                        boolean emptyDuplicateArea = HussarUtils.isNotEmpty(objects);
                        // Same rule as for tables: the nested array is stored only if the
                        // not-empty check passes, and in increment mode an empty array is never
                        // stored.
                        if (emptyDuplicateArea && bindDataCtx.isIncrement() && objects.isEmpty()) {
                            emptyDuplicateArea = false;
                        }
                        if (emptyDuplicateArea) {
                            rowData.put(childContentJson.getString("bindKey"), objects);
                        }
                    }
                } else {
                    String bindDataSourceString = childContentJson.getString("bindDataSource");
                    // A leaf child carries its data source as a JSON string, which is parsed into
                    // a BindDataSource to tell where the value lives.
                    BindDataSource convert = JsonUtil.parse(bindDataSourceString, BindDataSource.class);

                    // 分组后，当前层级的非分组字段不再输出
                    if (canGroup && isCurrentLevelNonGroupField(convert, dupBindWordDataSetId, duplicateDataTier, groupFieldSet)) {
                        continue;
                    }

                    //基础地址、区域、复选框
                    Object dataByPathOfBasic = BindDataSourceUtil.getDataByPathOfBasic(convert, bindDataCtx, duplicateAreaDirectDatum, dupBindWordDataSetId, duplicateDataTier);
                    // Increment mode skips values that DocumentToolUtils treats as null or empty
                    // strings, so the row only carries values that are present.
                    if (bindDataCtx.isIncrement() && DocumentToolUtils.isNullOrEmptyString(dataByPathOfBasic)) {
                        continue;
                    }
                    rowData.put(childContentJson.getString("bindKey"), dataByPathOfBasic);
                }
            }
            // Full builds keep one row per item even if it has no values, so the row count matches
            // the item count; increment mode drops rows that ended up empty.
            if (!bindDataCtx.isIncrement() || !rowData.isEmpty()) {
                resultData.add(rowData);
            }
        }
        // 恢复当前分组索引，避免影响上一级或后续同级节点
        bindDataCtx.setCurrentDuplicateAreaIndex(previousDupIndex);
        return resultData;
    }


    /**
     * 判断重复区数据是否可以按指定字段分组
     *
     * 只有在以下条件同时满足时才进行分组：
     * 1. 设置了分组字段；
     * 2. 当前重复区数据不为空；
     * 3. 重复区数据每一项都是对象；
     * 4. 分组字段的值不是递归对象或数组。
     *
     * @param bindAttrs 重复区绑定属性
     * @param data      当前层级的重复区原始数据
     * @return 返回是否可以分组
     */
    private static boolean canGroupDuplicateAreaData(DuplicateAreaBindAttrs bindAttrs, JSONArray data) {
        List<String> groupFields = parseGroupFields(bindAttrs);

        // 没有设置分组字段，直接使用原始数据
        if (groupFields.isEmpty()) {
            return false;
        }

        // 当前层级没有重复区数据，不做分组
        if (HussarUtils.isEmpty(data)) {
            return false;
        }

        for (Object obj : data) {
            // 分组依赖对象字段，非对象数据不分组
            if (!(obj instanceof JSONObject)) {
                return false;
            }

            JSONObject dataItem = (JSONObject) obj;
            for (String field : groupFields) {
                Object value = dataItem.get(field);

                // 分组字段只能使用普通值，递归对象或集合不能作为分组依据
                if (value instanceof Map || value instanceof List) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 对重复区原始数据进行分组预处理
     *
     * 分组逻辑：
     * 1. 使用绑定属性中配置的分组字段；
     * 2. 分组字段支持多个，使用逗号分隔；
     * 3. 多个分组字段组合起来一起判断是否相同；
     * 4. 组合字段相同时归为一组，分组主数据只包含分组字段；
     * 5. 该组的全部原始数据放入分组主数据的 _children 字段中；
     * 6. 如果组合字段中有字段不存在，主数据中该字段为空值；
     * 7. 如果组合字段中有字段值为 null，也视为该字段为空值参与分组；
     * 8. 如果完全没有配置分组字段，则直接返回原始数据；
     * 9. 缺失字段与 null 字段的分组 Key 相互区分，字段缺失按字段汇总输出一次日志。
     *
     * @param duplicateAreaBindNode 重复区绑定节点
     * @param originalData 当前层级的重复区原始数据
     * @return 返回分组后的重复区数据
     */
    private static JSONArray preprocessDuplicateAreaDataGrouping(DuplicateAreaBindNode duplicateAreaBindNode, JSONArray originalData) {
        DuplicateAreaBindAttrs bindAttrs = duplicateAreaBindNode.getBindAttrs();

        // 获取分组字段；为空时不做分组，直接返回原始数据
        List<String> groupFields = parseGroupFields(bindAttrs);
        if (groupFields.isEmpty()) {
            return originalData;
        }

        // 分组结果，每个分组一条主数据
        JSONArray result = new JSONArray();

        // groupKey -> 当前分组的主数据
        Map<CompositeGroupKey, JSONObject> rootMap = new LinkedHashMap<>();

        // groupKey -> 当前分组下的所有原始数据
        // 后续会作为 _children 放入主数据中
        Map<CompositeGroupKey, List<Object>> groupedMap = new LinkedHashMap<>();
        // Per group field, the number of rows lacking it, so that each missing field logs one
        // warning instead of one per row.
        Map<String, Integer> missingFieldCounts = new LinkedHashMap<>();

        // 遍历当前层级原始重复区数据，完成分组
        for (int i = 0; i < originalData.size(); i++) {
            Object dataItem = originalData.get(i);

            JSONObject dataItemJson;
            if (dataItem instanceof JSONObject) {
                dataItemJson = (JSONObject) dataItem;
            } else {
                // 兼容非 JSONObject 数据，通常会在上层判断中被排除
                dataItemJson = JSON.parseObject(HussarUtils.toJson(dataItem));
            }
// 使用组合结构作为分组 Key
            List<GroupKeyPart> keyParts = new ArrayList<>(groupFields.size());
            // The ordered master candidate holds only the group fields, in configured order.
            JSONObject newObject = new JSONObject(true);
            // 构造分组 Key；缺失字段与 null 字段都按“空字段”参与分组，并区分缺失状态
            for (String field : groupFields) {
                // An absent field and a field holding null get different key parts, so {type:null}
                // and {} fall into separate groups, although both masters show type as null.
                if (!dataItemJson.containsKey(field)) {
                    keyParts.add(GroupKeyPart.missing());
                    missingFieldCounts.merge(field, 1, Integer::sum);
                    newObject.put(field, null);
                    continue;
                }
                Object fieldValue = dataItemJson.get(field);
                // Plain values are compared with Objects.equals, so the string "1" and the number
                // 1 form separate groups.
                keyParts.add(fieldValue == null ? GroupKeyPart.nullValue() : GroupKeyPart.value(fieldValue));
                newObject.put(field, fieldValue);
            }
            CompositeGroupKey groupKey = new CompositeGroupKey(keyParts);
            // 当前分组第一次出现时，记录分组主数据
            rootMap.computeIfAbsent(groupKey, k -> newObject);

            List<Object> groupData = groupedMap.computeIfAbsent(groupKey, k -> new ArrayList<>());
            // Rows are appended in their original order, so each _children list keeps the source
            // order within the group.
            groupData.add(dataItemJson);
        }

        // One warning per missing field, giving the area, dataset, tier, the count of rows lacking
        // the field and the total number of rows.
        for (Map.Entry<String, Integer> entry : missingFieldCounts.entrySet()) {
            logger.warn("重复区分组字段缺失，相关数据已归入字段缺失组。bindKey={}, datasetId={}, dataTier={}, groupField={}, missingRows={}, totalRows={}",
                    duplicateAreaBindNode.getBindKey(),
                    bindAttrs.getSourceWordDataSetId(),
                    bindAttrs.getDuplicateDataTier(),
                    entry.getKey(),
                    entry.getValue(),
                    originalData.size());
        }

        // 将分组下的全部数据放入主数据的 _children 字段，最后返回分组结果
        for (Map.Entry<CompositeGroupKey, JSONObject> entry : rootMap.entrySet()) {
            CompositeGroupKey key = entry.getKey();
            JSONObject masterData = entry.getValue();
            // 将分组下的全部数据放入_children字段
            List<Object> jsonArray = groupedMap.get(key);
            // The group's row list is attached under _children; getGroupDataByGrouped later reads
            // it back by parsing the master's JSON text.
            masterData.put(GROUP_DATA_KEY, jsonArray);
            // 分组主数据作为最终展示结果
            result.add(masterData);
        }

        return result;
    }

    /**
     * 判断重复区绑定属性中是否配置了有效的分组字段
     *
     * @param bindAttrs 重复区绑定属性
     * @return true-已配置有效分组字段，false-未配置有效分组字段
     */
    private static boolean hasGroupFields(DuplicateAreaBindAttrs bindAttrs) {
        // Treats a null attribute object the same as one with no usable group fields.
        return bindAttrs != null && !parseGroupFields(bindAttrs).isEmpty();
    }



    /**
     * 解析重复区绑定属性中的分组字段配置
     *
     * 分组字段只能以逗号分隔的规范格式配置，例如：
     * time,type,isgxt
     *
     * 解析规则：
     * 1. 去除每个字段名两端空格；
     * 2. 去除空字段；
     * 3. 保留逗号分隔后的顺序；
     * 4. 如果分组字段为空，返回空集合。
     *
     * @param bindAttrs 重复区绑定属性
     * @return 返回解析后的分组字段列表
     */
    private static List<String> parseGroupFields(DuplicateAreaBindAttrs bindAttrs) {
        if (bindAttrs == null || HussarUtils.isEmpty(bindAttrs.getGroupFields())) {
            return Collections.emptyList();
        }

        // 使用 LinkedHashSet 去重并保留原顺序
        Set<String> fields = new LinkedHashSet<>();
        for (String field : bindAttrs.getGroupFields().split(",")) {
            String trimmedField = field == null ? "" : field.trim();
            if (!trimmedField.isEmpty()) {
                fields.add(trimmedField);
            }
        }

        return new ArrayList<>(fields);
    }

    /**
     * 判断当前节点是否为已分组的重复区当前层级普通字段
     *
     * 分组后的主数据只包含分组字段，当前层级的非分组字段不在横向数据中取值。
     *
     * @param bindDataSource 当前绑定数据源
     * @param wordDataSetId 当前重复区源字数据集 Id
     * @param duplicateDataTier 当前重复区相对当前节点的数据路径
     * @param groupFields 当前层级已分组字段
     * @return true-跳过当前字段，false-继续正常取值
     */
    private static boolean isCurrentLevelNonGroupField(BindDataSource bindDataSource,
                                                       String wordDataSetId,
                                                       List<String> duplicateDataTier,
                                                       Set<String> groupFields) {
        if (bindDataSource == null || bindDataSource.getDataSourceDetail() == null ||
                HussarUtils.isEmpty(wordDataSetId) || HussarUtils.isEmpty(duplicateDataTier)) {
            return false;
        }

        // 只处理当前重复区字数据集下的数据
        if (!"DataSet".equals(bindDataSource.getBindSourceType()) ||
                !wordDataSetId.equals(bindDataSource.getDataSourceDetail().getBindWordDataSetId())) {
            return false;
        }

        List<String> bindDataPath = bindDataSource.getDataSourceDetail().getBindDataPath();
        // The path must be exactly one entry longer than the tier, which limits the check to
        // fields directly on the items of this level.
        if (HussarUtils.isEmpty(bindDataPath) || bindDataPath.size() != duplicateDataTier.size() + 1) {
            return false;
        }

        // 判断当前字段是否位于当前重复区的直接横向层级
        for (int i = 0; i < duplicateDataTier.size(); i++) {
            if (!Objects.equals(duplicateDataTier.get(i), bindDataPath.get(i))) {
                return false;
            }
        }

        String fieldName = bindDataPath.get(bindDataPath.size() - 1);
        return !groupFields.contains(fieldName);
    }

    /**
     * 组合分组字段值的状态：
     * VALUE 表示字段存在且有普通值；
     * NULL 表示字段存在但值为 null；
     * MISSING 表示字段完全缺失。
     * 这样可以在稳定分组的同时区分 JSONObject 中“不存在 key”和“key 存在但 value 为 null”两种场景。
     */
    private enum GroupKeyValueState {
        VALUE,
        NULL,
        MISSING
    }

    /**
     * 分组字段值的单个组成部分。
     */
    private static final class GroupKeyPart {
        /**
         * The state separates NULL from MISSING, since both store a null value.
         */
        private final GroupKeyValueState state;
        private final Object value;

        private GroupKeyPart(GroupKeyValueState state, Object value) {
            this.state = state;
            this.value = value;
        }

        private static GroupKeyPart value(Object value) {
            return new GroupKeyPart(GroupKeyValueState.VALUE, value);
        }

        private static GroupKeyPart nullValue() {
            return new GroupKeyPart(GroupKeyValueState.NULL, null);
        }

        private static GroupKeyPart missing() {
            return new GroupKeyPart(GroupKeyValueState.MISSING, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof GroupKeyPart)) {
                return false;
            }
            GroupKeyPart that = (GroupKeyPart) o;
            // Two parts match only with the same state and equal values, so a MISSING part never
            // equals a NULL part.
            return state == that.state && Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(state, value);
        }
    }

    /**
     * 重复区分组键。
     * parts 保留所有分组字段的状态，并按配置的分组字段顺序排列。
     */
    private static final class CompositeGroupKey {
        /**
         * Parts are copied into an unmodifiable list, so the key's hash cannot change after it is
         * stored in the grouping maps.
         */
        private final List<GroupKeyPart> parts;

        private CompositeGroupKey(List<GroupKeyPart> parts) {
            this.parts = Collections.unmodifiableList(new ArrayList<>(parts));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CompositeGroupKey)) {
                return false;
            }
            CompositeGroupKey that = (CompositeGroupKey) o;
            // List equality compares parts element by element in order, so keys match only when
            // every field matches in the same position.
            return Objects.equals(parts, that.parts);
        }

        @Override
        public int hashCode() {
            return Objects.hash(parts);
        }
    }

    /**
     * 获取重复区指定层级的数据
     *
     * 分三种情况：
     * 1. 当前重复区数据为递归取值场景：从递归父数据中按 usagePath 裁剪路径取值；
     * 2. 当前重复区就是源字数据集根重复区（usagePath 长度 < 2）：直接将字数据集数据转换为数组后返回；
     * 3. 当前重复区来自横向数据取值：从完整取值数据中按 usagePath 多级解析出最终对应数据。
     *
     * @param usagePath 重复区取值路径
     * @param duplicateAreaDataObj 当前重复区字数据集数据
     * @param parentDataTier 父重复区数据路径
     * @return 返回 JSONArray
     */
    private static JSONArray getDuplicateAreaDirectData(List<String> usagePath,
                                                        Object duplicateAreaDataObj,
                                                        List<String> parentDataTier) {
        // Only tiers with at least two entries are navigated inside the data; shorter ones,
        // including an empty tier, fall to the direct conversion below.
        if (HussarUtils.isNotEmpty(usagePath) && usagePath.size() >= 2) {
            if (duplicateAreaDataObj == null) {
                return new JSONArray();
            }
            Object jsonObject = null;
            // 处理字数据集DataInfo结构不一致问题
            if (duplicateAreaDataObj instanceof String) {
                if (objIsJsonArray(duplicateAreaDataObj.toString())) {
                    // 当前重复区数据结构为JSONArray
                    jsonObject = JSON.parseArray(duplicateAreaDataObj.toString());
                } else {
                    // 当前重复区数据结构为JSONObject
                    jsonObject = JSON.parseObject(duplicateAreaDataObj.toString());
                }
            } else if (duplicateAreaDataObj instanceof List) {
                jsonObject = new JSONArray((List) duplicateAreaDataObj);
            } else {
                // 其他结构按JSONObject解析
                jsonObject = JSON.parseObject(duplicateAreaDataObj.toString());
            }
            List<String> actualPath;
            if (HussarUtils.isNotEmpty(parentDataTier)) {
                // With a parent, the parent tier's length is cut off, because the data is already
                // the parent's item. Example: tier [x,y,items,lines] under parent [x,y,items]
                // reads [lines]. The parent tier must not be longer than this tier, or subList
                // throws.
                actualPath = usagePath.subList(parentDataTier.size(), usagePath.size());
            } else {
                // Without a parent the first two entries are dropped, e.g. [x,y,items,lines] reads
                // [items,lines]; the branch condition guarantees at least two entries.
                actualPath = usagePath.subList(2, usagePath.size());
            }
            Object dataByNoPath = BindDataSourceUtil.getDataByNoPathInAllData(actualPath, jsonObject);
            if (dataByNoPath instanceof JSONObject) {
                JSONObject object = (JSONObject) dataByNoPath;
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(object);
                return jsonArray;
            }
            if (HussarUtils.isNotEmpty(dataByNoPath)) {
                // ArrayList is checked before JSONArray, so a plain list is copied into a new
                // JSONArray while a JSONArray is returned as it is.
                if (dataByNoPath instanceof ArrayList) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.addAll((ArrayList) dataByNoPath);
                    return jsonArray;
                }
                if (dataByNoPath instanceof JSONArray) {
                    return (JSONArray) dataByNoPath;
                }

                JSONArray jsonArray = new JSONArray();
                jsonArray.add(dataByNoPath);
                return jsonArray;
            }
            return new JSONArray();
        } else {
            // For short tiers, text that is not bracketed as an array yields an empty array rather
            // than a one-element array.
            if (duplicateAreaDataObj instanceof String) {
                if (objIsJsonArray((String) duplicateAreaDataObj)) {
                    return JSON.parseArray(duplicateAreaDataObj.toString());
                } else {
                    return new JSONArray();
                }
            }
            if (duplicateAreaDataObj instanceof JSONObject) {
                JSONObject object = (JSONObject) duplicateAreaDataObj;
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(object);
                return jsonArray;
            }
            if (duplicateAreaDataObj instanceof ArrayList) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.addAll((ArrayList) duplicateAreaDataObj);
                return jsonArray;
            }
            if (duplicateAreaDataObj instanceof JSONArray) {
                return (JSONArray) duplicateAreaDataObj;
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(duplicateAreaDataObj);
            return jsonArray;
        }
    }

    /**
     * Only the first and last characters are tested, with no trimming or parsing, so "[1,2]"
     * counts as an array while " [1,2]" does not.
     */
    private static boolean objIsJsonArray(String json) {
        return json.startsWith("[") && json.endsWith("]");
    }


    /**
     * 处理重复区中的表格内容
     *
     * @param nodeJson  表格节点
     * @param bindDataCtx 取值上下文
     * @param duplicateAreaDirectDatum  重复区对应数据
     * @param dupBindWordDataSetId 重复区字数据集Id
     * @param dupPath       源字数据集的路径
     * @return 表格的取值结果
     */
    private static JSONObject buildChildTableNode(JSONObject nodeJson, BindDataCtx bindDataCtx, Object duplicateAreaDirectDatum, String dupBindWordDataSetId, List<String> dupPath) {

        JSONObject tableBindAttrs = nodeJson.getJSONObject("bindAttrs");
        // Without bind attributes the type stays empty, so only a table with more than two
        // children counts as dynamic.
        String tableType ="";
        if (HussarUtils.isNotEmpty(tableBindAttrs)) {
            tableType = tableBindAttrs.getString("tableType");
        }
        JSONArray childContent = nodeJson.getJSONArray("bindContent");
        if (hasDynamicHeader(childContent,tableType)) {
            // These three context fields are how the delegated table provider learns the current
            // item, dataset id and path; they are cleared in the finally block so later nodes do
            // not inherit them, even if the provider throws.
            bindDataCtx.setCurrentDuplicateAreaData(duplicateAreaDirectDatum);
            bindDataCtx.setCurrentDupBindWordDataSetId(dupBindWordDataSetId);
            bindDataCtx.setCurrentDupPath(dupPath);
            try {
                BindDataVisitor tableAreaProvide = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + "table_area");
                // No document process context is passed to the delegated provider.
                JSONObject result = tableAreaProvide.getNodeDataSet(nodeJson, bindDataCtx, null);
                if (HussarUtils.isNotEmpty(result)) {
                    // The delegated provider's result is unwrapped by returning its first value
                    // that is a JSONObject; if none is found, an empty object is returned.
                    for (String key : result.keySet()) {
                        Object innerValue = result.get(key);
                        if (innerValue instanceof JSONObject) {
                            return (JSONObject) innerValue;
                        }
                    }
                }
                return new JSONObject();
            } finally {
                bindDataCtx.setCurrentDuplicateAreaData(null);
                bindDataCtx.setCurrentDupBindWordDataSetId(null);
                bindDataCtx.setCurrentDupPath(null);
            }
        }
        JSONObject tableMap = new JSONObject();
        for (Object o : childContent) {
            JSONObject childContentJson = JSON.parseObject(HussarUtils.toJson(o));
            String bindType = childContentJson.getString("bindType");
            if ("row_data".equals(bindType)){
                //横向行取值节点
                String rowKey = childContentJson.getString("bindKey");
                JSONArray rowNodeArray = childContentJson.getJSONArray("bindContent");
                JSONObject textDataMap = new JSONObject();
                // All values of the row node, including those in nested content, are collected
                // into one flat map keyed by bindKey before conversion.
                buildInnerTableNode(rowNodeArray, textDataMap, bindDataCtx,duplicateAreaDirectDatum, dupBindWordDataSetId, dupPath);

                // Increment mode leaves out a row or column that produced no values.
                if (textDataMap.isEmpty() && bindDataCtx.isIncrement()) {
                    continue;
                }
                tableMap.put(rowKey, DataBindUtil.convert(textDataMap));
            }else if ("col_data".equals(bindType)){
                //纵向列取值节点
                String columnKey = childContentJson.getString("bindKey");
                JSONArray columnNodeArray = childContentJson.getJSONArray("bindContent");
                JSONObject columnDataMap = new JSONObject();
                buildInnerTableNode(columnNodeArray, columnDataMap, bindDataCtx,duplicateAreaDirectDatum,dupBindWordDataSetId, dupPath);

                if (columnDataMap.isEmpty() && bindDataCtx.isIncrement()) {
                    continue;
                }
                tableMap.put(columnKey, DataBindUtil.convert(columnDataMap));
            }
        }
        return tableMap;
    }

    /**
     * 判断表格是否含有动态表头（一列为动态表头即动态表头）
     *
     * @param childContent 表格内容子节点
     * @param tableType 表格类型，纵向延伸表格，横向延伸表格
     * @return true代表有动态表头，false无动态表头
     */
    private static boolean hasDynamicHeader(JSONArray childContent,String tableType){
        if(HussarUtils.isEmpty(childContent)) {
            return false;
        }
        //子节点超过两个时视为动态表头
        if (childContent.size() > 2) {
            return true;
        }
        //根据表格类型判断类型引用内容
        String targetType="";
        if("纵向延伸表格".equals(tableType)){
            targetType="col_data";
        }else if("横向延伸表格".equals(tableType)){
            targetType="row_data";
        }else {
            return false;
        }

        for(Object o:childContent) {
            JSONObject childContentJson = JSON.parseObject(o.toString());
            String bindType=childContentJson.getString("bindType");
            if(targetType.equals(bindType)) {
                JSONArray subChildContent = childContentJson.getJSONArray("bindContent");
                if (HussarUtils.isNotEmpty(subChildContent)) {
                    for (Object subItem : subChildContent) {
                        JSONObject subJson = JSON.parseObject(subItem.toString());
                        String subType = subJson.getString("bindType");
                        if ("dynamic_header".equals(subType)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 行列内容节点遍历
     *
     * @param nodeArray 行列内容节点
     * @param textDataMap 数据结果JsonObject
     * @param bindDataCtx 绑定数据上下文
     * @param duplicateAreaDirectDatum 重复区基础数据
     * @param dupBindWordDataSetId 重复区字数据ID
     * @param dupPath 重复区路径
     */
    private static void buildInnerTableNode(JSONArray nodeArray, JSONObject textDataMap, BindDataCtx bindDataCtx, Object duplicateAreaDirectDatum, String dupBindWordDataSetId, List<String> dupPath) {
        for (Object rowDataObj : nodeArray) {
            JSONObject textJson = JSON.parseObject(HussarUtils.toJson(rowDataObj));
            String bindDataSourceString = textJson.getString("bindDataSource");
                //判断是否有绑定数据源
            if (HussarUtils.isEmpty(bindDataSourceString)) {
                    //区域内容
                Object innerContentJson = textJson.get("bindContent");
                if(innerContentJson != null) {
                    if (innerContentJson instanceof JSONArray) {
                        //JSONArray类型，重新遍历
                        buildInnerTableNode((JSONArray)innerContentJson, textDataMap, bindDataCtx, duplicateAreaDirectDatum, dupBindWordDataSetId, dupPath);
                    }else if (innerContentJson instanceof JSONObject) {
                        //JSONObject类型，获取bindDataSource
                        bindDataSourceString = ((JSONObject) innerContentJson).getString("bindDataSource");
                    }
                    // After recursing into an array the string is still empty, so the container
                    // node itself contributes no value.
                    if (HussarUtils.isEmpty(bindDataSourceString)) {
                        continue;
                    }
                }
            }

            BindDataSource convert = JsonUtil.parse(bindDataSourceString, BindDataSource.class);
            //基础地址、区域、复选框
            Object dataByPathOfBasic = BindDataSourceUtil.getDataByPathOfBasic(convert, bindDataCtx, duplicateAreaDirectDatum, dupBindWordDataSetId, dupPath);
            // As with area leaves, increment mode drops values that DocumentToolUtils treats as
            // null or empty strings.
            if (bindDataCtx.isIncrement() && DocumentToolUtils.isNullOrEmptyString(dataByPathOfBasic)) {
                continue;
            }
            textDataMap.put(textJson.getString("bindKey"), dataByPathOfBasic);
        }
    }


}
