/*
 * Builds data sets by dispatching each binding node to the BindDataVisitor registered under its
 * bindType. Both public builders put the "inputParam" and "customParams" entries of the input map,
 * plus the dataset configuration, into a fresh BindDataCtx. They then run buildNodeDetails under a
 * new BUILD_DS process context, log any errors the context collected, and return the result
 * anyway. The private serializeNode instead turns a node tree into BindNode objects by
 * reflectively calling a static factory method chosen by bindType.
 */
package com.garnedor.document.data.build.binddata.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.common.process.enums.DocumentProcessType;
import com.garnedor.document.common.process.executor.DocumentSafeExecutor;
import com.garnedor.document.data.build.binddata.attr.TextBindAttrs;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.factory.BindNodeClassFactory;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.node.BindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.service.DocumentDataSetBuildService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Lazy(false)
@Service(value = "com.garnedor.document.data.build.binddata.service.impl.DocumentDataSetBuildServiceImpl")
public class DocumentDataSetBuildServiceImpl implements DocumentDataSetBuildService {
    private static Logger logger = LoggerFactory.getLogger(DocumentDataSetBuildServiceImpl.class);

    @Override
    public JSONObject buildDataSet(JSONObject dataBindDetails, JSONArray dataSetDetails, Map<String, Map<String, Object>> inputParam) {
        BindDataCtx bindDataCtx = new BindDataCtx();
        // The map itself must not be null; a missing "inputParam" or "customParams" entry just
        // leaves that context value null.
        bindDataCtx.setInputValue(inputParam.get("inputParam"));
        bindDataCtx.setCustomParams(inputParam.get("customParams"));
        bindDataCtx.setDataSetDetails(dataSetDetails);
        DocumentProcessContext documentProcessContext = new DocumentProcessContext(DocumentProcessType.BUILD_DS);
        JSONObject nodeDetails = buildNodeDetails(dataBindDetails, bindDataCtx, documentProcessContext);
        // Errors recorded in the context do not stop the build; full mode logs them at error level
        // and still returns the node details.
        if (documentProcessContext.getCollector().hasError()) {
            logger.error(TextBindAttrs.default_(""), JSON.toJSONString(documentProcessContext.getCollector().getErrors()));
        }
        return nodeDetails;
    }

    @Override
    public JSONObject buildDataSetIncrement(JSONObject dataBindDetails, JSONArray dataSetDetails, Map<String, Map<String, Object>> inputParam) {
        BindDataCtx bindDataCtx = new BindDataCtx();
        bindDataCtx.setInputValue(inputParam.get("inputParam"));
        bindDataCtx.setCustomParams(inputParam.get("customParams"));
        bindDataCtx.setDataSetDetails(dataSetDetails);
        // This flag is what makes providers such as TextNodeDataProvide omit nodes whose resolved
        // value is empty.
        bindDataCtx.setIncrement(true);
        DocumentProcessContext documentProcessContext = new DocumentProcessContext(DocumentProcessType.BUILD_DS);
        JSONObject nodeDetails = buildNodeDetails(dataBindDetails, bindDataCtx, documentProcessContext);
        if (documentProcessContext.getCollector().hasError()) {
            // Increment mode reports the same collected errors at warn level instead.
            logger.warn(TextBindAttrs.default_(""), JSON.toJSONString(documentProcessContext.getCollector().getErrors()));
        }
        return nodeDetails;
    }

    /**
     * Looks up a class name in BindNodeClassFactory under "root" plus the bindType and invokes
     * that class's static serializationNode(documentDataSet, nodeJsonObj, bindDataCtx). It then
     * recurses into the bindContent array and attaches each non-empty child to the parent. A
     * missing class name, class or method gives null.
     */
    private static BindNode serializeNode(JSONObject documentDataSet, JSONObject nodeJsonObj, BindDataCtx bindDataCtx) {
        String bindType = String.valueOf(nodeJsonObj.get("bindType"));
        String className = BindNodeClassFactory.get("root" + bindType);
        if (HussarUtils.isEmpty(className)){
            return null;
        }
        // A ClassNotFoundException leaves this null, and the check below turns that into a null
        // result.
        Method[] declaredMethods = null;
        try {
            Class.forName(className);
            declaredMethods = Class.forName(className).getDeclaredMethods();
        } catch (ClassNotFoundException e) {
            // 类不存在时按无可用方法处理
        }
        BindNode bindNode = null;
        if (HussarUtils.isNotEmpty(declaredMethods)) {
            for (Method method : declaredMethods) {
                // The first declared method with this name is used. A null invoke target means it
                // must be static, and reflection errors are rethrown unchecked.
                if ("serializationNode".equals(method.getName())) {
                    try {
                        bindNode = (BindNode) method.invoke(null, documentDataSet, nodeJsonObj,bindDataCtx);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                }
            }
        } else {
            return null;
        }
        if (HussarUtils.isNotEmpty(bindNode)) {
            if (HussarUtils.isNotEmpty(nodeJsonObj.get("bindContent"))) {
                JSONArray jsonArray = nodeJsonObj.getJSONArray("bindContent");
                for (Object object : jsonArray) {
                    // Each child is re-parsed from its string form, so it is a JSONObject however
                    // the array stores it; children that serialize to null are dropped.
                    BindNode node = serializeNode(documentDataSet, JSON.parseObject(object.toString()),bindDataCtx);
                    if (HussarUtils.isNotEmpty(node)) {
                        // The parent's getBindContent must return a non-null, mutable list.
                        bindNode.getBindContent().add(node);
                    }
                }
            }
        }
        return bindNode;
    }

    @Override
    public JSONObject buildNodeDetails(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
        // String.valueOf turns a missing bindType into "null", so such a node looks up a visitor
        // key ending in that text.
        String bindType = String.valueOf(nodeJsonObj.get("bindType"));
        String mapOtherName = TextBindAttrs.default_("") + bindType;
        // The lookup and the visit run inside the lambda passed to DocumentSafeExecutor.call,
        // together with the context and a label built from the bindType, so an unknown type's
        // IllegalStateException is raised within that call.
        return (JSONObject) DocumentSafeExecutor.call(ctx, mapOtherName, () -> {
            // The key is the shared provider prefix plus the bindType; a provider must register
            // under exactly this form to be found.
            BindDataVisitor nodeAnalysis = BindNodeProvideFactory.get("com.garnedor.data.build.binddata.provide.data." + bindType);
            if (nodeAnalysis == null) {
                throw new IllegalStateException(TextBindAttrs.default_("") + bindType);
            }
            return nodeAnalysis.getNodeDataSet(nodeJsonObj, bindDataCtx, ctx);
        });
    }
}
