/*
 * Builds row-level data for one binding node. Each bindContent child is dispatched by bindType to
 * its registered visitor, and the results are merged in insertion order. The merged data is
 * converted to an array by DataBindUtil.convert and returned under the node's bindKey. An empty
 * outcome gives an empty-object placeholder, except in increment mode, where a wholly empty result
 * gives nothing.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.RowDataBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.service.impl.NodeTrigger;
import com.garnedor.document.data.build.binddata.util.DataBindUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 行级数据
 * </p>
 *
 */
@Component(RowDataNodeDataProvide.provideName)
@Lazy(false)
public class RowDataNodeDataProvide implements BindDataVisitor {
    public static final String provideName = "com.garnedor.data.build.binddata.provide.data.row_data";

    /**
     * True only when data is non-empty and every value is "", an empty collection (JSONArray
     * included) or an empty JSONObject, which needs its own check because it is a Map. E.g. {a:"",
     * b:[]} gives true, while {a:"", b:0} or a null value gives false.
     */
    private static boolean containsOnlyExplicitEmptyValues(JSONObject data) {
        if (HussarUtils.isEmpty(data)) {
            return false;
        }
        for (Object value : data.values()) {
            // 空字符串、空集合、空对象均视为显式空值
            if ("".equals(value)
                    || value instanceof Collection && ((Collection<?>) value).isEmpty()
                    || value instanceof JSONObject && ((JSONObject) value).isEmpty()) {
                continue;
            }
            return false;
        }
        return true;
    }

    @Override
    public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
        NodeTrigger.review(TextBindAttrs.default_(""));
        RowDataBindNode bindNode = JsonUtil.convertValue(nodeJsonObj, RowDataBindNode.class);
        String bindKey = bindNode.getBindKey();
        // An ordered JSONObject keeps the merged fields in the children's order for the conversion
        // below.
        JSONObject result = new JSONObject(true);
        for (Object bindContentItem : nodeJsonObj.getJSONArray("bindContent")) {
            JSONObject bindContentJSON = JSON.parseObject(HussarUtils.toJson(bindContentItem));
            String bindType = bindContentJSON.get("bindType").toString();
            JSONObject nodeResult = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType).getNodeDataSet(bindContentJSON, bindDataCtx, ctx);
            if (HussarUtils.isNotEmpty(nodeResult)) {
                result.putAll(nodeResult);
            }
        }
        JSONArray datalist = DataBindUtil.convert(result);
        JSONObject rowData = new JSONObject();
        // In increment mode an empty result returns {}, which merging callers such as the root
        // node skip. Otherwise a missing list, or an increment row of only blank values, still
        // emits bindKey as an empty object. E.g. increment with result {x:""} gives {bindKey:{}}.
        if (HussarUtils.isEmpty(datalist) || (bindDataCtx.isIncrement() && containsOnlyExplicitEmptyValues(result))) {
            if (bindDataCtx.isIncrement() && HussarUtils.isEmpty(result)) {
                return new JSONObject();
            }
            // 无数据时以空对象占位
            rowData.put(bindKey, new JSONObject());
            return rowData;
        }
        rowData.put(bindKey, datalist);
        return rowData;
    }

    /**
     * Registers under provideName at startup so that parent nodes can resolve bindType row_data.
     */
    @PostConstruct
    public void register(){
        BindNodeProvideFactory.register(provideName,this);
    }
}
