/*
 * Fills bound report data into a document held as fastjson node trees, where each node carries
 * type, attrs and content. reportRecursionContent walks a node's children from last to first and
 * hands each to ReportNodeTraverser.reportProcessNode, dropping children that come back null and
 * inserting a clone beside any flagged needClone. While walking it records the current sectPr and
 * paragraph in DealReport static fields, which reportProcessImageNode reads later. For word data
 * whose first node is neither text nor image, reportProcessImageNode stores the nodes in
 * DealReport.curElnNodeMap under the current paragraph's id, and reportProcessParagraph later
 * returns those nodes in place of that paragraph. Because this state is shared through statics,
 * curParagraph must be set before image processing reads it, and the map must be filled before
 * paragraphs are processed.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers; the private constructor blocks instantiation.
 */
final class ReportNodeProcessors {
  private static final Logger LOGGER = LoggerFactory.getLogger(ReportNodeProcessors.class);
  private ReportNodeProcessors() {
  }

  /**
   * Depth-first walk over every object and array reachable from node; any object whose type is
   * "text" and whose text is missing or null gets a single space, so {"type":"text"} becomes
   * {"type":"text","text":" "}. Strings, numbers and null end the recursion.
   */
  static void fillMissingTextNodeText(Object node) {
    if (node instanceof JSONObject) {
      JSONObject obj = (JSONObject) node;
      if ("text".equals(obj.getString("type")) && obj.get("text") == null) {
        // The put runs before the entrySet loop starts, so the map is not changed while it is
        // being iterated.
        obj.put("text", " ");
      }
      for (Map.Entry<String, Object> entry : obj.entrySet()) {
        fillMissingTextNodeText(entry.getValue());
      }
    } else if (node instanceof JSONArray) {
      for (Object item : (JSONArray) node) {
        fillMissingTextNodeText(item);
      }
    }
  }

  /**
   * Returns node's content array, processed in place, or a new empty array when node or its
   * content is null. repeatarea and table nodes come back with their children untouched. Iterating
   * from last to first means removing index i, or inserting before it, never shifts entries that
   * have not yet been visited.
   */
  static JSONArray reportRecursionContent(JSONObject node) {
    JSONArray content = node == null ? null : node.getJSONArray("content");
    // When node is null, content is null and the || short-circuits before node.getString is
    // reached.
    if (content == null || "repeatarea".equals(node.getString("type")) || "table".equals(node.getString("type"))) {
      return content == null ? new JSONArray() : content;
    }
    JSONObject nodeAttrs = ReportJsonUtils.attrsOf(node);
    for (int i = content.size() - 1; i >= 0; i--) {
      // These statics are set again before every child because processing an earlier sibling runs
      // reportProcessNode, which could overwrite them; resetting them gives each child this node's
      // values.
      if (nodeAttrs != null && nodeAttrs.getString("sectPr") != null) {
        DealReport.curSectPr = nodeAttrs.getString("sectPr");
      }
      if ("paragraph".equals(node.getString("type"))) {
        DealReport.curParagraph = node;
      }
      Object item = content.get(i);
      // A child that is not a JSON object is treated the same as one the traverser rejects and is
      // spliced out below.
      JSONObject subNode = item instanceof JSONObject ? (JSONObject) item : null;
      JSONObject processed = subNode == null ? null
          : ReportNodeTraverser.reportProcessNode(subNode, i, content, node);
      // A null result removes the child; since i only counts down, the removal does not affect
      // later visits.
      if (processed == null) {
        ReportJsonUtils.splice(content, i, 1);
        continue;
      }
      content.set(i, processed);
      JSONObject pAttrs = ReportJsonUtils.attrsOf(processed);
      // The original is kept with ruleHiddenNode true, and a deep clone is inserted ahead of it at
      // i. Because needClone is cleared before cloning, the clone carries needClone false and
      // cannot trigger another clone. Example: content [A,B] with B flagged at i=1 becomes
      // [A,B',B]; i++ gives 2, the loop's i-- brings it back to 1, so B' is processed next, then
      // A.
      if (pAttrs != null && Boolean.TRUE.equals(pAttrs.getBoolean("needClone"))) {
        pAttrs.put("needClone", false);
        pAttrs.put("ruleHiddenNode", true);
        // The value is read before cloning and written back afterwards as a plain boolean, so a
        // missing hiddenNode becomes false on the original.
        boolean isHidden = Boolean.TRUE.equals(processed.getBoolean("hiddenNode"));
        JSONObject cloneNode = ReportJsonUtils.deepClone(processed);
        JSONObject cAttrs = ReportJsonUtils.attrsOf(cloneNode);
        cAttrs.put("id", WordEditorSupport.getUUid());
        cAttrs.put("ruleHiddenNode", false);
        cAttrs.put("isRepeatClone", true);
        cAttrs.put("isCurrentReplace", true);
        processed.put("hiddenNode", isHidden);
        // Gives the clone and its descendants fresh ids so they do not collide with the
        // original's.
        ReportNodeBuilder.changeAllNodeId(cloneNode);
        content.add(i, cloneNode);
        i++;
      }
    }
    return content;
  }

  /**
   * Boolean true or the string "true" gives a checked box, and false or "false" gives an empty
   * box. Any other value is converted to a string; null is passed as null to orDefault with a
   * single-space fallback.
   */
  static String checkboxText(Object replaceText) {
    if (Boolean.TRUE.equals(replaceText) || "true".equals(String.valueOf(replaceText))) {
      return "☑";
    } else if (Boolean.FALSE.equals(replaceText) || "false".equals(String.valueOf(replaceText))) {
      return "☐";
    } else {
      String s = replaceText == null ? null : String.valueOf(replaceText);
      return ReportJsonUtils.orDefault(s, " ");
    }
  }

  /**
   * Resolves the data key from a non-empty replaceAgainDataSet, otherwise from bindData.dataset,
   * and reads the value from DealReport.jsonContent. Returns the node that now sits at index in
   * parentArr, which is the first new node when several were spliced in, or null so that
   * reportRecursionContent removes it.
   */
  static JSONObject reportProcessImageNode(JSONObject subNode, int index, JSONArray parentArr, JSONObject parentNode) {
    ReportNodeBuilder.backfillImagePosType(subNode);
    JSONObject attrs = ReportJsonUtils.attrsOf(subNode);
    // A snapshot taken before attrs are changed; the chart branch reads its original transform
    // from it.
    JSONObject subNodeClone = ReportJsonUtils.deepClone(subNode);
    JSONObject bindData = attrs == null ? null : attrs.getJSONObject("bindData");
    // The rule is evaluated on the unmodified node, and its result is stored as a boolean; a null
    // ruleInfo gives false.
    JSONObject ruleInfo = RuleEvaluator.getNodeRuleInfo(subNode, DealReport.jsonContent, DealReport.docRules, false, null);
    if (attrs != null) {
      attrs.put("ruleHiddenNode", ruleInfo != null && Boolean.TRUE.equals(ruleInfo.getBoolean("ruleHidden")));
    }
    String replaceAgainDataSet = attrs == null ? null : attrs.getString("replaceAgainDataSet");
    String dataKey = replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()
        ? replaceAgainDataSet
        : bindData == null ? null : bindData.getString("dataset");
    Object dataValueObj = DealReport.jsonContent != null && dataKey != null ? DealReport.jsonContent.get(dataKey) : null;
    // Returning null makes reportRecursionContent splice this node out of its parent.
    if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("isRepeatClone")) && dataValueObj != null) {
      //克隆的一次性已经绑定数据的图片应当抛弃
      return null;
    }
    // A node that has neither a non-empty replaceAgainDataSet nor bindData.isBindData true is
    // returned unchanged.
    if (!(replaceAgainDataSet != null && !replaceAgainDataSet.isEmpty()) && !(bindData != null && Boolean.TRUE.equals(bindData.getBoolean("isBindData")))) {
      return subNode;
    }
    String replaceType = dataValueObj instanceof JSONObject ? ((JSONObject) dataValueObj).getString("type") : null;
    // Object values typed image, chart or word take this path; every other value falls through to
    // the generic transform handling below.
    if (dataValueObj != null && ("image".equals(replaceType) || "chart".equals(replaceType) || "word".equals(replaceType))) {
      if ("word".equals(replaceType)) {
        JSONObject pageOption = DealReport.getPageOption();
        // Usable section width is page width minus the left and right margins; width 21 with
        // margins of 2.5 each gives 16, in the page option's own units.
        double sectionWidth = pageOption.getDoubleValue("width") - pageOption.getDoubleValue("right") - pageOption.getDoubleValue("left");
        Object value = ((JSONObject) dataValueObj).get("value");
        JSONArray wordNodes = value instanceof JSONArray ? (JSONArray) value : value instanceof String ? ReportJsonUtils.parseOrderedArray((String) value) : null;
        JSONArray insertNodes = WordNodesJsonProcessor.handleWordNodesJSON(ReportJsonUtils.deepClone(wordNodes), sectionWidth, dataKey);
        // An empty result hides the image but keeps the node in place.
        if (insertNodes == null || insertNodes.isEmpty()) {
          if (attrs != null) {
            attrs.put("hiddenImage", true);
          }
        } else {
          JSONObject firstNode = insertNodes.getJSONObject(0);
          JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
          boolean allNodeIsClone = pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone"));
          // A text or image first node means the inserted nodes replace the image at index
          // directly. Otherwise the image stays, and its nodes are parked under the current
          // paragraph's id for reportProcessParagraph to swap in later.
          if ("text".equals(firstNode.getString("type"))) {
            ReportJsonUtils.replaceWithNodes(parentArr, index, insertNodes);
            return firstNode;
          } else if ("image".equals(firstNode.getString("type"))) {
            WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataKey, allNodeIsClone);
            ReportJsonUtils.replaceWithNodes(parentArr, index, insertNodes);
            return firstNode;
          } else {
            WordNodesJsonProcessor.handleReplaceNodes(insertNodes, dataKey, allNodeIsClone);
            JSONObject curAttrs = ReportJsonUtils.attrsOf(DealReport.curParagraph);
            if (curAttrs != null) {
              DealReport.curElnNodeMap.put(curAttrs.getString("id"), insertNodes);
            }
          }
        }
        return subNode;
      }
      // A single value is wrapped in a one-element array and written back into the dataset, so
      // later reads of that dataset see an array.
      Object value = ((JSONObject) dataValueObj).get("value");
      JSONArray valueArr;
      if (value instanceof JSONArray) {
        valueArr = (JSONArray) value;
      } else {
        valueArr = new JSONArray();
        valueArr.add(value);
        ((JSONObject) dataValueObj).put("value", valueArr);
      }
      JSONArray singleImageNodes = WordEditorSupport.handleElnSingleImage(valueArr);
      JSONObject pNodeAttrs = ReportJsonUtils.attrsOf(parentNode);
      WordNodesJsonProcessor.handleReplaceNodes(singleImageNodes == null ? new JSONArray() : singleImageNodes, dataKey,
          pNodeAttrs != null && Boolean.TRUE.equals(pNodeAttrs.getBoolean("isRepeatClone")));
      // With no generated nodes the original image is kept; otherwise the generated nodes replace
      // it at index and the first one is returned.
      if (singleImageNodes == null || singleImageNodes.isEmpty()) {
        return subNode;
      } else {
        ReportJsonUtils.replaceWithNodes(parentArr, index, singleImageNodes);
        return singleImageNodes.getJSONObject(0);
      }
    }
    boolean isSign = attrs != null && "sign".equals(attrs.getString("type"));
    // An attrs type of "line" marks a chart node, whose size is taken from its own stored
    // transform further below.
    boolean isChart = attrs != null && "line".equals(attrs.getString("type"));
    // Starts from the node's parsed transform, or from an empty ordered object if it is absent or
    // cannot be parsed; isRealSize is then reset to false.
    JSONObject transformObj = attrs != null && attrs.getString("transform") != null
        ? ReportJsonUtils.parseOrNull(attrs.getString("transform"))
        : new JSONObject(true);
    if (transformObj == null) {
      transformObj = new JSONObject(true);
    }
    transformObj.put("isRealSize", false);
    // fit defaults to true when attrs or the fit key is missing; a fitting image has its size
    // zeroed unless the data supplies one.
    boolean isFit = attrs == null || attrs.get("fit") == null || Boolean.TRUE.equals(attrs.getBoolean("fit"));
    if (isFit) {
      transformObj.put("width", 0);
      transformObj.put("height", 0);
    }
    if (dataValueObj instanceof JSONObject) {
      JSONObject dv = (JSONObject) dataValueObj;
      // Only object data with both width and height non-zero sets a real size, with pixels
      // converted through px2cm.
      if (dv.getDoubleValue("width") != 0 && dv.getDoubleValue("height") != 0 && isFit) {
        transformObj.put("width", PixelCalculator.px2cm(dv.getDoubleValue("width")));
        transformObj.put("height", PixelCalculator.px2cm(dv.getDoubleValue("height")));
        transformObj.put("isRealSize", true);
      }
    }
    // A chart restores its width and height from the snapshot, since those values were zeroed
    // above. Data pixel sizes override them only when fit is true, and isRealSize is always true
    // for a chart.
    if (isChart) {
      JSONObject transformOrigin = ReportJsonUtils.parseOrNull(subNodeClone.getJSONObject("attrs").getString("transform"));
      transformObj.put("width", transformOrigin == null ? 0 : transformOrigin.get("width"));
      transformObj.put("height", transformOrigin == null ? 0 : transformOrigin.get("height"));
      if (dataValueObj instanceof JSONObject) {
        JSONObject dv = (JSONObject) dataValueObj;
        if (dv.getDoubleValue("width") != 0 && dv.getDoubleValue("height") != 0 && isFit) {
          transformObj.put("width", PixelCalculator.px2cm(dv.getDoubleValue("width")));
          transformObj.put("height", PixelCalculator.px2cm(dv.getDoubleValue("height")));
        }
      }
      transformObj.put("isRealSize", true);
    }
    // Serialized once here for single-node use; the array branch builds its own transform string
    // for each item.
    String transform = JSON.toJSONString(transformObj);
    if (dataValueObj != null) {
      if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("hiddenImage"))) {
        attrs.put("hiddenImage", false);
      }
      // Each array element becomes a deep copy of the image node with its own src, transform and
      // new id. Only the first copy has isRepeatClone false. Example: ["a.png","b.png"] yields two
      // nodes that replace this one at index, and the first of them is returned.
      if (dataValueObj instanceof JSONArray) {
        JSONArray dataValueArr = (JSONArray) dataValueObj;
        if (!dataValueArr.isEmpty()) {
          JSONArray newNodes = new JSONArray();
          for (int imgIndex = 0; imgIndex < dataValueArr.size(); imgIndex++) {
            Object item = dataValueArr.get(imgIndex);
            JSONObject itemTransformObj = new JSONObject(true);
            itemTransformObj.putAll(transformObj);
            if (item instanceof JSONObject) {
              JSONObject itemObj = (JSONObject) item;
              if (itemObj.getDoubleValue("width") != 0 && itemObj.getDoubleValue("height") != 0 && isFit) {
                itemTransformObj.put("width", PixelCalculator.px2cm(itemObj.getDoubleValue("width")));
                itemTransformObj.put("height", PixelCalculator.px2cm(itemObj.getDoubleValue("height")));
                itemTransformObj.put("isRealSize", true);
              }
            }
            String itemTransform = JSON.toJSONString(itemTransformObj);
            JSONObject newNode = new JSONObject(true);
            newNode.putAll(ReportJsonUtils.deepClone(subNode));
            JSONObject newAttrs = new JSONObject(true);
            newAttrs.putAll(ReportJsonUtils.deepClone(attrs));
            // An object item gives its src or "" when that is null; any other item is converted
            // with String.valueOf.
            String src = item instanceof JSONObject
                ? (((JSONObject) item).getString("src") == null ? "" : ((JSONObject) item).getString("src"))
                : String.valueOf(item);
            newAttrs.put("src", src);
            newAttrs.put("transform", itemTransform);
            newAttrs.put("isRepeatClone", imgIndex != 0);
            newAttrs.put("id", WordEditorSupport.getUUid());
            newNode.put("attrs", newAttrs);
            ReportNodeBuilder.imageSrcAddSlash(newNode);
            // The hide flag comes from the local src, not from the attr that imageSrcAddSlash may
            // have changed.
            newAttrs.put("hiddenImage", src.isEmpty());
            newNodes.add(newNode);
          }
          ReportJsonUtils.replaceWithNodes(parentArr, index, newNodes);
          subNode = newNodes.getJSONObject(0);
        } else {
          attrs.put("transform", transform);
          attrs.put("id", WordEditorSupport.getUUid());
          attrs.put("hiddenImage", true);
        }
      } else {
        // A vueComponent stores the whole data as JSON, and a chart stores it as echartConfig with
        // src cleared. Any other node takes its src from the data.
        if (attrs != null && "vueComponent".equals(attrs.getString("type"))) {
          attrs.put("vueComponentParams", JSON.toJSONString(dataValueObj));
        } else if (isChart) {
          attrs.put("src", "");
          attrs.put("echartConfig", JSON.toJSONString(dataValueObj));
          attrs.put("filterChartConfig", "");
        } else {
          String src = dataValueObj instanceof JSONObject
              ? (((JSONObject) dataValueObj).getString("src") == null ? "" : ((JSONObject) dataValueObj).getString("src"))
              : String.valueOf(dataValueObj);
          attrs.put("src", src);
        }
        attrs.put("transform", transform);
        attrs.put("id", WordEditorSupport.getUUid());
        ReportNodeBuilder.imageSrcAddSlash(subNode);
        String src = attrs.getString("src");
        // A non-chart node is hidden when src is null or empty after imageSrcAddSlash runs; a
        // chart is hidden only when its data is an empty object, so {} hides it while any
        // non-empty config shows it.
        boolean dataValueEmptyObj = dataValueObj instanceof JSONObject && ((JSONObject) dataValueObj).isEmpty();
        attrs.put("hiddenImage",
            (!isChart && (src == null || src.isEmpty())) || (isChart && dataValueEmptyObj));
      }
    } else {
      // Here dataValueObj is always null, so only incrementalReplace decides: in incremental mode
      // an image without data keeps its existing attrs, and otherwise it is hidden with a new id.
      if (!DealReport.incrementalReplace || dataValueObj != null) {
        attrs.put("transform", transform);
        attrs.put("id", WordEditorSupport.getUUid());
        attrs.put("hiddenImage", true);
      }
    }
    return subNode;
  }

  /**
   * Rewrites each object child through reportProcessParagraph, from last to first, so that an
   * array result spliced in by spliceReplace does not shift unvisited indexes. Non-object children
   * are left as they are. This method and reportProcessParagraph call each other to reach nested
   * content.
   */
  static JSONArray reportProcessContent(JSONObject node) {
    JSONArray content = node == null ? null : node.getJSONArray("content");
    if (content == null) {
      return new JSONArray();
    }
    for (int i = content.size() - 1; i >= 0; i--) {
      Object item = content.get(i);
      if (item instanceof JSONObject) {
        JSONObject paragraph = (JSONObject) item;
        Object processed = reportProcessParagraph(paragraph);
        if (processed instanceof JSONArray) {
          ReportJsonUtils.spliceReplace(content, i, 1, (JSONArray) processed);
        } else if (processed instanceof JSONObject) {
          content.set(i, processed);
        }
      }
    }
    return content;
  }

  /**
   * Returns either a replacement array, made of eln nodes or rich content, or the same paragraph
   * object after it has been modified.
   */
  static Object reportProcessParagraph(JSONObject paragraph) {
    JSONObject attrs = ReportJsonUtils.attrsOf(paragraph);
    // 处理公式block插入eln文档的情况
    if (attrs != null && attrs.getString("id") != null && DealReport.curElnNodeMap.containsKey(attrs.getString("id"))) {
      Object elnNodesObj = DealReport.curElnNodeMap.get(attrs.getString("id"));
      if (elnNodesObj instanceof JSONArray) {
        JSONArray elnNodes = (JSONArray) elnNodesObj;
        if (attrs.getJSONArray("visibleRuleIds") != null && !elnNodes.isEmpty()) {
          // 将段落的可见规则同步到所有插入节点
          JSONArray visibleRuleIds = ReportJsonUtils.deepClone(attrs.getJSONArray("visibleRuleIds"));
          for (int i = 0; i < elnNodes.size(); i++) {
            JSONObject elnNode = elnNodes.getJSONObject(i);
            JSONObject elnAttrs = ReportJsonUtils.attrsOf(elnNode);
            if (elnAttrs != null) {
              elnAttrs.put("visibleRuleIds", visibleRuleIds);
              elnAttrs.put("ruleHiddenNode", Boolean.TRUE.equals(attrs.getBoolean("ruleHiddenNode")));
            }
          }
        }
        return elnNodes;
      }
    }
    String pType = paragraph.getString("type");
    JSONArray pContent = paragraph.getJSONArray("content");
    // Only paragraph and heading nodes with content are rebuilt into newContent; entries that are
    // null or not objects are dropped.
    if (("paragraph".equals(pType) || "heading".equals(pType)) && pContent != null) {
      JSONArray newContent = new JSONArray();
      for (int index = 0; index < pContent.size(); index++) {
        JSONObject nodeItem = pContent.getJSONObject(index);
        if (nodeItem == null) {
          continue;
        }
        String itemType = nodeItem.getString("type");
        // Each text child containing a newline is split, and every line becomes its own databind
        // copy with a fresh id holding one trimmed text, with hardBreaks between the copies.
        // Example: "a\n b" gives databind("a"), hardBreak, databind("b"), and only the first copy
        // has isRepeatClone false.
        if ("databind".equals(itemType)) {
          JSONArray dbContent = nodeItem.getJSONArray("content");
          JSONArray databindFragments = new JSONArray();
          if (dbContent != null) {
            for (int t = 0; t < dbContent.size(); t++) {
              JSONObject contentNode = dbContent.getJSONObject(t);
              String text = contentNode == null ? null : contentNode.getString("text");
              if (contentNode != null && "text".equals(contentNode.getString("type")) && text != null &&
                  text.contains("\n")) {
                // The -1 limit keeps trailing empty lines, so "a\n" gives "a" and ""; an empty
                // line becomes a zero-width space so the text node is never empty.
                String[] lines = text.split("\n", -1);
                for (int li = 0; li < lines.length; li++) {
                  JSONObject fragmentAttrs = new JSONObject(true);
                  JSONObject nodeAttrs = ReportJsonUtils.attrsOf(nodeItem);
                  if (nodeAttrs != null) {
                    fragmentAttrs.putAll(ReportJsonUtils.deepClone(nodeAttrs));
                  }
                  fragmentAttrs.put("id", WordEditorSupport.getUUid());
                  fragmentAttrs.put("isRepeatClone", li != 0);
                  JSONObject fragment = new JSONObject(true);
                  fragment.put("type", nodeItem.getString("type"));
                  fragment.put("attrs", fragmentAttrs);
                  JSONArray fragContent = new JSONArray();
                  JSONObject textClone = new JSONObject(true);
                  textClone.putAll(ReportJsonUtils.deepClone(contentNode));
                  String trimmed = lines[li].trim();
                  textClone.put("text", trimmed.isEmpty() ? "\u200B" : trimmed);
                  JSONArray fragMarks = new JSONArray();
                  if (contentNode.getJSONArray("marks") != null) {
                    fragMarks.addAll(ReportJsonUtils.deepClone(contentNode.getJSONArray("marks")));
                  }
                  textClone.put("marks", fragMarks);
                  fragContent.add(textClone);
                  fragment.put("content", fragContent);
                  databindFragments.add(fragment);
                  if (li != lines.length - 1) {
                    JSONObject hardBreak = new JSONObject(true);
                    hardBreak.put("type", "hardBreak");
                    JSONObject hbAttrs = new JSONObject(true);
                    hbAttrs.put("isRepeatClone", true);
                    hardBreak.put("attrs", hbAttrs);
                    databindFragments.add(hardBreak);
                  }
                }
              } else {
                JSONObject fragment = new JSONObject(true);
                fragment.putAll(ReportJsonUtils.deepClone(nodeItem));
                JSONObject fragmentAttrs = new JSONObject(true);
                JSONObject nodeAttrs = ReportJsonUtils.attrsOf(nodeItem);
                if (nodeAttrs != null) {
                  fragmentAttrs.putAll(ReportJsonUtils.deepClone(nodeAttrs));
                }
                fragmentAttrs.put("id", WordEditorSupport.getUUid());
                fragment.put("attrs", fragmentAttrs);
                JSONArray fragContent = new JSONArray();
                fragContent.add(contentNode);
                fragment.put("content", fragContent);
                databindFragments.add(fragment);
              }
            }
          }
          // A databind with null content adds no fragments, so it is dropped from the paragraph.
          newContent.addAll(databindFragments);
          continue;
        }
        // Plain text containing a newline is split the same way, with no databind wrapper around
        // each line.
        if ("text".equals(itemType) && nodeItem.getString("text") != null && nodeItem.getString("text").contains("\n")) {
          JSONArray textFragments = new JSONArray();
          String[] lines = nodeItem.getString("text").split("\n", -1);
          for (int li = 0; li < lines.length; li++) {
            JSONObject textClone = new JSONObject(true);
            textClone.putAll(ReportJsonUtils.deepClone(nodeItem));
            String trimmed = lines[li].trim();
            textClone.put("text", trimmed.isEmpty() ? "\u200B" : trimmed);
            JSONArray fragMarks = new JSONArray();
            if (nodeItem.getJSONArray("marks") != null) {
              fragMarks.addAll(ReportJsonUtils.deepClone(nodeItem.getJSONArray("marks")));
            }
            textClone.put("marks", fragMarks);
            textFragments.add(textClone);
            if (li != lines.length - 1) {
              JSONObject hardBreak = new JSONObject(true);
              hardBreak.put("type", "hardBreak");
              JSONObject hbAttrs = new JSONObject(true);
              hbAttrs.put("isRepeatClone", true);
              hardBreak.put("attrs", hbAttrs);
              textFragments.add(hardBreak);
            }
          }
          newContent.addAll(textFragments);
          continue;
        }
        // A hardBreak is kept only when the next entry in the original content is databind or
        // text, so a trailing hardBreak is dropped.
        if ("hardBreak".equals(itemType)) {
          Object nextNode = index + 1 < pContent.size() ? pContent.get(index + 1) : null;
          String nextType = ReportJsonUtils.typeOf(nextNode);
          if (nextNode != null && ("databind".equals(nextType) || "text".equals(nextType))) {
            newContent.add(nodeItem);
          }
        } else if ("textBox".equals(itemType)) {
          newContent.add(HeaderTextBoxTraverser.dealTextBoxData(nodeItem, DealReport.jsonContent));
        } else {
          newContent.add(nodeItem);
        }
      }
      // If any databind in the new content has attrs.isRichText true, the first such node's
      // richContent replaces the whole paragraph, and the paragraph's content is left as it was.
      for (int i = 0; i < newContent.size(); i++) {
        JSONObject item = newContent.getJSONObject(i);
        if (item != null && "databind".equals(item.getString("type")) &&
            ReportJsonUtils.attrsOf(item) != null && Boolean.TRUE.equals(ReportJsonUtils.attrsOf(item).getBoolean("isRichText"))) {
          return ReportJsonUtils.attrsOf(item).getJSONArray("richContent");
        }
      }
      paragraph.put("content", newContent);
    }
    // Every node with content, of whatever type, recurses through reportProcessContent, so nested
    // paragraphs are processed as well.
    JSONArray subContent = paragraph.getJSONArray("content");
    if (subContent != null) {
      paragraph.put("content", reportProcessContent(paragraph));
    }
    return paragraph;
  }
  /**
   * Collects, in cell order, the distinct datasets of the row's cells whose
   * bindData.tableBindData.isBindData is true; a null row or null content gives an empty array,
   * and the contains check drops duplicates.
   */
  static JSONArray getDataSetListFromTableRow(JSONObject currentTableRow) {
    JSONArray datasetStrList = new JSONArray();
    JSONArray content = currentTableRow == null ? null : currentTableRow.getJSONArray("content");
    if (content == null) {
      return datasetStrList;
    }
    for (int i = 0; i < content.size(); i++) {
      JSONObject tableCellNode = content.getJSONObject(i);
      JSONObject attrs = ReportJsonUtils.attrsOf(tableCellNode);
      JSONObject bindData = attrs == null ? null : attrs.getJSONObject("bindData");
      JSONObject tableBindData = bindData == null ? null : bindData.getJSONObject("tableBindData");
      if (tableBindData != null && Boolean.TRUE.equals(tableBindData.getBoolean("isBindData"))) {
        String dataset = tableBindData.getString("dataset");
        if (!datasetStrList.contains(dataset)) {
          datasetStrList.add(dataset);
        }
      }
    }
    return datasetStrList;
  }

}
