/*
 * Builds the bound data for a table-area node and returns it under the node's bindKey. Each child
 * in bindContent goes to the visitor registered in BindNodeProvideFactory under the package prefix
 * plus its bindType, and all their results are merged into one table object. When isPIVOT finds a
 * dynamic_header in the row_data or col_data child chosen by tableType, those two children are
 * handled by buildPIVOT instead of their own providers. buildPIVOT walks the header tree, fetches
 * the text data through buildRowData, pivots it with MultiColumnPivotTable and reshapes the wide
 * result with convertWideToNested. In increment mode an empty table yields an empty object, and a
 * missing row or column key is filled with an empty value.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.TableAreaBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.util.DataBindUtil;
import com.garnedor.document.data.build.binddata.util.JsonArrayMergerUtil;
import com.garnedor.document.data.build.binddata.util.MultiColumnPivotTable;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Lazy(false)
@Component("com.garnedor.data.build.binddata.provide.data.table_area")
public class TableAreaNodeDataProvide implements BindDataVisitor {

    /**
     * Registration key; a child whose bindType is table_area resolves here, because lookups join
     * the same prefix with the bindType.
     */
    public static final String provideName = "com.garnedor.data.build.binddata.provide.data.table_area";

    @Override
    public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
        Object bindKeyObj = nodeJsonObj.get("bindKey");

        // Without a bindKey there is no key to place the table under, so nothing else is read or
        // converted.
        if (HussarUtils.isEmpty(bindKeyObj)) {
            return new JSONObject();
        }
        // The typed conversion is only used to read bindKey; bindContent and bindAttrs are read
        // from the raw JSON below.
        TableAreaBindNode bindNode = JsonUtil.convertValue(nodeJsonObj, TableAreaBindNode.class);
        String bindKey = bindNode.getBindKey();

        JSONObject tableData = new JSONObject();
        JSONObject result = new JSONObject();

        JSONArray childContent = nodeJsonObj.getJSONArray("bindContent");
        // bindAttrs is dereferenced directly on the next line, so a node that has a bindKey must
        // also carry bindAttrs.
        JSONObject bindAttrs = nodeJsonObj.getJSONObject("bindAttrs");

        String tableType = bindAttrs.getString("tableType");

        // In the pivot case, row_data and col_data are skipped here because buildPIVOT consumes
        // them below; every other child still uses its own provider.
        if(isPIVOT(childContent,tableType)){
            for (Object child : childContent ) {
                // Serializing and reparsing gives the child provider a JSONObject even if the
                // array element has another runtime type.
                JSONObject jsonObject = JSON.parseObject(HussarUtils.toJson(child));
                String bindType = jsonObject.get("bindType").toString();
                if("row_data".equals(bindType)||"col_data".equals(bindType)){
                    continue;
                }
                BindDataVisitor provider = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType);
                JSONObject nodeDataSet = provider.getNodeDataSet(jsonObject, bindDataCtx, ctx);

                if (HussarUtils.isNotEmpty(nodeDataSet)) {
                    // putAll lets a later child overwrite an earlier child's key when both produce
                    // the same key.
                    tableData.putAll(nodeDataSet);
                }
            }


            // The pivot output is merged after the ordinary children, so its keys replace any of
            // theirs with the same name.
            JSONObject jsonObject=buildPIVOT(childContent,bindDataCtx,tableType, ctx);

            if (HussarUtils.isNotEmpty(jsonObject)) {
                tableData.putAll(jsonObject);
            }
        }
        else{
            // Without a pivot, every child, including row_data and col_data, is resolved through
            // its own registered provider.
            for (Object child : childContent ) {
                JSONObject jsonObject = JSON.parseObject(HussarUtils.toJson(child));
                String bindType = jsonObject.get("bindType").toString();
                BindDataVisitor provider = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType);
                JSONObject nodeDataSet = provider.getNodeDataSet(jsonObject, bindDataCtx, ctx);

                if (HussarUtils.isNotEmpty(nodeDataSet)) {
                    tableData.putAll(nodeDataSet);
                }
            }
        }
        // 增量数据处理
        if (bindDataCtx.isIncrement()) {
            // 表格数据为空直接返回空对象
            if (tableData.isEmpty()) {
                return new JSONObject();
            }
            // This runs only after the table has some data, so an increment that produced nothing
            // still returns an empty object rather than a skeleton.
            completeIncrementTableStructure(tableData, childContent);
        }

        // For example, bindKey "orders" with merged data {"rows": [...]} gives {"orders": {"rows":
        // [...]}}.
        result.put(bindKey, tableData);

        return result;
    }
    /**
     * Turns a copy of the column structure into a per-row template. It walks arrays of objects
     * recursively and removes string-valued keys that both start and end with the marker, while
     * keeping the key equal to the marker itself, which holds the column index. Objects nested
     * directly as values are not visited. Keys are collected first and removed after the loop,
     * because removing them while iterating the keySet would fail.
     */
    private static void processRowDataTemplate(JSONObject sourceJSON){
        // 记录需要删除的key
        List<String> keysToRemove = new ArrayList<>();
        Set<String> keys = sourceJSON.keySet();
        // 遍历
        for (String key:keys){
            // 跳过该特殊key
            if(TextBindAttrs.default_("").equals(key))
                continue;

            Object value = sourceJSON.get(key);
            if(value instanceof JSONArray){
                // 直接处理数组
                JSONArray rowContentArray = (JSONArray)value;
                for (Object object : rowContentArray) {
                    // 如果数组中存在json 则递归向下处理
                    if(object instanceof JSONObject){
                        processRowDataTemplate((JSONObject)object);
                    }

                }
            }
            // 字符串值且key符合前后缀时，记录需要删除的key
            else if(value instanceof String){
                if(key.startsWith(TextBindAttrs.default_("")) && key.endsWith(TextBindAttrs.default_(""))){
                    keysToRemove.add(key);
                }
            }
        }
        // 删除记录的key
        for(String key : keysToRemove){
            sourceJSON.remove(key);
        }
    }
    /**
     * 增量模式下补全表格结构：缺失的行数据补空对象，缺失的列数据补空数组
     */
    private static void completeIncrementTableStructure(JSONObject tableMap, JSONArray childContent) {
        // If several row_data or col_data children exist, the last one's bindKey is used.
        String rowKey = null;
        String colKey = null;

        for (Object child : childContent) {
            JSONObject childObj = JSON.parseObject(HussarUtils.toJson(child));
            String bindType = childObj.getString("bindType");

            if ("row_data".equals(bindType)) {
                rowKey = childObj.getString("bindKey");
            } else if ("col_data".equals(bindType)) {
                colKey = childObj.getString("bindKey");
            }
        }

        // 空行补全
        if (HussarUtils.isNotEmpty(rowKey) && !tableMap.containsKey(rowKey)) {
            // A missing row key gets an empty object and a missing column key an empty array, so
            // consumers find both keys present in increment output.
            tableMap.put(rowKey, new JSONObject());
        }

        // 空列补全
        if (HussarUtils.isNotEmpty(colKey) && !tableMap.containsKey(colKey)) {
            tableMap.put(colKey, new JSONArray());
        }
    }

    /**
     * 递归处理多级表头，收集行key、行内容（文本）、列内容（文本）及表头分组信息
     * **/
    private static void processDynamicHeaderRecursively(
            JSONArray contentArray,
            JSONArray rowTextContent,
            JSONArray cloTextContent,
            List<String> rowKeys,
            Map<String, List<String>> valueKeysMap ,
            List<String> columnArrayNameList,
            Map<String, JSONArray> cloTextGroupContent,
            int depth) {
        // Fills the shared accumulators from one level of the header tree. A text node always goes
        // to rowTextContent, but only a depth-0 text key becomes a row key. For example, col_data
        // content [text a, dynamic_header h with [text b]] gives rowKeys [a], rowTextContent [a,
        // b], cloTextContent [b], columnArrayNameList [h] and cloTextGroupContent {h: [b]}.
        if (HussarUtils.isEmpty(contentArray)) {
            return;
        }

        for (Object contentItem : contentArray) {
            // Each item is reparsed from its string form, so the arrays stored below belong to
            // fresh objects, and buildPIVOT's later filtering does not touch the input node.
            JSONObject contentObj = JSON.parseObject(contentItem.toString());
            String itemType = contentObj.getString("bindType");

            if ("text".equals(itemType)) {
                rowTextContent.add(contentObj);
                if (depth == 0) {
                    rowKeys.add(contentObj.getString("bindKey"));
                }
            } else if ("dynamic_header".equals(itemType)) {
                // 处理嵌套表头
                String headerKey = contentObj.getString("bindKey");
                JSONArray headerContent = contentObj.getJSONArray("bindContent");
                if (HussarUtils.isNotEmpty(headerContent)) {
                    columnArrayNameList.add(headerKey);
                    // Children of every type are added here; buildPIVOT later removes all that are
                    // not text.
                    cloTextContent.addAll(headerContent);
                    cloTextGroupContent.put(headerKey, headerContent);
                    // 递归处理子表头
                    processDynamicHeaderRecursively(
                            headerContent,
                            rowTextContent,
                            cloTextContent,
                            rowKeys,
                            valueKeysMap,
                            columnArrayNameList,
                            cloTextGroupContent,
                            depth + 1
                    );
                }
            } else if ("dynamic_header_data".equals(itemType)) {
                // 处理表头数据
                String dataKey = contentObj.getString("bindKey");
                JSONArray dataContent = contentObj.getJSONArray("bindContent");
                if (HussarUtils.isNotEmpty(dataContent)) {
                    rowTextContent.addAll(dataContent);
                    // Once this branch finishes, valueKeysMap maps dataKey to the bindKeys of its
                    // direct children, in order.
                    List<String> data = new ArrayList<>();
                    //记录此类表头数据值key
                    for (Object item:dataContent){
                        String valueKey=JSON.parseObject(item.toString()).getString("bindKey");
                        valueKeysMap.computeIfAbsent(dataKey,k->new ArrayList<>()).add(valueKey);
                        data.add(valueKey);
                    }
                    valueKeysMap.put(dataKey, data);
                    // 递归处理子表头
                    processDynamicHeaderRecursively(
                            dataContent,
                            rowTextContent,
                            cloTextContent,
                            rowKeys,
                            valueKeysMap,
                            columnArrayNameList,
                            cloTextGroupContent,
                            depth + 1
                    );
                }
            }
        }
    }


    /**
     * 将本provide注册到BindNodeProvideFactory
     */
    @PostConstruct
    public void register() {
        // The instance registers itself under provideName so that lookups in this and other
        // providers can find it.
        BindNodeProvideFactory.register(provideName, this);
    }

    /**
     * 创建透视表
     * @param childContent 子作用于数组
     * @param bindDataCtx 上下文对象
     * @param tableType 类型
     */
    private static JSONObject buildPIVOT(JSONArray childContent, BindDataCtx bindDataCtx,String tableType, DocumentProcessContext ctx) {
        // Row and column children feed the same accumulators through
        // processDynamicHeaderRecursively, starting at depth 0. rowTypeName and colTypeName
        // remember their bindKeys, and the last child of each type wins. After the text-only
        // filtering, the data is fetched, pivoted and reshaped into the nested form.
        JSONArray columnContent = new JSONArray();
        //用来存储表头名称
        List<String> columnArrayNameList = new ArrayList<>();
        //存储列数据
        JSONArray cloTextContent=new JSONArray();
        //用来存储表头及其对应的数据
        Map<String,JSONArray> cloTextGroupContent = new HashMap<>();
        //存储行数据;
        JSONArray rowTextContent = new JSONArray();
        //用于记录行key
        List<String> rowKeys = new ArrayList<>();
        //用来存储表头名称对应的每一个值的名称
        Map<String,List<String>> valueKeysMap = new HashMap<>();
        //行类型名
        String rowTypeName="";
        //列类型
        String colTypeName="";
        for (Object child : childContent) {
            JSONObject jsonObject = JSON.parseObject(child.toString());

            String bindType = jsonObject.getString("bindType");
            //处理列数据
            if ("col_data".equals(bindType)){
                colTypeName = jsonObject.getString("bindKey");
                JSONArray cloText = jsonObject.getJSONArray("bindContent");
                if(HussarUtils.isNotEmpty(cloText)){
                    columnContent=jsonObject.getJSONArray("bindContent");
                    processDynamicHeaderRecursively(
                            columnContent,
                            rowTextContent,
                            cloTextContent,
                            rowKeys,
                            valueKeysMap,
                            columnArrayNameList,
                            cloTextGroupContent,
                            0
                    );
                }
            }
            //处理行数据
            else if ("row_data".equals(bindType)){
                rowTypeName = jsonObject.getString("bindKey");
                JSONArray rowContent = jsonObject.getJSONArray("bindContent");
                if(HussarUtils.isNotEmpty(rowContent)){
                    columnContent=jsonObject.getJSONArray("bindContent");
                    processDynamicHeaderRecursively(
                            columnContent,
                            rowTextContent,
                            cloTextContent,
                            rowKeys,
                            valueKeysMap,
                            columnArrayNameList,
                            cloTextGroupContent,
                            0
                    );
                }
            }
        }

        //去除cloTextContent中的除text之外类型
        for (int i=cloTextContent.size()-1;i>=0;i--){
            JSONObject contentObj=cloTextContent.getJSONObject(i);
            String bindType = contentObj.getString("bindType");
            if (!"text".equals(bindType)){
                cloTextContent.remove(i);
            }
        }
        //去除cloTextGroupContent中的除text之外的所有类型
        for (Map.Entry<String,JSONArray> entry:cloTextGroupContent.entrySet()){
            JSONArray content=entry.getValue();
            for (int i= content.size()-1;i>=0;i--){
                JSONObject contentObj=content.getJSONObject(i);
                String bindType = contentObj.getString("bindType");
                if (!"text".equals(bindType)){
                    content.remove(i);
                }
            }
        }
        JSONArray rowData = buildRowData(rowTextContent,bindDataCtx,cloTextContent, ctx);
        // buildRowData returns null for an empty increment, and that case ends here before the
        // pivot runs.
        if (HussarUtils.isEmpty(rowData) && bindDataCtx.isIncrement()) {
            return new JSONObject();
        }
        List<String> colKeys = new ArrayList<>();
        Map<String,List<String>> colGroupKeys = new HashMap<>();
        //用来存储没有分组时，列数据名列表
        for (Object item:cloTextContent) {
            JSONObject data = JSON.parseObject(item.toString());
            colKeys.add(data.getString("bindKey"));
        }
        //用来存储每一个分组下的列数据名列表
        for (Map.Entry<String,JSONArray> entry:cloTextGroupContent.entrySet()) {
            String key = entry.getKey();
            JSONArray value = entry.getValue();
            List<String> valueData = new ArrayList<>();
            for (Object item:value) {
                JSONObject data = JSON.parseObject(item.toString());
                valueData.add(data.getString("bindKey"));
            }
            colGroupKeys.put(key,valueData);
        }
        // convertWideToNested reads the result as a two-dimensional array: row 0 holds the header
        // labels and each later row holds one data row, with the row-key values first.
        JSONArray paivotData = MultiColumnPivotTable.pivot(rowData, rowKeys, columnArrayNameList, cloTextGroupContent, valueKeysMap);
        return convertWideToNested(paivotData, rowKeys, colGroupKeys, valueKeysMap, columnArrayNameList,tableType,rowTypeName,colTypeName);
    }

    /**
     * Decodes one header label from row 0 into a nested path inside colData. The text before the
     * first marker is symbolRepr, which colSymbolToKey maps to a group name; the text up to the
     * next marker is symbolValue. Under parentJSONNode[group] it finds or appends an ordered
     * object holding symbolRepr = symbolValue. If the label is used up, the column index is stored
     * there; otherwise the rest of the label is parsed one level deeper. Labels with no marker, or
     * with an unknown symbolRepr, add nothing.
     */
    private static void parseSingleColumnData(String columndata, Map<String, String> colSymbolToKey, Map<String, List<String>> valueKeysMap, JSONObject parentJSONNode, int columndataIndex){
        String nodekey =""; //节点所在的键值

        String   symbolRepr=""; //标识的表征值
        String symbolValue=""; //标识的值

        int separatorIndex = columndata.indexOf(TextBindAttrs.default_(""));
        // 表头数据中不存在分隔标识，视为纯文本表头，不在此处理
        if(separatorIndex==-1)
            return;

        int nextSeparatorIndex = columndata.indexOf(TextBindAttrs.default_(""),separatorIndex + 1);
        // 提取symbolRepr
        symbolRepr = columndata.substring(0,separatorIndex);

        // 只存在一个分隔标识
        if(nextSeparatorIndex==-1)
            symbolValue= columndata.substring(separatorIndex+4);
        else
            symbolValue= columndata.substring(separatorIndex+4,nextSeparatorIndex);


        nodekey = colSymbolToKey.get(symbolRepr);
        //如果找不到表征值  则不是属组表头
        if(nodekey == null)
            return;


        JSONObject findValueJSONObject = null;
        JSONArray valueJSONArray = null;
        // Reusing an existing entry with the same value means that columns sharing a header value
        // nest under one object instead of creating duplicates.
        if(parentJSONNode.containsKey(nodekey)){
            valueJSONArray = parentJSONNode.getJSONArray(nodekey);
            for(int i=0,size=valueJSONArray.size(); i<size; i++){
                JSONObject single = valueJSONArray.getJSONObject(i);
                if(single.containsKey(symbolRepr) && HussarUtils.equalsSafe(single.get(symbolRepr),symbolValue)){
                    findValueJSONObject = single;
                    break;
                }
                // 如果还无法匹配到值，增加一个合适的数组对象
                if(i == size-1){
                    JSONObject insertValueJSON = new JSONObject(true);
                    valueJSONArray.add(insertValueJSON);
                    findValueJSONObject = insertValueJSON;
                    // 填充value
                    insertValueJSON.put(symbolRepr,symbolValue);
                }
            }
        }
        else{
            valueJSONArray = new JSONArray();
            parentJSONNode.put(nodekey,valueJSONArray);

            // Ordered objects keep the insertion order of keys, so header values appear in the
            // same order as the columns.
            findValueJSONObject = new JSONObject(true);
            findValueJSONObject.put(symbolRepr,symbolValue);

            valueJSONArray.add(findValueJSONObject);
        }

        // 说明至此已经分析结束  需要将列索引记录进去
        if(columndata.length()<=symbolRepr.length()+symbolValue.length()+8){
            findValueJSONObject.put(TextBindAttrs.default_(""),columndataIndex);
            return ;
        }

        // 截取字符串，向后推进
        columndata = columndata.substring(symbolRepr.length()+symbolValue.length()+8);

        // 递归调用
        parseSingleColumnData(columndata,colSymbolToKey,valueKeysMap,findValueJSONObject,columndataIndex);

    }

    /**
     * 移除表示列数据序号的属性信息
     * @param sourceJSON 需要清理的列数据
     */
    private static void removeIndexFromColumnData(JSONObject sourceJSON){
        // Removes the marker key holding the column index at every level, through nested objects
        // and arrays of objects, leaving colData as pure header structure. The marker is removed
        // before the keySet loop starts, so nothing is modified during the iteration.
        if(sourceJSON == null){
            return;
        }
        if(sourceJSON.containsKey(TextBindAttrs.default_(""))){
            sourceJSON.remove(TextBindAttrs.default_(""));
        }

        Set<String> keys = sourceJSON.keySet();

        // 遍历
        for (String key : keys){
            Object value = sourceJSON.get(key);
            if(value instanceof JSONArray){
                // 直接处理数组
                JSONArray rowContentArray = (JSONArray)value;
                for (Object object : rowContentArray) {
                    // 如果数组中存在json 则递归向下处理
                    if(object instanceof JSONObject){
                        removeIndexFromColumnData((JSONObject) object);
                    }

                }
            }
            else if(value instanceof JSONObject){
                removeIndexFromColumnData((JSONObject) value);
            }

        }
    }

    /**
     * 将宽数据二维数组转换为嵌套的行列结构
     * 第0行：从行key数量对应的列开始为列表头信息
     * 第1行开始：前若干列为行key对应的值，其余为数值
     * @param wideData  宽数值二维数组
     * @param rowKeys 行key
     * @return 行列数据
     **/
    public static JSONObject convertWideToNested(JSONArray wideData, List<String> rowKeys , Map<String,List<String>> columnKey,
                                                  Map<String,List<String>> valueKey, List<String> columnArrayNameList,String tableType,String rowTypeName,String colTypeName){
        // An empty pivot result gives no header row to read, so nothing is built.
        if(wideData.isEmpty())
            return new JSONObject();

        // 建立 表头分组第一个值的名称 与 分组名称 的映射关系
        Map<String,String> colSymbolToKey = new HashMap<>();
        // 初始化表征映射
        for (String columnArrayName : columnArrayNameList) {
            //存入分组名称及其对应的第一个值的名称（只含嵌套表头的分组没有值的名称）
            if (HussarUtils.isNotEmpty(columnKey.get(columnArrayName))) {
                // Groups whose text list is empty, because they only hold nested headers, get no
                // entry and are never matched as a label prefix.
                colSymbolToKey.put(columnKey.get(columnArrayName).get(0),columnArrayName);
            }
        }

        // 第0行为表头信息
        JSONArray firstRowArray = wideData.getJSONArray(0);

        //列数据
        JSONObject colData = new JSONObject(true);

        //解析列数据
        for(int i=rowKeys.size(), size = firstRowArray.size(); i < size; i++){
            int columnIdx = i;

            String columndata = firstRowArray.getString(i);

            // 根据第0行的标识信息，正确写入到map对象里
            parseSingleColumnData(columndata,colSymbolToKey, valueKey,colData,columnIdx);

        }
        //行数据结构
        JSONObject rowDataTemplate = JsonArrayMergerUtil.safeDeepCopy(colData);
        //处理结构信息
        processRowDataTemplate(rowDataTemplate);
        // 移除列数据中的列索引属性
        removeIndexFromColumnData(colData);
        // Without a content value key, processRowData is not called, and each row holds only its
        // row-key values.
        String contentValueKey= getContentValueKey(valueKey);
        boolean hasContentValue = HussarUtils.isNotEmpty(contentValueKey);

        // 建立行结构
        JSONArray rowDataArray = new JSONArray();

        // Row 0 holds the labels, so the data rows start at 1.
        for (int i=1, size=wideData.size(); i<size; i++){
            JSONArray rowData = wideData.getJSONArray(i);

            JSONObject originalColOfRow = new JSONObject(true);

            if(hasContentValue){
                // 找到每行对应的数据模板
                originalColOfRow =  JsonArrayMergerUtil.deepCopyJSONobject(rowDataTemplate);
                // 把宽列表的数据值正确填充到目标模板中
                processRowData(rowData,originalColOfRow,contentValueKey);
            }

            // 填充每行的行key数据
            for(int j=0; j<rowKeys.size();j++ ){
                originalColOfRow.put(rowKeys.get(j),rowData.getString(j));
            }

            rowDataArray.add(originalColOfRow);
        }

        JSONObject ret = new JSONObject();
        // When tableType matches neither branch, ret stays empty and the rows built above are
        // dropped.
        if("".equals(tableType)){
            ret.put(rowTypeName,rowDataArray);
            ret.put(colTypeName,colData);
        }else if("".equals(tableType)){
            ret.put(colTypeName,rowDataArray);
            ret.put(rowTypeName,colData);
        }
        return ret;
    }

    /**
     * 值的原数据 根据数组中存在的值索引信息 塞入到正确的结构中
     * @param data 行宽数组
     * @param rowJSON 具体一行的行内容数据
     */
    private static void processRowData(JSONArray data, JSONObject rowJSON, String contentValueKey){
        // 直接获取数据
        if(rowJSON.containsKey(TextBindAttrs.default_(""))){
            rowJSON.put(contentValueKey,data.get(rowJSON.getIntValue(TextBindAttrs.default_(""))));
            rowJSON.remove(TextBindAttrs.default_(""));
            return;
        }

        Set<String> keys = rowJSON.keySet();

        // 遍历
        for (String key : keys){
            Object value = rowJSON.get(key);
            if(value instanceof JSONArray){
                // 直接处理数组
                JSONArray rowContentArray = (JSONArray)value;
                for (Object object : rowContentArray) {
                    // 如果数组中存在json 则递归向下处理
                    if(object instanceof JSONObject){
                        processRowData(data,(JSONObject) object,contentValueKey);
                    }

                }
            }

        }

    }

    /**
     * Returns the first value key that starts and ends with the marker. Because valueKey is a
     * HashMap, if several keys qualify, the one found first follows the map's iteration order. An
     * empty string means no data value is filled into the rows.
     */
    private static String getContentValueKey(Map<String, List<String>> valueKey) {
        for (String key : valueKey.keySet()) {
            List<String> strings = valueKey.get(key);
            for (String s : strings) {
                if(s.startsWith(TextBindAttrs.default_("")) && s.endsWith(TextBindAttrs.default_("")))
                    return s;

            }
        }
        return "";

    }
    /**
     * tableType selects whether the col_data or the row_data child is checked. The result is true
     * only when that child's direct bindContent contains a dynamic_header; deeper levels are not
     * examined, and when no type is selected the result is false.
     */
    private static boolean isPIVOT(JSONArray childContent,String tableType){
        String colOrRow = "";
        if("".equals(tableType))
                colOrRow = "col_data";
        else if("".equals(tableType))
                colOrRow = "row_data";
        if(HussarUtils.isEmpty(colOrRow))
            return false;
        for (Object child : childContent) {
            JSONObject jsonObject = JSON.parseObject(child.toString());
            String type = jsonObject.getString("bindType");
            if(colOrRow.equals(type)){
                JSONArray bindContent = jsonObject.getJSONArray("bindContent");
                if(HussarUtils.isNotEmpty(bindContent)){
                    for (Object o : bindContent) {
                        JSONObject data = JSON.parseObject(o.toString());
                        String bindType = data.getString("bindType");
                        if("dynamic_header".equals(bindType))
                            return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Runs the text provider for each text node in both lists and merges the results into one
     * ordered object. A node present in both lists is fetched twice, and the later result replaces
     * the earlier one under the same key. Non-text entries are skipped after the lookup. The
     * merged object is then turned into the array that the pivot consumes.
     */
    private static JSONArray buildRowData(JSONArray rowTextContent,BindDataCtx bindDataCtx,JSONArray cloTextContent, DocumentProcessContext ctx){
        JSONObject rowData = new JSONObject(true);
        for (Object child : rowTextContent) {
            JSONObject jsonObject = JSON.parseObject(HussarUtils.toJson(child));
            String bindType = jsonObject.get("bindType").toString();
            BindDataVisitor provider = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType);
            if("text".equals(bindType)){
                JSONObject nodeDataSet = provider.getNodeDataSet(jsonObject, bindDataCtx, ctx);
                if (HussarUtils.isNotEmpty(nodeDataSet)) {
                    rowData.putAll(nodeDataSet);
                }
            }

        }

        for (Object child : cloTextContent) {
            JSONObject jsonObject = JSON.parseObject(HussarUtils.toJson(child));
            String bindType = jsonObject.get("bindType").toString();
            BindDataVisitor provider = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType);
            if("text".equals(bindType)){
                JSONObject nodeDataSet = provider.getNodeDataSet(jsonObject, bindDataCtx, ctx);
                if (HussarUtils.isNotEmpty(nodeDataSet)) {
                    rowData.putAll(nodeDataSet);
                }
            }

        }
        // 原始数据空直接返回
        if(bindDataCtx.isIncrement() && rowData.isEmpty()){
            return null;
        }
        JSONArray rowDataArray = DataBindUtil.convert(rowData);
        return rowDataArray;
    }
}
