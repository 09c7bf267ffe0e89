/*
 * Supplies image data for a bound node: the value is read from the node's data source through
 * BindDataSourceUtil and stored under the node's bindKey. Image sources given as a string, or as
 * strings inside a list, are replaced by structures carrying their width and height when
 * DocumentToolUtils can resolve the size. Nodes with no bindKey produce an empty object, and those
 * with no data source produce an empty string under the key. The bean registers itself in
 * BindNodeProvideFactory at startup.
 */
package com.garnedor.document.data.build.binddata.provide.data;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.model.DocImageSize;
import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.common.util.DocumentToolUtils;
import com.garnedor.document.data.build.binddata.empty.BindDataCtx;
import com.garnedor.document.data.build.binddata.empty.BindDataSource;
import com.garnedor.document.data.build.binddata.factory.BindNodeProvideFactory;
import com.garnedor.document.data.build.binddata.model.ImageDataStructure;
import com.garnedor.document.data.build.binddata.node.ImageBindNode;
import com.garnedor.document.data.build.binddata.provide.BindDataVisitor;
import com.garnedor.document.data.build.binddata.util.BindDataSourceUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 文档编辑器绑定数据节点，绑定图片
 */
@Lazy(false)
@Component(ImageNodeDataProvide.provideName)
public class ImageNodeDataProvide implements BindDataVisitor {
    /**
     * 节点的名字
     */
    public static final String provideName = "com.garnedor.data.build.binddata.provide.data.image";

    /**
     * Returns an ImageDataStructure only when src is non-empty and its size resolves; otherwise
     * the same string comes back, so callers receive either type.
     */
    private Object processSingleSrc(String src) {
        if (HussarUtils.isNotEmpty(src)) {
            DocImageSize size = DocumentToolUtils.getImageDimensionBySrc(src);
            if (HussarUtils.isNotEmpty(size)) {
                return new ImageDataStructure(src, size.getWidth(), size.getHeight());
            }
        }
        return src;
    }

    /**
     * Builds a new list with the same order and length, converting only String elements and
     * copying all others as they are; an empty list is returned as given.
     */
    private Object processSrcList(List<?> list) {
        if (HussarUtils.isNotEmpty(list)) {
            List<Object> tempList = new ArrayList<>(list.size());
            for (Object o : list) {
                if (o instanceof String) {
                    tempList.add(processSingleSrc((String) o));
                } else {
                    tempList.add(o);
                }
            }
            return tempList;
        }
        return list;
    }

    /**
     * Chooses by runtime type: a String is handled as one source, a List element by element, and
     * any other value is returned unchanged.
     */
    private Object dealImageSize(Object nodeData) {
        if (HussarUtils.isEmpty(nodeData)) {
            return nodeData;
        }

        if (nodeData instanceof String) {
            return processSingleSrc((String) nodeData);
        } else if (nodeData instanceof List) {
            return processSrcList((List<?>) nodeData);
        } else {
            return nodeData;
        }
    }

    @Override
    public JSONObject getNodeDataSet(JSONObject nodeJsonObj, BindDataCtx bindDataCtx, DocumentProcessContext ctx) {
        // With no bindKey there is no key to store a value under, so nothing is converted or
        // queried.
        if(HussarUtils.isEmpty(nodeJsonObj.get("bindKey"))){
            return new JSONObject();
        }
        ImageBindNode imageBindNode = JsonUtil.convertValue(nodeJsonObj, ImageBindNode.class);
        BindDataSource bindDataSource = imageBindNode.getBindDataSource();
        JSONObject obj = new JSONObject();
        // Without a data source or source type the key is still present, holding an empty string.
        if(HussarUtils.isEmpty(bindDataSource) || HussarUtils.isEmpty(bindDataSource.getBindSourceType())){
            obj.put(imageBindNode.getBindKey(), "");
            return obj;
        }
        // 从数据源中查询数据
        Object nodeData = BindDataSourceUtil.analysisBindDataSourceConfig(bindDataSource, bindDataCtx);
        // Only in incremental binds is a null or empty-string value dropped by returning no key;
        // otherwise that value is stored as it is.
        if (bindDataCtx.isIncrement() && DocumentToolUtils.isNullOrEmptyString(nodeData)) {
            return new JSONObject();
        }
        // Size lookup runs after the incremental check, so values skipped there never have their
        // sizes resolved.
        nodeData = dealImageSize(nodeData);
        obj.put(imageBindNode.getBindKey(), nodeData);
        return obj;
    }

    @PostConstruct
    public void register() {
        BindNodeProvideFactory.register(provideName, this);
    }
}
