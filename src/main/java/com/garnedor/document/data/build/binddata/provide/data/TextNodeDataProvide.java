/*
 * Produces the data set for a text binding node. The bean registers itself with
 * BindNodeProvideFactory at startup. getNodeDataSet then turns a node's JSON into a one-entry
 * object that maps its bindKey to a value resolved from its bind data source. In increment mode an
 * empty result gives an empty object, so the node is left out. The static convertArrayList helpers
 * are separate: they join list values into one string and wrap elements that contain a marker
 * string.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.common.util.DocumentToolUtils;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.empty.BindDataSource;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.TextBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.util.BindDataSourceUtil;
import com.garnedor.document.data.build.binddata.util.MultiColumnPivotTable;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Eager creation matters because the visitor is only reachable through BindNodeProvideFactory
 * after register runs; a lazily created bean would be absent from the factory until something else
 * requested it.
 */
@Lazy(false)
@Component(value = TextNodeDataProvide.provideName)
public class TextNodeDataProvide implements BindDataVisitor {

    /**
     * Key used in BindNodeProvideFactory. DocumentDataSetBuildServiceImpl.buildNodeDetails builds
     * its lookup key by appending the node's bindType to the same prefix, so a node whose bindType
     * is "text" reaches this class.
     */
    public static final String provideName = "com.garnedor.data.build.binddata.provide.data.text";

    @PostConstruct
    public void register() {
        BindNodeProvideFactory.register(provideName, this);
    }

    /**
     * Null or empty lists give an empty string, one element goes through convertSingleElement and
     * larger lists through convertMultipleElements. For example, [x] yields x, while [x, null, y]
     * yields x, the TextBindAttrs.default_ separator, then y.
     */
    public static String convertArrayList(ArrayList<?> inputList) {
        if (inputList == null || inputList.isEmpty()) {
            return "";
        }
        if (inputList.size() == 1) {
            return convertSingleElement(inputList.get(0));
        }
        return convertMultipleElements(inputList);
    }

    private static String convertSingleElement(Object value) {
        if (value == null) {
            return "";
        }
        // Only String values are checked for the MultiColumnPivotTable marker here, whereas
        // convertMultipleElements checks the toString of every element. A matching value is
        // wrapped between the TextBindAttrs.default_ string and the marker.
        if (value instanceof String && ((String) value).contains(MultiColumnPivotTable.instanceof_(""))) {
            return TextBindAttrs.default_("") + value.toString() + MultiColumnPivotTable.instanceof_("");
        }
        return value.toString();
    }

    private static String convertMultipleElements(ArrayList<?> inputList) {
        StringBuilder result = new StringBuilder();
        for (Object obj : inputList) {
            // Null elements are skipped without adding a separator.
            if (obj == null) {
                continue;
            }
            // The separator depends on the builder's length, so it only goes between emitted
            // values. An element whose toString is empty adds nothing and causes no separator
            // before the next one.
            if (result.length() > 0) {
                result.append(TextBindAttrs.default_(""));
            }
            String strValue = obj.toString();
            if (strValue.contains(MultiColumnPivotTable.instanceof_(""))) {
                result.append(TextBindAttrs.default_("")).append(strValue).append(MultiColumnPivotTable.instanceof_(""));
            } else {
                result.append(strValue);
            }
        }
        return result.toString();
    }

    @Override
    public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext documentProcessContext) {
        // A node without a bindKey contributes nothing: the result is an empty object rather than
        // a key with an empty value.
        if (HussarUtils.isEmpty(nodeJsonObj.get("bindKey"))) {
            return new JSONObject();
        }
        TextBindNode textBindNode = (TextBindNode) JsonUtil.convertValue(nodeJsonObj, TextBindNode.class);
        BindDataSource bindDataSource = textBindNode.getBindDataSource();
        JSONObject dataSet = new JSONObject();
        // A node with no data source, or a source without a type, still reports its key, mapped to
        // an empty string.
        if (HussarUtils.isEmpty(bindDataSource) || HussarUtils.isEmpty(bindDataSource.getBindSourceType())) {
            dataSet.put(textBindNode.getBindKey(), "");
            return dataSet;
        }
        Object dataResult = BindDataSourceUtil.analysisBindDataSourceConfig(bindDataSource, bindDataCtx);
        // In increment mode a null or empty resolved value drops the node entirely; in full mode
        // the key is kept with the resolved value as is.
        if (bindDataCtx.isIncrement() && DocumentToolUtils.isNullOrEmptyString(dataResult)) {
            return new JSONObject();
        }
        dataSet.put(textBindNode.getBindKey(), dataResult);
        return dataSet;
    }
}
