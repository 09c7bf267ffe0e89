/*
 * Checks whether a document JSON string's top-level content has had virtual attributes merged.
 * checkVirtualAttrsMerged parses the string, walks the top-level content array and asks
 * hasmergedSection about each object child. It stops at the first section whose attrs hold no keys
 * other than id and draw. Blank input, or input that does not parse as an object, passes.
 */
package com.garnedor.document.word.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 虚拟属性合并校验工具类
 * <p>
 * 用于判断文档模板的 detailContent 是否已完成虚拟属性合并。
 * 若检测到属性仅含 id 和 draw 的 section 节点，则视为未合并，合并校验不通过。
 * </p>
 */
public class VirtualAttrsCheckUtil {

    private static final Logger logger = LoggerFactory.getLogger(VirtualAttrsCheckUtil.class);

    private static final String SECTION_TYPE = "section";
    private static final String ID_ATTR = "id";
    private static final String DRAW_ATTR = "draw";

    private VirtualAttrsCheckUtil() {
    }

    /**
     * 校验 detailContent 的虚拟属性是否已合并
     *
     * @param detailContent 文档 JSON 字符串
     * @return true-合并通过，false-合并不通过（顶层 content 中存在仅含 id+draw 的 section）
     */
    public static boolean checkVirtualAttrsMerged(String detailContent) {
        // Blank input has nothing to check, so it passes rather than failing.
        if (StringUtils.isBlank(detailContent)) {
            return true;
        }

        JSONObject content;
        try {
            content = JSON.parseObject(detailContent);
        } catch (Exception e) {
            // A parse failure is logged and treated as passing, so malformed content does not
            // block on this check.
            logger.warn("detailContent 不是有效的 JSON 对象，跳过虚拟属性合并校验");
            return true;
        }
        if (content == null) {
            return true;
        }

        boolean merged = true;
        // Only the top level is scanned: nested section nodes are not examined, and a missing
        // content array passes.
        JSONArray children = content.getJSONArray("content");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Object child = children.get(i);
                // Entries that are not objects, such as strings or numbers, are skipped. The first
                // failing node ends the scan.
                if (child instanceof JSONObject && !hasmergedSection((JSONObject) child)) {
                    merged = false;
                    break;
                }
            }
        }
        if (!merged) {
            logger.warn("虚拟属性合并校验不通过，文档中存在属性仅含 {} 和 {} 的 section 节点", ID_ATTR, DRAW_ATTR);
        }
        return merged;
    }

    /**
     * 判断单个节点是否为属性仅含 id 和 draw 的 section，是则返回 false，否则返回 true
     */
    private static boolean hasmergedSection(JSONObject node) {
        if (node == null) {
            return true;
        }
        if (SECTION_TYPE.equals(node.getString("type"))) {
            Object attrsObj = node.get("attrs");
            if (attrsObj instanceof JSONObject) {
                Set<String> attrKeys = ((JSONObject) attrsObj).keySet();
                // An empty attrs object also leaves this true, so it counts as unmerged. For
                // example, {id, draw} returns false, while {id, title} stops at title and returns
                // true.
                boolean onlyIdAndDraw = true;
                for (String key : attrKeys) {
                    if (!ID_ATTR.equals(key) && !DRAW_ATTR.equals(key)) {
                        onlyIdAndDraw = false;
                        break;
                    }
                }
                if (onlyIdAndDraw) {
                    return false;
                }
                return true;
            }
        }
        // Non-section nodes pass, as do sections whose attrs are missing or not an object.
        return true;
    }
}
