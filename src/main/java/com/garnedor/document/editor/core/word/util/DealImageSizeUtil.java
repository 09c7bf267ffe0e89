/*
 * Gives image nodes in an editor document tree a display size when they have none. A depth-first
 * walk finds every image node. For each one whose transform lacks a positive width or height, the
 * picture is loaded and measured through WordImageSource, and its pixel size is written back into
 * the transform in centimetres. The ids of the nodes it changed are appended to the caller's list.
 */
package com.garnedor.document.editor.core.word.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Gives the images of a document their size: an image whose transform has no width and height
 * gets the picture's own size.
 */
public final class DealImageSizeUtil {

    private DealImageSizeUtil() {
    }

    /**
     * Walks the node and all its content. Each image node without a size whose picture can be read
     * gets transform width and height in centimetres (at 96 pixels an inch) and isRealSize true;
     * its id is added to nodeIdList. The nodes are changed in place.
     */
    public static void recursionImageNode(JSONObject node, List<String> nodeIdList) {
        if (node == null) {
            return;
        }
        if ("image".equals(node.getString("type")) && node.getJSONObject("attrs") != null) {
            dealImageNode(node.getJSONObject("attrs"), nodeIdList);
        }
        JSONArray content = node.getJSONArray("content");
        if (content == null) {
            return;
        }
        for (int i = 0; i < content.size(); i++) {
            Object child = content.get(i);
            // Entries of content that are not objects are skipped and not walked.
            if (child instanceof JSONObject) {
                recursionImageNode((JSONObject) child, nodeIdList);
            }
        }
    }

    private static void dealImageNode(JSONObject attrs, List<String> nodeIdList) {
        JSONObject transform = WordImageSource.transformOf(attrs);
        // Both sides must be positive to count as sized, so a transform with width 5 and height 0
        // is sized again from the picture.
        if (transform.getDoubleValue("width") > 0 && transform.getDoubleValue("height") > 0) {
            return;
        }
        int[] size = WordImageSource.pixelSize(WordImageSource.load(attrs.getString("src")));
        // When the src cannot be read or the bytes are no picture, the node stays as it was and
        // its id is not listed.
        if (size == null) {
            return;
        }
        // Example: a picture 960 px wide gives 960 × 2.54 / 96 = 25.4 cm.
        transform.put("width", WordImageSource.pxToCm(size[0]));
        transform.put("height", WordImageSource.pxToCm(size[1]));
        transform.put("isRealSize", true);
        // The attribute keeps the form it had: a JSON string unless it was an object.
        attrs.put("transform", attrs.get("transform") instanceof JSONObject ? transform : transform.toJSONString());
        if (attrs.getString("id") != null) {
            nodeIdList.add(attrs.getString("id"));
        }
    }
}
