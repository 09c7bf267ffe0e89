/*
 * Turns nested header JSON into one record per leaf, and rebuilds each leaf as a nested record
 * rooted at a chosen group level for leaf-aligned headers. expandHeaderLeafItems either hands off
 * to NodeFieldLookup.traverseNestedDataFull or sends each chain from traverseLeafChains through
 * buildLeafAlignedRecord. collectRowHeaderChains builds [ancestors, leaf, index path] triples from
 * template nodes along a key path. zeroNonAnchorGroupHeaderSpans takes one such triple plus its
 * rebuilt row and edits that row's colspanData in place, so that under each merge owner only the
 * all-zero index path keeps its span.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 表头叶子链（leaf chain）处理工具：
 *   - 把多层嵌套的表头节点展平成"每条叶子一条记录"；
 *   - 把叶子记录按目标分组层重建回嵌套结构；
 *   - 在 headerLeafAligned 模式下，非锚点分组层的 colspanData 归零。
 */
final class HeaderLeafChainUtils {

    private HeaderLeafChainUtils() {
    }

    /**
     * 表头叶子对齐展平：headerLeafAligned=true 时按叶子对齐（每个叶子一条记录，
     * 以 currdynamicTitleIndex 所在分组层为根重建记录）；否则沿用 traverseNestedDataFull 多层遍历。
     */
    static List<Object> expandHeaderLeafItems(Object item, List<String> dynamicTitles, int currdynamicTitleIndex, boolean isHeaderLeafAligned) {
        // With alignment off, the multi-level traversal runs from depth 1 toward the same target
        // index.
        if (!isHeaderLeafAligned) {
            return NodeFieldLookup.traverseNestedDataFull(item, dynamicTitles, 1, currdynamicTitleIndex);
        }
        List<Object> leafItems = new ArrayList<>();
        // Each chain yields exactly one record, so the result size equals the number of leaves
        // found.
        for (Object[] chain : traverseLeafChains(item)) {
            leafItems.add(buildLeafAlignedRecord(chain, currdynamicTitleIndex));
        }
        return leafItems;
    }

    /**
     * 沿多层数组向下遍历，返回所有叶子链：[ [父链节点列表], [对应键列表] ]。
     * 叶子判定：节点本身无非空数组键（自身为值节点）。
     */
    static List<Object[]> traverseLeafChains(Object data) {
        List<Object[]> chains = new ArrayList<>();
        walkLeafChain(data, new ArrayList<>(), new ArrayList<>(), chains);
        return chains;
    }

    /**
     * Depth-first walk that copies nodes and keys for each branch, so sibling branches never share
     * a path list; keys always has one entry fewer than nodes. A value that is not a JSONObject,
     * such as a scalar inside a child array, yields no chain. Example: {a:[{x:1},{y:2}]} gives two
     * chains, each with nodes [root, leaf] and keys [a].
     */
    private static void walkLeafChain(Object node, List<Object> nodes, List<String> keys, List<Object[]> chains) {
        if (!(node instanceof JSONObject)) {
            return;
        }
        JSONObject obj = (JSONObject) node;
        List<String> childKeys = new ArrayList<>();
        for (String k : obj.keySet()) {
            // Span maps are skipped so they never count as a nested level.
            if ("colspanData".equals(k) || "rowspanData".equals(k)) continue;
            if (obj.get(k) instanceof JSONArray && !((JSONArray) obj.get(k)).isEmpty()) {
                childKeys.add(k);
            }
        }
        // A node with no non-empty array value is a leaf and is the last entry of its chain's node
        // list.
        if (childKeys.isEmpty()) {
            List<Object> nextNodes = new ArrayList<>(nodes);
            nextNodes.add(obj);
            chains.add(new Object[]{nextNodes, new ArrayList<>(keys)});
            return;
        }
        // When a node has several array keys, chains are produced for every key in the object's
        // key order.
        for (String k : childKeys) {
            JSONArray sub = (JSONArray) obj.get(k);
            for (int i = 0; i < sub.size(); i++) {
                List<Object> nextNodes = new ArrayList<>(nodes);
                nextNodes.add(obj);
                List<String> nextKeys = new ArrayList<>(keys);
                nextKeys.add(k);
                walkLeafChain(sub.get(i), nextNodes, nextKeys, chains);
            }
        }
    }

    /**
     * 把一条叶子链按目标分组层 levelIndex 重建为「该层节点为根」的嵌套记录：
     * 从叶子开始逐层向上包裹（复制上层节点的非数组字段），直到 nodes[levelIndex] 所在层。
     */
    static Object buildLeafAlignedRecord(Object[] chain, int levelIndex) {
        // keys.get(d - 1) names the array inside nodes[d - 1] that holds nodes[d].
        List<Object> nodes = (List<Object>) chain[0];
        List<String> keys = (List<String>) chain[1];
        // levelIndex 可能等于/超出 nodes 长度，钳到最大下标即为末层节点
        int baseIndex = Math.min(levelIndex, nodes.size() - 1);
        // The leaf node itself is reused, not copied, as the innermost value.
        Object rebuilt = nodes.get(nodes.size() - 1);
        for (int d = nodes.size() - 1; d > baseIndex; d--) {
            JSONObject wrap = new JSONObject(true);
            Object prev = nodes.get(d - 1);
            if (prev instanceof JSONObject) {
                for (String k : ((JSONObject) prev).keySet()) {
                    Object v = ((JSONObject) prev).get(k);
                    // Array fields are dropped so the record carries only the current branch, not
                    // its siblings.
                    if (!(v instanceof JSONArray)) {
                        wrap.put(k, v);
                    }
                }
            }
            JSONArray wrapArr = new JSONArray();
            wrapArr.add(rebuilt);
            wrap.put(keys.get(d - 1), wrapArr);
            rebuilt = wrap;
        }
        return rebuilt;
    }

    /**
     * 沿 headerLevelPath 收集「按行表头段」的全部叶子单元格链：
     * [ [根到该叶父节点的祖先对象链], 叶子节点, 叶子单元格位置路径 ]（均为模板原始节点）。
     */
    static void collectRowHeaderChains(Object items, JSONArray headerLevelPath, int depth,
                                        List<Object> ancestors, List<Integer> idxPath, List<Object[]> chains) {
        // headerLevelPath.getString(depth) names the key at each depth. Above the last path depth,
        // only JSONObject elements whose next-key value is a JSONArray are descended. At the last
        // depth, every element becomes a chain whatever its type. ancestors excludes the leaf, and
        // idxPath holds one index per level. Example, starting at depth 0 with empty lists: path
        // [a,b] and two groups each with b:[x,y] give idxPath [0,0],[0,1],[1,0],[1,1].
        if (!(items instanceof JSONArray)) {
            return;
        }
        JSONArray arr = (JSONArray) items;
        // Using >= means a one-key path treats the given array itself as the leaves.
        if (depth >= headerLevelPath.size() - 1) {
            for (int pos = 0; pos < arr.size(); pos++) {
                List<Integer> nextIdx = new ArrayList<>(idxPath);
                nextIdx.add(pos);
                chains.add(new Object[]{new ArrayList<>(ancestors), arr.get(pos), nextIdx});
            }
            return;
        }
        String nextKey = headerLevelPath.getString(depth + 1);
        for (int pos = 0; pos < arr.size(); pos++) {
            Object it = arr.get(pos);
            Object sub = it instanceof JSONObject ? ((JSONObject) it).get(nextKey) : null;
            if (sub instanceof JSONArray) {
                List<Object> nextAncestors = new ArrayList<>(ancestors);
                nextAncestors.add(it);
                List<Integer> nextIdx = new ArrayList<>(idxPath);
                nextIdx.add(pos);
                collectRowHeaderChains(sub, headerLevelPath, depth + 1, nextAncestors, nextIdx, chains);
            }
        }
    }

    /**
     * 表头叶子对齐专用：对模板表头区声明了 verticalSameCombine 的每个合并源，
     * 若该条链在归属层之下不是全 0 路径（非锚点），则把 rebuiltRow 中归属层节点的
     * colspanData[合并源] 归零；锚点保留原 colspan。
     * rebuiltRow 是重建后的根节点，沿各层首个子节点逐层定位。
     */
    static void zeroNonAnchorGroupHeaderSpans(Object rebuiltRow, Object[] chain,
                                               JSONArray headerLevelPath, JSONArray rowList) {
        if (chain == null) {
            return;
        }
        // The chain layout is the one built by collectRowHeaderChains, with ancestors index d
        // matching idxPath index d.
        List<Integer> idxPath = (List<Integer>) chain[2];
        List<Object> ancestors = (List<Object>) chain[0];
        if (rebuiltRow == null || idxPath == null || ancestors == null) {
            return;
        }
        // 模板表头区声明了 bindData.rules.verticalSameCombine=true 的合并源集合
        Set<String> mergeKeys = new LinkedHashSet<>();
        // All template rows are scanned. Only cells bound to area "header" with a truthy
        // verticalSameCombine add their dataset, and the set drops duplicates.
        for (int r = 0; rowList != null && r < rowList.size(); r++) {
            JSONObject tplRow = rowList.getJSONObject(r);
            JSONArray content = tplRow == null ? null : tplRow.getJSONArray("content");
            for (int c = 0; content != null && c < content.size(); c++) {
                JSONObject cell = content.getJSONObject(c);
                JSONObject bind = ReportJsonUtils.attrsOf(cell).getJSONObject("bindData");
                if (bind == null || !"header".equals(bind.getString("bindArea"))) continue;
                JSONObject rules = bind.getJSONObject("rules");
                if (rules == null || !ReportJsonUtils.isTruthy(rules.get("verticalSameCombine"))) continue;
                String key = MergeSpanCalculator.getCellDataset(cell).getString("dataset");
                if (ReportJsonUtils.isTruthy(key)) {
                    mergeKeys.add(key);
                }
            }
        }
        if (mergeKeys.isEmpty()) {
            return;
        }
        for (String key : mergeKeys) {
            // 归属层：本条记录中承载该合并源标量值的最深祖先
            int ownerLevel = -1;
            // Later matches overwrite earlier ones, so the deepest ancestor holding a non-null
            // scalar under the key wins.
            for (int d = 0; d < ancestors.size(); d++) {
                Object anc = ancestors.get(d);
                if (anc instanceof JSONObject && ((JSONObject) anc).containsKey(key)) {
                    Object v = ((JSONObject) anc).get(key);
                    if (!(v instanceof JSONObject) && !(v instanceof JSONArray) && v != null) {
                        ownerLevel = d;
                    }
                }
            }
            if (ownerLevel < 0) continue;
            // 归属层之下全为 0 即锚点，保留原 colspan
            boolean isAnchor = true;
            // The index at the owner level itself is not checked. Example: ownerLevel 0 with
            // idxPath [2,0,0] is an anchor, while [2,0,1] is not.
            for (int i = ownerLevel + 1; i < idxPath.size(); i++) {
                if (idxPath.get(i) != 0) {
                    isAnchor = false;
                    break;
                }
            }
            if (isAnchor) continue;
            // 非锚点：沿首个子节点从 rebuiltRow 下钻到归属层节点，归零其 colspanData[key]
            Object nodeObj = rebuiltRow;
            // Starting from the rebuilt root, the walk follows path keys 1 through ownerLevel and
            // takes element 0 each time; it ends as null if a level is missing or empty.
            for (int d = 1; d <= ownerLevel && nodeObj != null; d++) {
                nodeObj = firstOfNested(nodeObj, headerLevelPath.getString(d));
            }
            if (!(nodeObj instanceof JSONObject)) continue;
            JSONObject node = (JSONObject) nodeObj;
            Object csRaw = node.get("colspanData");
            // The colspanData object is replaced rather than edited, so a map shared by reference
            // with another node keeps its values.
            JSONObject newCs = new JSONObject(true);
            if (csRaw instanceof JSONObject) {
                newCs.putAll((JSONObject) csRaw);
            }
            newCs.put(key, 0);
            node.put("colspanData", newCs);
        }
    }

    /**
     * Returns the first element under key, or null when the node is not an object or the value is
     * missing, not an array, or empty.
     */
    private static Object firstOfNested(Object node, String key) {
        if (!(node instanceof JSONObject)) return null;
        Object v = ((JSONObject) node).get(key);
        return (v instanceof JSONArray && !((JSONArray) v).isEmpty()) ? ((JSONArray) v).get(0) : null;
    }
}
