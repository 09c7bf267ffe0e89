/*
 * Maps one document of the MongoDB LsOtherData collection: the extra configuration JSON of one
 * sheet, identified by gridKey and sheetIndex, with an ordering number. The otherData accessors
 * work as a pair. The setter passes each dynamicDataStructure value through StringUtil.encode
 * before storing it, and the getter returns a decoded copy, so the field itself keeps the encoded
 * form.
 */
package com.garnedor.document.excel.tools.mongo.model;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 表单文档其他配置json数据实体
 *
 */
@Document(collection = "LsOtherData")
public class ExcelToolLsOtherData {

    /**
     * Mapped to the MongoDB _id of the document.
     */
    @Id
    private String id;
    /**
     * 表单id
     */
    private String gridKey;
    /**
     * sheet页index
     */
    private String sheetIndex;
    /**
     * 其他配置json
     */
    private JSONObject otherData;

    /**
     * 排序
     */
    private int order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGridKey() {
        return gridKey;
    }

    public void setGridKey(String gridKey) {
        this.gridKey = gridKey;
    }

    public String getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(String sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    /**
     * Returns null when nothing is stored. Any other result is a separate object, so edits to it
     * are lost unless they are passed back through setOtherData, which encodes them again.
     */
    public JSONObject getOtherData() {
        // Decodes a copy, so the stored object stays encoded and repeated calls give the same result.
        JSONObject otherData = this.otherData == null ? null : JSONObject.parseObject(this.otherData.toJSONString());
        // Only the presence of the key is checked, so a key that holds null is still passed to
        // decode.
        if(otherData != null && otherData.containsKey("dynamicDataStructure")) {
            otherData.put("dynamicDataStructure", StringUtil.decode(otherData.getString("dynamicDataStructure")));
        }
        // Each level of syncData.initSheet is checked for presence and non-null before going
        // deeper, so {"syncData":{"initSheet":null}} is left as it is.
        if(otherData != null && otherData.containsKey("syncData") && otherData.getJSONObject("syncData") != null &&
                otherData.getJSONObject("syncData").containsKey("initSheet")
                && otherData.getJSONObject("syncData").getJSONObject("initSheet") != null
                && otherData.getJSONObject("syncData").getJSONObject("initSheet").containsKey("dynamicDataStructure")) {
            otherData.getJSONObject("syncData").getJSONObject("initSheet").put("dynamicDataStructure", StringUtil.decode(otherData.getJSONObject("syncData").getJSONObject("initSheet").getString("dynamicDataStructure")));
        }
        return otherData;
    }

    /**
     * Changes the passed object in place and then keeps a reference to it, so the caller's
     * JSONObject ends up holding the encoded values.
     */
    public void setOtherData(JSONObject otherData) {
        if(otherData != null && otherData.containsKey("dynamicDataStructure")) {
            otherData.put("dynamicDataStructure", StringUtil.encode(otherData.getString("dynamicDataStructure")));
        }
        if(otherData != null && otherData.containsKey("syncData") && otherData.getJSONObject("syncData") != null &&
                otherData.getJSONObject("syncData").containsKey("initSheet")
                && otherData.getJSONObject("syncData").getJSONObject("initSheet") != null
                && otherData.getJSONObject("syncData").getJSONObject("initSheet").containsKey("dynamicDataStructure")) {
            otherData.getJSONObject("syncData").getJSONObject("initSheet").put("dynamicDataStructure", StringUtil.encode(otherData.getJSONObject("syncData").getJSONObject("initSheet").getString("dynamicDataStructure")));
        }
        this.otherData = otherData;
    }

    /**
     * A primitive int, so a document without this field reads as 0.
     */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
