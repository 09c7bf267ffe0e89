/*
 * Turns one ELN image value into editor table rows and returns them as a JSON string. The rows are
 * cloned from the given row and the cells from that row's first cell. When the value is a list of
 * lists, each inner list becomes a pair of rows: a description row and an image row, with one cell
 * per image plus filler cells that keep the column count. Any other value becomes one text row and
 * one image row, with the built cell placed at cellIndex. handleTextOrImage fills each cell, and
 * getElnImagePath resolves image sources against the configured front path. Serialization disables
 * circular-reference detection, so repeated subtrees are written out in full rather than as "$ref"
 * entries.
 */
package com.garnedor.document.word.utils.dealReport.eln;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garnedor.document.word.utils.dealReport.PixelCalculator;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import java.util.Collections;
import java.util.regex.Pattern;

/**
 * ELN 图片节点转换。
 */
final class ElnImageHandler {

    // ---- handleElnImage ----

    /**
     * 主入口：根据 elnData.value 类型构造行列结构。
     * 返回生成的行数组的 JSON 字符串。
     */
    public static String handleElnImage(JSONObject elnData, JSONObject row, JSONObject tableNode, int cellIndex) {
        // The value can be a JSONArray of image groups or a JSONObject for one image; anything
        // else falls to the second branch as an empty object.
        Object data = elnData.get("value");
        // This flag is only the default; a per-image srcFallbackName key overrides it inside
        // handleTextOrImage.
        boolean srcFallbackName = ElnNodeModels.isTruthy(elnData.get("srcFallbackName"));

        JSONArray result = new JSONArray();
        // The template row keeps the attrs of row but has no cells, so every generated row starts
        // empty and cells are appended to it.
        JSONObject oneRow = ElnNodeModels.cloneDeep(row);
        oneRow.put("content", new JSONArray());

        JSONArray rowContent = row.getJSONArray("content");
        // A row without cells produces the string "[]" and no further work is done.
        if (rowContent == null || rowContent.isEmpty()) {
            return JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
        }

        // 计算 col 数
        int colCount = 0;
        // Columns are counted by colspan, and a cell without colspan counts as one. For example,
        // cells with colspan 2 and 1 give colCount 3.
        for (int i = 0; i < rowContent.size(); i++) {
            JSONObject item = rowContent.getJSONObject(i);
            JSONObject itemAttrs = item == null ? null : item.getJSONObject("attrs");
            colCount += (itemAttrs != null && itemAttrs.get("colspan") != null) ? itemAttrs.getIntValue("colspan") : 1;
        }

        // A table with one row that holds one cell is treated as unconstrained, so the number of
        // image cells is not capped by colCount.
        boolean isOnlyOneCell = false;
        JSONArray tableContent = tableNode == null ? null : tableNode.getJSONArray("content");
        if (tableContent != null && tableContent.size() == 1 && rowContent.size() == 1) {
            isOnlyOneCell = true;
        }

        // maxImageNum is the length of the longest inner list and is at least 1; entries that are
        // not arrays count as 0. For example, [[a,b,c],[d]] gives 3.
        int maxImageNum = 1;
        if (data instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) data).size(); i++) {
                Object item = ((JSONArray) data).get(i);
                maxImageNum = Math.max(maxImageNum, item instanceof JSONArray ? ((JSONArray) item).size() : 0);
            }
        }
        // For example, with colCount 2 and maxImageNum 3 outside the single-cell case, each row
        // gets 2 image cells. The loops below only read the first imageCellNum images of each
        // inner list.
        int imageCellNum = isOnlyOneCell ? maxImageNum : Math.min(maxImageNum, colCount);

        int addCellNum = 0;
        // The first cell is the template for every generated cell, and only its first paragraph is
        // kept.
        JSONObject cell0 = rowContent.getJSONObject(0);
        JSONArray cell0Content = cell0.getJSONArray("content");
        JSONArray oneCellContent = new JSONArray();
        if (cell0Content != null && !cell0Content.isEmpty()) {
            oneCellContent.add(cell0Content.get(0));
        }
        JSONObject oneCell = ElnNodeModels.cloneDeep(cell0);
        oneCell.put("content", oneCellContent);

        if (!isOnlyOneCell) {
            // getIntValue returns 0 when colspan is missing, so such a cell goes to the else-if
            // branch.
            int colspan = oneCell.getJSONObject("attrs").getIntValue("colspan");
            if (colspan > 1) {
                // The original span is shared among the image cells. For example, colspan 4 with 2
                // image cells gives 2 each; when the division rounds to 0, the span is clamped to
                // 1.
                int newColspan = colspan / imageCellNum;
                if (newColspan == 0) {
                    newColspan = 1;
                }
                oneCell.getJSONObject("attrs").put("colspan", newColspan);
                JSONArray colwidth = oneCell.getJSONObject("attrs").getJSONArray("colwidth");
                if (colwidth != null) {
                    ElnNodeModels.splice(colwidth, 0, newColspan);
                }
                // Filler cells cover the columns the image cells no longer span. For example, with
                // cells of colspan 4 and 1 (colCount 5) and 2 image cells, 5 - 2*2 = 1 filler
                // cell.
                addCellNum = colCount - newColspan * imageCellNum;
            } else if (imageCellNum < colCount) {
                // With a single-column template, each missing column gets one filler cell. For
                // example, colCount 3 with 2 image cells adds 1 filler.
                addCellNum = colCount - imageCellNum;
            }
        }

        JSONArray ocContent = oneCell.getJSONArray("content");
        if (ocContent != null) {
            for (int i = 0; i < ocContent.size(); i++) {
                JSONObject item = ocContent.getJSONObject(i);
                // 段落只保留 type 和 attrs，内容由 handleTextOrImage 重新填充
                JSONObject skeleton = new JSONObject(true);
                skeleton.put("type", item == null ? null : item.get("type"));
                skeleton.put("attrs", item == null ? null : item.get("attrs"));
                ocContent.set(i, skeleton);
            }
        }

        if (data instanceof JSONArray) {
            JSONArray dataArr = (JSONArray) data;
            for (int index = 0; index < dataArr.size(); index++) {
                Object itemObj = dataArr.get(index);
                if (!(itemObj instanceof JSONArray)) {
                    continue;
                }
                JSONArray item = (JSONArray) itemObj;
                // The text row and the image row are separate clones, each with its own new id.
                JSONObject textRow = ElnNodeModels.cloneDeep(oneRow);
                textRow.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                JSONObject imageRow = ElnNodeModels.cloneDeep(oneRow);
                imageRow.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());

                // Every slot is first filled with a blank template cell so that set(i, …) below
                // always has a target; slots without an image stay blank but keep fresh ids.
                for (int k = 0; k < imageCellNum; k++) {
                    JSONObject newTextCell = ElnNodeModels.cloneDeep(oneCell);
                    newTextCell.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                    assignParagraphIds(newTextCell);
                    textRow.getJSONArray("content").add(newTextCell);
                    JSONObject newImageCell = ElnNodeModels.cloneDeep(oneCell);
                    newImageCell.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                    assignParagraphIds(newImageCell);
                    imageRow.getJSONArray("content").add(newImageCell);
                }

                for (int i = 0; i < imageCellNum; i++) {
                    // An index past the end of a short inner list yields null, and the blank cell
                    // for that slot is kept.
                    JSONObject iitem = i < item.size() ? item.getJSONObject(i) : null;
                    if (iitem != null) {
                        String descPosition = ElnNodeModels.firstNonEmpty(iitem.getString("descRowPosition"), "up");
                        // Both branches put the same cells in the same rows and both pad only the
                        // image cell; they differ only in the order in which the two cells are
                        // built.
                        if ("down".equals(descPosition)) {
                            String imageCell = handleTextOrImage("image", oneCell, iitem, srcFallbackName);
                            String textCell = handleTextOrImage("text", oneCell, iitem, srcFallbackName);
                            JSONObject imageCellNode = JSON.parseObject(imageCell, Feature.OrderedField);
                            applyImagePadding(imageCellNode, iitem);
                            imageRow.getJSONArray("content").set(i, imageCellNode);
                            textRow.getJSONArray("content").set(i, JSON.parseObject(textCell, Feature.OrderedField));
                        } else {
                            String textCell = handleTextOrImage("text", oneCell, iitem, srcFallbackName);
                            String imageCell = handleTextOrImage("image", oneCell, iitem, srcFallbackName);
                            JSONObject imageCellNode = JSON.parseObject(imageCell, Feature.OrderedField);
                            applyImagePadding(imageCellNode, iitem);
                            textRow.getJSONArray("content").set(i, JSON.parseObject(textCell, Feature.OrderedField));
                            imageRow.getJSONArray("content").set(i, imageCellNode);
                        }
                    }
                }

                // Filler cells always span one column. The text row gets plain copies; the image
                // row gets further copies with new cell ids, so the two rows do not share cell
                // ids.
                if (addCellNum > 0) {
                    JSONArray addCellList = new JSONArray();
                    for (int a = 0; a < addCellNum; a++) {
                        JSONObject newImageCell = ElnNodeModels.cloneDeep(oneCell);
                        newImageCell.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                        newImageCell.getJSONObject("attrs").put("colspan", 1);
                        JSONArray colwidth = newImageCell.getJSONObject("attrs").getJSONArray("colwidth");
                        if (colwidth != null) {
                            ElnNodeModels.splice(colwidth, 0, 1);
                        }
                        assignParagraphIds(newImageCell);
                        addCellList.add(newImageCell);
                    }
                    for (int a = 0; a < addCellList.size(); a++) {
                        textRow.getJSONArray("content").add(ElnNodeModels.cloneDeep(addCellList.get(a)));
                    }
                    JSONArray newCellList = new JSONArray();
                    for (int a = 0; a < addCellList.size(); a++) {
                        JSONObject addCell = ElnNodeModels.cloneDeep((JSONObject) addCellList.get(a));
                        addCell.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                        newCellList.add(addCell);
                    }
                    for (int a = 0; a < newCellList.size(); a++) {
                        imageRow.getJSONArray("content").add(ElnNodeModels.cloneDeep(newCellList.get(a)));
                    }
                }

                // The order of the pair depends only on the first image's descRowPosition: "down"
                // puts the image row above the text row. An empty inner list defaults to "up",
                // text row first.
                JSONObject firstItem = item.isEmpty() ? null : item.getJSONObject(0);
                String firstItemPosition = firstItem == null
                        ? "up"
                        : ElnNodeModels.firstNonEmpty(firstItem.getString("descRowPosition"), "up");
                if ("down".equals(firstItemPosition)) {
                    result.add(imageRow);
                    result.add(textRow);
                } else {
                    result.add(textRow);
                    result.add(imageRow);
                }
            }
        } else {
            // This branch always emits exactly two rows, text at i=0 and image at i=1, before any
            // reversal. Each row gets one blank cell per original cell, not per column.
            JSONObject dataObj = data instanceof JSONObject ? (JSONObject) data : new JSONObject(true);
            String descPosition = ElnNodeModels.firstNonEmpty(dataObj.getString("descRowPosition"), "up");
            int childCount = rowContent.size();
            for (int i = 0; i < 2; i++) {
                boolean isTextRow = i == 0;
                String rowType = isTextRow ? "text" : "image";
                JSONObject oneRowClone = ElnNodeModels.cloneDeep(oneRow);
                for (int j = 0; j < childCount; j++) {
                    JSONObject newOneCell = ElnNodeModels.cloneDeep(oneCell);
                    newOneCell.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                    assignParagraphIds(newOneCell);
                    oneRowClone.getJSONArray("content").add(newOneCell);
                }
                // The whole dataObj feeds a single cell, and only the image cell receives padding.
                String contentItem = handleTextOrImage(rowType, oneCell, dataObj, srcFallbackName);
                JSONObject contentCell = JSON.parseObject(contentItem, Feature.OrderedField);
                if ("image".equals(rowType)) {
                    applyImagePadding(contentCell, dataObj);
                }
                // The cell id and paragraph ids set by handleTextOrImage are replaced again with
                // new uuids here.
                contentCell.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                // 给每个 paragraph 赋 uuid
                JSONArray ccContent = contentCell.getJSONArray("content");
                if (ccContent != null) {
                    for (int parIndex = 0; parIndex < ccContent.size(); parIndex++) {
                        JSONObject parItem = ccContent.getJSONObject(parIndex);
                        if (parItem != null && parItem.getJSONObject("attrs") != null) {
                            parItem.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                        }
                    }
                }
                JSONArray orcContent = oneRowClone.getJSONArray("content");
                // When cellIndex is inside the row, the cell replaces the blank at that index.
                // Otherwise nulls pad the row up to cellIndex and the cell is appended there; for
                // example, size 2 and cellIndex 4 give nulls at 2 and 3 and the cell at 4.
                if (cellIndex < orcContent.size()) {
                    orcContent.set(cellIndex, contentCell);
                } else {
                    while (orcContent.size() < cellIndex) {
                        orcContent.add(null);
                    }
                    orcContent.add(contentCell);
                }
                oneRowClone.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                result.add(oneRowClone);
            }
            // Reversing the two-row result puts the image row first when the description goes
            // below the image.
            if ("down".equals(descPosition)) {
                Collections.reverse(result);
            }
        }

        return JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect);
    }

    // ---- handleTextOrImage ----

    /**
     * 构建 text 或 image cell。type: "text" / "image"。
     * 返回 JSON 字符串(toJSONString)。
     */
    public static String handleTextOrImage(String type, JSONObject node, JSONObject data,
                                           boolean srcFallbackName) {
        // Starts from a copy of the template, so the template itself is not modified; its attrs
        // object must be present. borderInfo is cleared to null on the copy.
        JSONObject resultNode = ElnNodeModels.cloneDeep(node);
        resultNode.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
        resultNode.getJSONObject("attrs").put("borderInfo", null);

        if ("text".equals(type)) {
            JSONArray content = resultNode.getJSONArray("content");
            // Each paragraph of the template gets a new id, and its content is replaced by a
            // single text node holding imageDesc as passed through textOrSpace.
            for (int parIndex = 0; parIndex < content.size(); parIndex++) {
                JSONObject parItem = content.getJSONObject(parIndex);
                if (parItem != null) {
                    parItem.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                    JSONArray parContent = new JSONArray();
                    JSONObject textNode = new JSONObject(true);
                    textNode.put("type", "text");
                    textNode.put("text", ElnNodeModels.textOrSpace(data.get("imageDesc")));
                    parContent.add(textNode);
                    parItem.put("content", parContent);
                }
            }
        } else {
            // 有原始宽高时按实际尺寸生成 transform
            String transformValue = null;
            boolean useImgName;
            // Presence of the key decides here, not its value, so an item whose srcFallbackName is
            // false overrides a true default.
            if (data.containsKey("srcFallbackName")) {
                useImgName = ElnNodeModels.isTruthy(data.get("srcFallbackName"));
            } else {
                useImgName = srcFallbackName;
            }
            // A real-size transform is built only when both original dimensions are truthy, using
            // pxToCm for width and height. Otherwise the image's transform stays null.
            if (ElnNodeModels.isTruthy(data.get("originalWidth")) && ElnNodeModels.isTruthy(data.get("originalHeight"))) {
                JSONObject transform = new JSONObject(true);
                transform.put("x", 0);
                transform.put("y", 0);
                transform.put("width", ElnNodeModels.pxToCm(data.get("originalWidth")));
                transform.put("height", ElnNodeModels.pxToCm(data.get("originalHeight")));
                transform.put("rotation", 0);
                transform.put("isRealSize", true);
                transformValue = JSON.toJSONString(transform, SerializerFeature.DisableCircularReferenceDetect);
            }

            JSONArray content = resultNode.getJSONArray("content");
            for (int parIndex = 0; parIndex < content.size(); parIndex++) {
                JSONObject parItem = content.getJSONObject(parIndex);
                if (parItem != null) {
                    parItem.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
                    JSONArray parContent = new JSONArray();
                    // A truthy imageSrc yields an image node. Without it, the paragraph gets a
                    // text node holding the image name when the fallback applies, or a single
                    // space.
                    if (ElnNodeModels.isTruthy(data.get("imageSrc"))) {
                        JSONObject imageAttrs = new JSONObject(true);
                        imageAttrs.put("active", false);
                        imageAttrs.put("draggable", false);
                        imageAttrs.put("id", WordEditorSupport.getUUid());
                        imageAttrs.put("isLoaded", false);
                        imageAttrs.put("latex", "");
                        imageAttrs.put("left", -1);
                        imageAttrs.put("oldId", null);
                        imageAttrs.put("pageBreakHeight", 0);
                        imageAttrs.put("pngBaeStr", "");
                        // The source is resolved without the table flag, so no "/" is inserted
                        // between the front path and a relative src.
                        imageAttrs.put("src", getElnImagePath(data.getString("imageSrc")));
                        imageAttrs.put("textAlign", "justify");
                        imageAttrs.put("top", -1);
                        imageAttrs.put("transform", transformValue);
                        imageAttrs.put("type", "image");
                        JSONObject imageNode = new JSONObject(true);
                        imageNode.put("type", "image");
                        imageNode.put("attrs", imageAttrs);
                        parContent.add(imageNode);
                    } else {
                        JSONObject textNode = new JSONObject(true);
                        textNode.put("type", "text");
                        textNode.put("text", useImgName ? ElnNodeModels.textOrSpace(data.get("imageName")) : " ");
                        parContent.add(textNode);
                    }
                    parItem.put("content", parContent);
                }
            }
        }
        return JSON.toJSONString(resultNode, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * 给 cellNode 的每个 paragraph 赋新的 uuid。
     */
    private static void assignParagraphIds(JSONObject cellNode) {
        // Cells without content are left alone, and paragraphs without attrs keep their existing
        // id.
        JSONArray content = cellNode.getJSONArray("content");
        if (content == null) {
            return;
        }
        for (int i = 0; i < content.size(); i++) {
            JSONObject parItem = content.getJSONObject(i);
            if (parItem != null && parItem.getJSONObject("attrs") != null) {
                parItem.getJSONObject("attrs").put("id", WordEditorSupport.getUUid());
            }
        }
    }

    /**
     * 若源数据带 top/bottom/left/right（pt），则换算为 px 写入 cell 的 padding。
     */
    private static void applyImagePadding(JSONObject imageCellNode, JSONObject src) {
        // Only truthy edges are written, so any padding already on the cell stays for edges that
        // are absent or zero. Each edge is read as a number and converted from pt to px.
        JSONObject attrs = imageCellNode.getJSONObject("attrs");
        if (ElnNodeModels.isTruthy(src.get("top"))) {
            attrs.put("paddingTop", PixelCalculator.pt2px(PixelCalculator.toNumber(src.get("top"))));
        }
        if (ElnNodeModels.isTruthy(src.get("bottom"))) {
            attrs.put("paddingBottom", PixelCalculator.pt2px(PixelCalculator.toNumber(src.get("bottom"))));
        }
        if (ElnNodeModels.isTruthy(src.get("left"))) {
            attrs.put("paddingLeft", PixelCalculator.pt2px(PixelCalculator.toNumber(src.get("left"))));
        }
        if (ElnNodeModels.isTruthy(src.get("right"))) {
            attrs.put("paddingRight", PixelCalculator.pt2px(PixelCalculator.toNumber(src.get("right"))));
        }
    }

    // ---- handleElnSingleImage ----

    public static JSONArray handleElnSingleImage(JSONArray imageList, String type) {
        // A null list yields an empty array, and null entries are skipped. Unlike
        // handleTextOrImage, a transform is always built here, even when the dimensions are
        // missing.
        JSONArray imageNodes = new JSONArray();
        if (imageList == null) {
            return imageNodes;
        }
        for (int i = 0; i < imageList.size(); i++) {
            JSONObject imageItem = imageList.getJSONObject(i);
            if (imageItem != null) {
                JSONObject transform = new JSONObject(true);
                transform.put("x", 0);
                transform.put("y", 0);
                transform.put("width", ElnNodeModels.pxToCm(imageItem.get("originalWidth")));
                transform.put("height", ElnNodeModels.pxToCm(imageItem.get("originalHeight")));
                transform.put("rotation", 0);
                transform.put("isRealSize", true);
                String transformStr = JSON.toJSONString(transform, SerializerFeature.DisableCircularReferenceDetect);
                String src = getElnImagePath(imageItem.getString("imageSrc"));
                // Each image becomes a node from newImageNodeModel, with the resolved src and the
                // serialized transform.
                imageNodes.add(ElnNodeModels.newImageNodeModel(src, transformStr));
            }
        }
        return imageNodes;
    }

    public static JSONArray handleElnSingleImage(JSONArray imageList) {
        // Delegates to the two-argument form with "image".
        return handleElnSingleImage(imageList, "image");
    }

    // ---- handleLinkNodeContent ----

    public static JSONObject handleLinkNodeContent(String title, String href, String className) {
        // The prefix comes from the settings key elnFrontPash, then getElnFrontPath, then "". href
        // is appended without a separator.
        JSONObject settings = ElnNodeModels.getCsSetting();
        String path = ElnNodeModels.firstNonEmpty(
                settings.getString("elnFrontPash"),
                ElnNodeModels.getElnFrontPath(),
                ""
        );
        JSONObject markAttrs = new JSONObject(true);
        markAttrs.put("href", path + href);
        markAttrs.put("class", className);
        // The visible text is the bare title, while the mark title adds ".zip". For example, title
        // "data" shows "data" with mark title "data.zip".
        markAttrs.put("title", title + ".zip");

        JSONObject mark = new JSONObject(true);
        mark.put("type", "link");
        mark.put("attrs", markAttrs);

        JSONArray marks = new JSONArray();
        marks.add(mark);

        JSONObject linkNodeContent = new JSONObject(true);
        linkNodeContent.put("type", "text");
        linkNodeContent.put("text", title);
        linkNodeContent.put("marks", marks);

        return linkNodeContent;
    }

    // ---- getElnImagePath ----

    private static final Pattern BASE64_IMAGE_PATTERN = Pattern.compile("^data:(image/(png|jpe?g|gif|bmp|webp));base64,[A-Za-z0-9+/]+={0,2}$");
    private static final Pattern BASE64_OCTET_PATTERN = Pattern.compile("^data:application/octet-stream;base64,[A-Za-z0-9+/]+={0,2}$");

    public static String getElnImagePath(String imageSrc) {
        // Resolves the path as for an image outside a table.
        return getElnImagePath(imageSrc, false);
    }

    /**
     * 计算图片地址。
     * - base64 图片或 http/https 绝对地址: 原样返回
     * - 其它: elnFrontPash + imageSrc；表格内图片 (isElnTable=true) 中间加 "/"
     */
    public static String getElnImagePath(String imageSrc, boolean isElnTable) {
        // A null source resolves to null, before any pattern or settings lookup.
        if (imageSrc == null) {
            return null;
        }
        // base64 图片 src 直接返回，不拼 elnFrontPash
        boolean isBase64Path = BASE64_IMAGE_PATTERN.matcher(imageSrc).matches() || BASE64_OCTET_PATTERN.matcher(imageSrc).matches();
        if (isBase64Path) {
            return imageSrc;
        }
        // 已经是绝对 url (http/https 开头)，直接原样返回
        String trimedUrl = imageSrc.toLowerCase();
        boolean isHttpPath = trimedUrl.startsWith("http://") || trimedUrl.startsWith("https://");
        if (isHttpPath) {
            return imageSrc;
        }

        JSONObject settings = ElnNodeModels.getCsSetting();
        // The same fallback chain as handleLinkNodeContent: elnFrontPash from settings, then
        // getElnFrontPath, then the empty string.
        String path = ElnNodeModels.firstNonEmpty(
                settings.getString("elnFrontPash"),
                ElnNodeModels.getElnFrontPath(),
                ""
        );

        // For example, path "p" and src "img.png" give "pimg.png", or "p/img.png" with the table
        // flag; an empty path leaves the src as is or prefixes only "/".
        return isElnTable ? path + "/" + imageSrc : path + imageSrc;
    }
}
