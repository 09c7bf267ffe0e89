/*
 * Works on a word-editor document held as JSON in two passes over the same shape: one collects the
 * image and file attachments it references, the other rewrites those references to new file ids.
 * Both walk the node tree through its nested content arrays and then each section in
 * attrs.sectPrMap. Each section's header and footer carry node trees under
 * headerContent/footerContent and HTML strings under headerInfo/footerInfo, each split into even,
 * common, first and odd variants. Collection yields DocumentAttachmentModel items with unique file
 * names. The rewrite takes items carrying an original and a new id, edits src attributes and HTML
 * links in place and re-serialises the tree.
 */
package com.garnedor.document.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.model.DocumentAttachmentModel;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:导出文档当中的附件
 */
public class DocumentExportUtil {

    /**
     * Compared as a quoted string: an entry counts as a data flow only when its details hold
     * dataSetType as the text "5", not the number 5.
     */
    private static final String DATA_FLOW_DATA_SET_TYPE = "5";

    /**
     * Searches the serialised details anywhere, nested objects included, and allows whitespace
     * around the colon, so both {"dataSetType":"5"} and {"a":{"dataSetType" : "5"}} match.
     */
    private static final Pattern DATA_FLOW_DATA_SET_TYPE_PATTERN =
            Pattern.compile("\"dataSetType\"\\s*:\\s*\"" + DATA_FLOW_DATA_SET_TYPE + "\"");
    /**
     * 获取文档中的附件列表
     * @param detailContent
     * @return
     */
    public static List<DocumentAttachmentModel> getAttachmentList(String detailContent) {
        List<DocumentAttachmentModel> rawList = new ArrayList<>();
        // Body content is collected before header/footer content, so the list order is document
        // order followed by section order; that order decides which duplicate keeps the plain
        // name.
        JSONObject jsonObject = JSON.parseObject(detailContent);
        // 递归遍历
        traverseNodes(jsonObject, rawList);
        // Runs after the body walk, so its id set already holds body ids and HTML links to those
        // files are not added a second time.
        collectSectPrMapHeaderFooterAttachments(jsonObject, rawList);

        // 处理同名文件：使用Map跟踪同名文件的出现次数
        Map<String, Integer> fileNameCountMap = new HashMap<>();
        // Holds every name already handed out, generated ones included, so a generated name such
        // as a(1).png cannot clash with a real file already named that way.
        Set<String> usedFileNames = new HashSet<>();

        for (DocumentAttachmentModel item : rawList) {
            // 校验 originalFileId 是否为空
            if (item.getOriginalFileId() == null || item.getOriginalFileId().trim().isEmpty()) {
                // Skipped items still stay in the returned list, with their name unchanged and not
                // reserved.
                continue; // 跳过无效数据
            }

            String originalFileName = item.getFileName();
            // Duplicates are detected by file name only, so the same file referenced twice appears
            // twice, the second time as name(1).
            int count = fileNameCountMap.getOrDefault(originalFileName, 0);

            String newFileName;
            // Trace for names a(1).png, a.png, a.png: the first keeps a(1).png, the second keeps
            // a.png, the third tries a(1).png, which is taken, and settles on a(2).png, leaving
            // the counter for a.png at 3.
            do {
                if (count == 0) {
                    // 首次出现，保持原名
                    newFileName = originalFileName;
                } else {
                    // 第N次重复，在文件名后加 (N)
                    String baseName = originalFileName;
                    String extension = "";

                    // 分离文件名和扩展名
                    int dotIndex = originalFileName.lastIndexOf('.');
                    // dotIndex > 0 keeps a leading dot as part of the name, so .gitignore becomes
                    // .gitignore(1), readme becomes readme(1) and report.v2.pdf becomes
                    // report.v2(1).pdf.
                    if (dotIndex > 0) {
                        baseName = originalFileName.substring(0, dotIndex);
                        extension = originalFileName.substring(dotIndex);
                    }

                    newFileName = baseName + "(" + count + ")" + extension;
                }
                count++;
            } while (!usedFileNames.add(newFileName));

            // 更新计数
            fileNameCountMap.put(originalFileName, count);

            // 设置重命名后的文件名
            item.setFileName(newFileName);
        }
        return rawList;
    }

    /**
     * Adds attachments referenced from each section's header and footer: node trees are walked
     * like the body, while HTML strings are scanned for links, and an id seen in HTML is added
     * only if no earlier item already carries it.
     */
    private static void collectSectPrMapHeaderFooterAttachments(JSONObject document, List<DocumentAttachmentModel> results) {
        JSONObject attrs = document.getJSONObject("attrs");
        if (HussarUtils.isEmpty(attrs)) {
            return;
        }
        JSONObject sectPrMap = attrs.getJSONObject("sectPrMap");
        if (HussarUtils.isEmpty(sectPrMap)) {
            return;
        }
        // Seeded from the body items so HTML links pointing at body files are not collected again.
        Set<String> knownFileIds = new HashSet<>();
        for (DocumentAttachmentModel attachment : results) {
            if (HussarUtils.isNotEmpty(attachment.getOriginalFileId())) {
                knownFileIds.add(attachment.getOriginalFileId());
            }
        }
        for (String sectionId : sectPrMap.keySet()) {
            JSONObject sectionAttrs = sectPrMap.getJSONObject(sectionId);
            if (HussarUtils.isEmpty(sectionAttrs)) {
                continue;
            }
            collectHeaderFooterContentAttachments(sectionAttrs.getJSONObject("headerContent"), results);
            collectHeaderFooterContentAttachments(sectionAttrs.getJSONObject("footerContent"), results);
            // Refreshes the set with ids just found in this section's node trees, which
            // collectHeaderFooterContentAttachments added to results without touching the set.
            for (DocumentAttachmentModel attachment : results) {
                if (HussarUtils.isNotEmpty(attachment.getOriginalFileId())) {
                    knownFileIds.add(attachment.getOriginalFileId());
                }
            }
            collectHeaderFooterHtmlAttachments(sectionAttrs.getJSONObject("headerInfo"), results, knownFileIds);
            collectHeaderFooterHtmlAttachments(sectionAttrs.getJSONObject("footerInfo"), results, knownFileIds);
        }
    }

    /**
     * Walks the even, common, first and odd variants in that order; each variant is a node whose
     * content array holds the header or footer body.
     */
    private static void collectHeaderFooterContentAttachments(JSONObject content, List<DocumentAttachmentModel> results) {
        if (HussarUtils.isEmpty(content)) {
            return;
        }
        List<String> variants = Arrays.asList("even", "common", "first", "odd");
        for (String variant : variants) {
            JSONObject variantContent = content.getJSONObject(variant);
            if (HussarUtils.isNotEmpty(variantContent)) {
                traverseNodes(variantContent, results);
            }
        }
    }

    /**
     * Uses headerItem when present and otherwise footerItem, so the same method serves headerInfo
     * and footerInfo; the variants' html strings are scanned in even, common, first, odd order.
     */
    private static void collectHeaderFooterHtmlAttachments(JSONObject info, List<DocumentAttachmentModel> results,
                                                           Set<String> knownFileIds) {
        if (HussarUtils.isEmpty(info)) {
            return;
        }
        JSONObject item = HussarUtils.isNotEmpty(info.getJSONObject("headerItem"))
                ? info.getJSONObject("headerItem")
                : info.getJSONObject("footerItem");
        if (HussarUtils.isEmpty(item)) {
            return;
        }
        List<String> variants = Arrays.asList("even", "common", "first", "odd");
        for (String variant : variants) {
            JSONObject variantInfo = item.getJSONObject(variant);
            if (HussarUtils.isNotEmpty(variantInfo)) {
                collectHtmlAttachmentIds(variantInfo.getString("html"), results, knownFileIds);
            }
        }
    }

    /**
     * Only digit-only ids directly after fileDownload?fileId= or showPicture?id= are taken. Each
     * new id becomes an item that gets the id as both its name and id arguments, with kind image
     * whatever the link form; adding to knownFileIds also drops repeats within the same HTML.
     */
    private static void collectHtmlAttachmentIds(String html, List<DocumentAttachmentModel> results,
                                                 Set<String> knownFileIds) {
        if (HussarUtils.isEmpty(html)) {
            return;
        }
        Pattern[] patterns = new Pattern[]{
                Pattern.compile("fileDownload\\?fileId=(\\d+)"),
                Pattern.compile("showPicture\\?id=(\\d+)")
        };
        for (Pattern pattern : patterns) {
            Matcher matcher = pattern.matcher(html);
            while (matcher.find()) {
                String fileId = matcher.group(1);
                if (knownFileIds.add(fileId)) {
                    results.add(new DocumentAttachmentModel(fileId, fileId, "image"));
                }
            }
        }
    }

    /**
     * Depth-first, pre-order walk: an image node is checked before its children, and every node's
     * content array is descended whatever its type. attrs.type file gives kind file; attrs.type
     * image, or a fileType of image, png, jpg or jpeg, gives kind image.
     */
    private static void traverseNodes(JSONObject node, List<DocumentAttachmentModel> results) {
        String type = node.getString("type");

        if ("image".equals(type)) {
            JSONObject attrs = node.getJSONObject("attrs");
            if (HussarUtils.isNotEmpty(attrs)) {
                if ("file".equals(attrs.getString("type"))) {
                    String src = attrs.getString("src");
                    String fileName = attrs.getString("fileName");
                    // The id is the text after the last '=', so /doc/fileDownload?fileId=123
                    // yields 123; it is not checked to be numeric, unlike the HTML scan. A missing
                    // fileName falls back to that id.
                    if (HussarUtils.isNotEmpty(src) && src.contains("?fileId")) {
                        String fileId = src.substring(src.lastIndexOf("=") + 1);
                        fileName = HussarUtils.isNotEmpty(fileName) ? fileName : fileId;
                        DocumentAttachmentModel item = new DocumentAttachmentModel(fileName, fileId, "file");
                        results.add(item);
                    } else if (HussarUtils.isNotEmpty(src) && src.contains("showPicture?id=")) {
                        String fileId = src.substring(src.lastIndexOf("=") + 1);
                        fileName = HussarUtils.isNotEmpty(fileName) ? fileName : fileId;
                        DocumentAttachmentModel item = new DocumentAttachmentModel(fileName, fileId, "file");
                        results.add(item);
                    }
                } else if ("image".equals(attrs.getString("type")) || isImageFileType(attrs.getString("fileType"))) {
                    String src = attrs.getString("src");
                    String fileName = attrs.getString("fileName");
                    if (HussarUtils.isNotEmpty(src) && src.contains("?fileId")) {
                        String fileId = src.substring(src.lastIndexOf("=") + 1);
                        fileName = HussarUtils.isNotEmpty(fileName) ? fileName : fileId;
                        DocumentAttachmentModel item = new DocumentAttachmentModel(fileName, fileId, "image");
                        results.add(item);
                    } else if (HussarUtils.isNotEmpty(src) && src.contains("showPicture?id=")) {
                        String fileId = src.substring(src.lastIndexOf("=") + 1);
                        fileName = HussarUtils.isNotEmpty(fileName) ? fileName : fileId;
                        DocumentAttachmentModel item = new DocumentAttachmentModel(fileName, fileId, "image");
                        results.add(item);
                    }
                }
            }
        }

        // 递归子节点
        JSONArray content = node.getJSONArray("content");
        if (HussarUtils.isNotEmpty(content)) {
            for (int i = 0; i < content.size(); i++) {
                JSONObject childNode = content.getJSONObject(i);
                traverseNodes(childNode, results);
            }
        }
    }

    /**
     * 将内容中的附件信息转换
     * @param sysDocumentMap
     * @param attachmentList
     */
    public static void changeDocumentAttachmentFileId(Map<String, JSONObject> sysDocumentMap, List<DocumentAttachmentModel> attachmentList){
        // Expects the map to hold a wordEditorDetail object; its detailContent string is replaced
        // in place with the rewritten JSON, so callers see the change through the same map.
        JSONObject wordEditorDetailObj = sysDocumentMap.get("wordEditorDetail");
        String detailContent = wordEditorDetailObj.getString("detailContent");
        String contentStr = convertAttachmentDetailContent(detailContent, attachmentList);
        wordEditorDetailObj.put("detailContent", contentStr);
    }

    /**
     * 转换JSON格式的文档，修改图片和文件附件，页眉页脚
     *
     * @param detailContent  JSON格式的文档字符串
     */
    private static String convertAttachmentDetailContent(String detailContent, List<DocumentAttachmentModel> attachmentList) {
        // Null or empty content is returned unchanged rather than parsed.
        if (HussarUtils.isEmpty(detailContent)){
            return detailContent;
        }
        JSONObject inputDoc = JSON.parseObject(detailContent);

        // Only the root's content array is walked; the root node's own type is not checked, unlike
        // in getAttachmentList.
        if (inputDoc.containsKey("content")) {
            JSONArray contentArray = inputDoc.getJSONArray("content");
            convertContent(contentArray,attachmentList);
        }
        // 处理 sectPrMap 中页眉页脚等信息
        processSectPrMapHeaderFooter(inputDoc, attachmentList);
        // fastjson's toString serialises the edited tree, so every in-place change made by the
        // helpers ends up in the returned string.
        return inputDoc.toString();
    }

    /**
     * 处理 doc.attrs.sectPrMap 页眉页脚
     */
    private static void processSectPrMapHeaderFooter(JSONObject document, List<DocumentAttachmentModel> attachmentList) {
        JSONObject docAttrs = document.getJSONObject("attrs");
        if (HussarUtils.isEmpty(docAttrs)) {
            return;
        }

        JSONObject sectPrMap = docAttrs.getJSONObject("sectPrMap");
        if (HussarUtils.isEmpty(sectPrMap)) {
            return;
        }

        // 遍历所有 sectionId
        for (String sectionId : sectPrMap.keySet()) {
            // Each section value is handled like a headerFooter node's attrs; a missing section
            // value is ignored by processHeaderFooterAttrs.
            processHeaderFooterAttrs(sectPrMap.getJSONObject(sectionId), attachmentList);
        }
    }

    /**
     * 递归处理内容，查找并处理 image 和 headerFooter 节点
     */
    private static void convertContent(JSONArray content, List<DocumentAttachmentModel> attachmentList) {
        if (HussarUtils.isEmpty(content)){
            return;
        }
        for (int i = 0; i < content.size(); i++) {
            JSONObject contentItem = content.getJSONObject(i);
            // Unlike traverseNodes, an item without a type key is skipped together with its
            // children, and an image node's own content is not descended.
            if (contentItem.containsKey("type")){
                String type = contentItem.getString("type");
                switch (type){
                    case "image":
                        processImageNode(contentItem,attachmentList);
                        break;
                    default:
                        // A headerFooter node has its attrs (header/footer trees and HTML)
                        // rewritten and then its own content array walked.
                        if ("headerFooter".equals(type)) {
                            //处理页眉页脚
                            processHeaderfooterOnlyAttrs(contentItem,attachmentList);
                        }
                        // 递归处理子内容
                        if(contentItem.containsKey("content")){
                            convertContent(contentItem.getJSONArray("content"),attachmentList);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 页眉页脚处理
     * @param headerfooterNode  headerFooter 对象
     * @param attachmentList
     */
    private static void processHeaderfooterOnlyAttrs(JSONObject headerfooterNode, List<DocumentAttachmentModel> attachmentList) {
        // Repeats the type check so it can be called on any node; a node of another type or
        // without attrs is left untouched.
        if (HussarUtils.isEmpty(headerfooterNode)){
            return;
        }
        String nodeType = headerfooterNode.getString("type");
        if (!"headerFooter".equals(nodeType)){
            return;
        }

        if (headerfooterNode.containsKey("attrs")){
            processHeaderFooterAttrs(headerfooterNode.getJSONObject("attrs"), attachmentList);
        }
    }

    /**
     * Node trees are rewritten before HTML strings; both edit the JSON objects in place.
     */
    private static void processHeaderFooterAttrs(JSONObject attrs, List<DocumentAttachmentModel> attachmentList) {
        if (HussarUtils.isEmpty(attrs)) {
            return;
        }
        processHeaderfooterContent(attrs.getJSONObject("headerContent"),attachmentList);
        processHeaderfooterContent(attrs.getJSONObject("footerContent"),attachmentList);
        processHeaderfooterInfo(attrs.getJSONObject("headerInfo"),attachmentList);
        processHeaderfooterInfo(attrs.getJSONObject("footerInfo"),attachmentList);
    }

    /**
     * Rewrites every link that the matcher, already at its first find, holds to the new id of its
     * own attachment; a link whose file is not in the list stays as it is.
     */
    private static String replaceLinkedFileIds(Matcher matcher, String linkPrefix, List<DocumentAttachmentModel> attachmentList) {
        // quoteReplacement keeps $ and backslash in the new id literal; when several models share
        // the original id, the first one wins. Example: fileDownload?fileId=12 with a model
        // mapping 12 to 99 becomes fileDownload?fileId=99.
        StringBuffer sb = new StringBuffer();
        do {
            String fileId = matcher.group(1);
            String replacement = matcher.group();
            for (DocumentAttachmentModel model : attachmentList) {
                if (fileId.equals(model.getOriginalFileId())) {
                    //匹配属性
                    replacement = linkPrefix + model.getNewFileId();
                    break;
                }
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        } while (matcher.find());
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Rewrites the html of each variant of headerItem, or of footerItem when headerItem is absent.
     * A fileDownload match takes precedence: showPicture links are only tried when the html holds
     * no fileDownload link.
     */
    private static void processHeaderfooterInfo(JSONObject info,List<DocumentAttachmentModel> attachmentList){
        if (HussarUtils.isEmpty(info)){
            return;
        }
        List<String> needDealList = new ArrayList<>(Arrays.asList("even","common","first","odd"));
        JSONObject itemObj = HussarUtils.isNotEmpty(info.getJSONObject("headerItem")) ? info.getJSONObject("headerItem") : info.getJSONObject("footerItem");
        if (HussarUtils.isEmpty(itemObj)){
            return;
        }
        for (String key : needDealList){
            JSONObject needJsonObj = itemObj.getJSONObject(key);
            if (HussarUtils.isEmpty(needJsonObj)){
                continue;
            }
            String htmlStr = needJsonObj.getString("html");
            if (HussarUtils.isEmpty(htmlStr)){
                continue;
            }

            Pattern patternFileId = Pattern.compile("fileDownload\\?fileId=(\\d+)");
            Matcher matcherFileId = patternFileId.matcher(htmlStr);
            // This find() positions the matcher on the first link, which replaceLinkedFileIds
            // needs before its do-while loop.
            if (matcherFileId.find()) {
                needJsonObj.put("html", replaceLinkedFileIds(matcherFileId, "fileDownload?fileId=", attachmentList));
                continue;
            }
            Pattern patternID = Pattern.compile("showPicture\\?id=(\\d+)");
            Matcher matcherID = patternID.matcher(htmlStr);
            if (matcherID.find()) {
                needJsonObj.put("html", replaceLinkedFileIds(matcherID, "showPicture?id=", attachmentList));
            }

        }
    }

    /**
     *
     * @param content  headerContent 或 footerContent 对象
     * @param attachmentList
     */
    private static void processHeaderfooterContent(JSONObject content, List<DocumentAttachmentModel> attachmentList){
        // Each variant's content array goes through convertContent, which returns early when the
        // array is missing.
        if (HussarUtils.isEmpty(content)){
            return;
        }
        List<String> needDealList = new ArrayList<>(Arrays.asList("even","common","first","odd"));
        for (String key : needDealList){
            JSONObject needJsonObj = content.getJSONObject(key);
            if (HussarUtils.isEmpty(needJsonObj)){
                continue;
            }
            JSONArray contentList = needJsonObj.getJSONArray("content");
            convertContent(contentList,attachmentList);
        }
    }

    /**
     * 判断是否是图片格式
     * @param fileType
     * @return
     */
    private static boolean isImageFileType(String fileType) {
        // Exact, case-sensitive comparison: PNG, JPG and null are not treated as images.
        return "image".equals(fileType) || "png".equals(fileType) || "jpg".equals(fileType) || "jpeg".equals(fileType);

    }
    /**
     * 处理 image 节点
     * @param imageNode  image 节点对象
     * @param attachmentList
     */
    private static void processImageNode(JSONObject imageNode, List<DocumentAttachmentModel> attachmentList) {
        if (HussarUtils.isEmpty(imageNode)){
            return;
        }
        String nodeType = imageNode.getString("type");
        if (!"image".equals(nodeType)){
            return;
        }
        if (imageNode.containsKey("attrs")){
            JSONObject attrs = imageNode.getJSONObject("attrs");
             if (HussarUtils.isNotEmpty(attrs)){
                 String src = attrs.getString("src");
                 String type = attrs.getString("type");
                 String fileType = attrs.getString("fileType");
                 //判断是图片还是文件
                 if ("file".equals(type) || "image".equals(type) || isImageFileType(fileType)) {
                     if (HussarUtils.isNotEmpty(src) && src.contains("?fileId")) {
                         // The whole src is replaced with the fixed /hussarDocument/document/info
                         // path plus the new id, so any other path or query part of the old src is
                         // dropped; /x/fileDownload?fileId=5 with 5 mapped to 8 becomes
                         // /hussarDocument/document/info/fileDownload?fileId=8. The loop does not
                         // stop at a match, so with repeated original ids the last model wins.
                         String fileId = src.substring(src.lastIndexOf("=") + 1);
                         for (DocumentAttachmentModel model : attachmentList){
                            if (fileId.equals(model.getOriginalFileId())){
                                 //匹配属性
                                attrs.put("src","/hussarDocument/document/info/fileDownload?fileId=" + model.getNewFileId());
                             }
                         }
                     } else if (HussarUtils.isNotEmpty(src) && src.contains("showPicture?id=") ) {
                         String fileId = src.substring(src.lastIndexOf("=") + 1);
                         for (DocumentAttachmentModel model : attachmentList){
                             if (fileId.equals(model.getOriginalFileId())){
                                 //匹配属性
                                 attrs.put("src","/hussarDocument/document/info/showPicture?id=" + model.getNewFileId());
                             }
                         }
                     }
                 }
             }
        }

    }

    /**
     * 解析word文档中的dataset字段
     * @param dataSetJson json字符串
     * @return
     */
    public static List<Long> parseWordDataSetJsonToIdList(String dataSetJson) {
        // Ids are appended in array order, repeats included. A non-data-flow entry whose
        // bindDataSetId is missing or non-numeric makes Long.parseLong throw
        // NumberFormatException.
        List<Long> uniqueDatasetIds = new ArrayList<>();
        if (HussarUtils.isEmpty(dataSetJson)) {
            return uniqueDatasetIds;
        }

        JSONArray jsonArray = JSON.parseArray(dataSetJson);

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            if (isDataFlowEntry(jsonObject)) {
                continue;
            }
            String id = jsonObject.getString("bindDataSetId");
            uniqueDatasetIds.add(Long.parseLong(id));
        }
        return uniqueDatasetIds;
    }

    /**
     * Keeps only data-flow entries and, unlike parseWordDataSetJsonToIdList, skips entries with an
     * empty bindDataSetId; a non-numeric id still throws NumberFormatException.
     */
    public static List<Long> parseWordDataSetJsonToDataFlowIdList(String dataSetJson) {
        List<Long> dataFlowIdList = new ArrayList<>();
        if (HussarUtils.isEmpty(dataSetJson)) {
            return dataFlowIdList;
        }

        JSONArray jsonArray = JSON.parseArray(dataSetJson);

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (!isDataFlowEntry(jsonObject)) {
                continue;
            }
            String id = jsonObject.getString("bindDataSetId");
            if (HussarUtils.isNotEmpty(id)) {
                dataFlowIdList.add(Long.parseLong(id));
            }
        }
        return dataFlowIdList;
    }

    /**
     * Turns dataSetDetails into JSON text before the regex search: a JSONObject is serialised, a
     * String is used as is, and any other value goes through toString; missing details mean not a
     * data flow. Example: {"dataSetType":"5"} gives true, {"dataSetType":5} gives false.
     */
    private static boolean isDataFlowEntry(JSONObject entry) {
        if (entry == null) {
            return false;
        }
        Object details = entry.get("dataSetDetails");
        String detailsJson;
        if (details instanceof JSONObject) {
            detailsJson = ((JSONObject) details).toJSONString();
        } else if (details instanceof String) {
            detailsJson = (String) details;
        } else if (details == null) {
            return false;
        } else {
            detailsJson = details.toString();
        }
        return DATA_FLOW_DATA_SET_TYPE_PATTERN.matcher(detailsJson).find();
    }
}
