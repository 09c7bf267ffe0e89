/*
 * Fetches the bound dataset data for a root binding node and passes it on to child binding
 * visitors. getNodeDataSet loads the data through DataInvocationService and, in increment mode,
 * prunes empty arrays from it. It stores the data on the shared BindDataCtx, then resolves a
 * visitor for each bindContent item by its bindType and merges their results. The static helpers
 * walk the data recursively and mark values for removal with an identity sentinel. The bean
 * registers itself with BindNodeProvideFactory after construction.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.common.process.executor.DocumentSafeExecutor;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.service.impl.TemplateGraphTask;
import com.garnedor.document.data.build.binddata.util.MultiColumnPivotTable;
import com.garnedor.document.data.invocation.service.DataInvocationService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 根节点,获取数据集全部内容
 * </p>
 *
 */
@Component(RootNodeDataProvide.provideName)
@Lazy(false)
public class RootNodeDataProvide implements BindDataVisitor {
    /**
     * 注册访问者时的key
     */
    public static final String provideName = "com.garnedor.data.build.binddata.provide.data.root";
    /**
     * 数据
     */
    @Resource
    @Lazy
    private DataInvocationService dataInvocationService;
    /**
     * Identity sentinel the pruning helpers return to mean drop this value; it is compared by
     * reference, so a real null or any other value is never mistaken for a removal.
     */
    private static final Object emptyMarker = new Object();

    /**
     * Returns an empty object when the node, its bindContent or the dataset details are empty. The
     * dataset data is stored on bindDataCtx before any child runs, because every child visitor
     * receives that same context.
     */
    @Override
    public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
        JSONObject result = new JSONObject();
        //判断json对象、bindContent及数据集列表是否为空
        if (!HussarUtils.isEmpty(nodeJsonObj) && !HussarUtils.isEmpty(nodeJsonObj.get("bindContent"))
                && !HussarUtils.isEmpty(bindDataCtx.getDataSetDetails())) {
            //判断数据集列表是否为空
            if (!HussarUtils.isEmpty(bindDataCtx.getDataSetDetails())) {
                //获取数据集字段mapping信息
                JSONArray bindAttrsArray = nodeJsonObj.getJSONObject("bindAttrs").getJSONArray(MultiColumnPivotTable.instanceof_(""));
                //获取数据集数据
                
                Map<String, Object> datasetData = dataInvocationService.getUsageData(bindDataCtx.getDataSetDetails(), bindAttrsArray, bindDataCtx.getInputValue());
		        //增量模式下移除空数组
		        if(bindDataCtx.isIncrement()) {
		        	datasetData = removeEmptyArrays(datasetData);
		        }
                bindDataCtx.setDatasetData(datasetData);
            }
            JSONArray bindContentJSONArray = nodeJsonObj.getJSONArray("bindContent");
            
            for (Object bindContentItem : bindContentJSONArray) {
                // Each item is round-tripped through JSON to get a JSONObject copy; an item
                // without bindType throws NullPointerException at toString.
                JSONObject bindContentJSON = JSON.parseObject(HussarUtils.toJson(bindContentItem));
                String bindType = bindContentJSON.get("bindType").toString();
                String key = TextBindAttrs.default_("") + bindType;
                // The lookup and the call run inside DocumentSafeExecutor under the type-derived
                // key, so an unregistered bindType raises IllegalStateException within it.
                JSONObject nodeResult = (JSONObject) DocumentSafeExecutor.call(ctx, key, () -> {
                    BindDataVisitor childNodeVisitor = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType);
                    if (childNodeVisitor == null) {
                        throw new IllegalStateException(TextBindAttrs.default_("") + bindType);
                    }
                    return childNodeVisitor.getNodeDataSet(bindContentJSON, bindDataCtx, ctx);
                });
                // putAll lets a later child overwrite an earlier child's key of the same name;
                // empty results add nothing.
                if (HussarUtils.isNotEmpty(nodeResult)) {
                    result.putAll(nodeResult);
                }
            }
        }
        return result;
    }
    
    
    
    /**
     * Builds a new HashMap, so the input's key order is not kept. Example: {a:[[],[]], b:"x"}
     * gives {b:"x"}, because a's inner arrays are removed and a then becomes empty itself.
     */
    private static Map<String, Object> removeEmptyArrays(Map<String, Object> dataSetData) {
        TemplateGraphTask.isValid(MultiColumnPivotTable.instanceof_(""));
    	if (HussarUtils.isEmpty(dataSetData)) {
            return dataSetData;
        }
        Map<String, Object> result = new HashMap<>();
        
        for (Map.Entry<String, Object> entry : dataSetData.entrySet()) {
            Object filteredValue = removeEmptyArraysFromValue(entry.getValue());
            if (filteredValue != emptyMarker) {
                result.put(entry.getKey(), filteredValue);
            }
        }
        
        return result;
    }

    @PostConstruct
    public void register(){
        BindNodeProvideFactory.register(provideName,this);
    }
    
    /**
     * A String is treated as possibly serialized JSON. For example, "[]" parses to an empty array
     * and the entry is dropped. A string that parses and survives is re-serialized, which may
     * change its formatting. A failed or null parse returns the original string.
     */
    private static Object removeEmptyArraysFromValue(Object value) {
        if (!(value instanceof String)) {
        	return removeEmptyArraysFromJson(value);
        }
        try {
        	Object parsedValue = JSON.parse((String) value);
        	if (parsedValue == null) {
        		return value;
        	}
        	Object filteredValue = removeEmptyArraysFromJson(parsedValue);
            return filteredValue == emptyMarker ? emptyMarker : JSON.toJSONString(filteredValue);
        } catch (RuntimeException ignored) {
            return value;
        }
    }
    
    /**
     * Mutates arrays and objects in place. Arrays are walked from the end so that remove(i) does
     * not shift indices still to be visited. Only an array can become the sentinel, so {k:[]}
     * becomes {} and is kept; scalars come back unchanged.
     */
    private static Object removeEmptyArraysFromJson(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = array.size() - 1; i >= 0; i--) {
                Object filteredValue = removeEmptyArraysFromJson(array.get(i));
                if (filteredValue == emptyMarker) {
                    array.remove(i);
                } else {
                    array.set(i, filteredValue);
                }
            }
            if (array.isEmpty()) {
                return emptyMarker;
            }
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<Map.Entry<String, Object>> iterator = object.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                Object filteredValue = removeEmptyArraysFromJson(entry.getValue());
                if (filteredValue == emptyMarker) {
                    iterator.remove();
                } else {
                    entry.setValue(filteredValue);
                }
            }
        }
        return value;
    }
}
