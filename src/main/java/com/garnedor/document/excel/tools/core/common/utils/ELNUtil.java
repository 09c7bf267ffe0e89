/*
 * Turns an ELN form record into nested JSON for report filling. convertElnItemData accepts only
 * records whose dataSource is "ELN-item", then passes each analysisData entry's analysisList to
 * analyzeData. analyzeData dispatches on each field's type to writers for tables, attachments,
 * single images and picture grids, and recurses into repeat groups. The image and attachment
 * writers prefix relative paths with a URL prefix held in a static field, which getElnPrefix
 * builds from application.yml on first need and which is reused afterwards.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.eln.back.util.YMLUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ELNUtil {
    /**
     * Shared by every call. It is null until getElnPrefix or setElnPrefix runs; after that the
     * image and attachment writers reuse it instead of reading application.yml again.
     */
    private static String elnPrefix;
    // 设置方法
    public static void setElnPrefix(String elnPrefix) {
        ELNUtil.elnPrefix = elnPrefix;
    }

    /**
     * Returns null when dataSource is missing or not "ELN-item", or when analysisData is absent.
     * Otherwise it returns one JSONObject per analysis entry, keyed by that entry's "key" value.
     */
    public static JSONObject convertElnItemData(JSONObject elnItemData) {
        if (elnItemData.getString("dataSource") == null) {
            return null;
        }
        if (!StringUtils.equals(elnItemData.getString("dataSource"), "ELN-item")) {
            return null;
        }

        JSONObject syncData = new JSONObject();
        JSONArray analysisData = elnItemData.getJSONArray("analysisData");
        if (analysisData == null) {
            return null;
        }

        for (Object analysisItemObj : analysisData) {

            // Each analysisData element must be a JSONObject, or the cast throws
            // ClassCastException.
            JSONObject analysisItem = (JSONObject) analysisItemObj;
            JSONObject analysisItemData = new JSONObject();
            JSONArray analysisList = analysisItem.getJSONArray("analysisList");

            // Entries without an analysisList are left out of the result entirely rather than
            // mapped to an empty object.
            if (analysisList == null) {
                continue;
            }
            analyzeData(analysisList,analysisItemData);
            // Entries that share a key overwrite one another, so the last one wins.
            syncData.put(analysisItem.getString("key"), analysisItemData);
        }
        return syncData;
    }

    /**
     * 获取前缀
     * @return
     */
    public static String getElnPrefix(){
        // Reads application.yml on every call. elnPath must be present, and in the front branch
        // frontPath and frontPrefix must be too, or toString throws NullPointerException.
        Map<String, Object> elnPath = (Map<String, Object>)YMLUtils.getValue("application.yml", "elnPath");
        Object backIp = YMLUtils.getValue("application.yml", "useFrontOrBackPath");
        // When useFrontOrBackPath is absent, the front branch is the default; any other value
        // except "front" selects backPath.
        String backIpString = backIp == null? "front": String.valueOf(backIp);

        // Example: frontPath "A" and frontPrefix "B" give "A/B". In the back branch a missing
        // backPath becomes the string "null".
        String elnPrefix = StringUtils.equals(backIpString, "front")? elnPath.get("frontPath").toString() + "/" + elnPath.get("frontPrefix").toString(): String.valueOf(elnPath.get("backPath"));
        setElnPrefix(elnPrefix);
        return elnPrefix;
    }

    /**
     * Writes one entry into analysisItemData per recognised field, keyed by the field's name.
     * Types not listed in the switch are skipped silently, and a field with no type makes the
     * String switch throw NullPointerException.
     */
    public static void analyzeData(JSONArray analysisList, JSONObject analysisItemData) {

        for (Object itemObj : analysisList) {
            JSONObject item = (JSONObject) itemObj;
            String itemName = item.getString("name");
            Object itemValue = item.get("value");
            switch (item.getString("type")) {
                case "editGrid":
                case "richTxtStepper":
                    // Both table-like types keep their raw value as the grid's contentRows.
                    analyzeEditGridData(itemValue,analysisItemData,itemName);
                    break;
                case "attachment":
                    JSONObject itemValueFile =  (JSONObject) itemValue;
                    analyzeAttachmentData(itemValueFile, analysisItemData, itemName);
                    break;
                case "image":
                case "imageUpload":
                    JSONObject itemValueImage =  (JSONObject) itemValue;
                    analyzeImgData(itemValueImage, analysisItemData, itemName);
                    break;
                case "multiPicture":
                    // The value is re-parsed from its string form, so it may arrive either as a
                    // JSONArray or as JSON text.
                    JSONArray multImageArray = JSONArray.parseArray(String.valueOf(itemValue));
                    analyzeMultiPictureData(multImageArray, analysisItemData, itemName);
                    break;
                case "repeat":
                    // Each element of a repeat value is itself a field list, parsed recursively
                    // into its own object. The collected list is stored under "repeat_" plus the
                    // field name, e.g. "repeat_samples".
                    JSONArray itemValueRepeat = (JSONArray) itemValue;
                    JSONArray repeatData = new JSONArray();

                    for (int i = 0; i < itemValueRepeat.size(); i++) {
                        JSONArray repeatItem = itemValueRepeat.getJSONArray(i);
                        JSONObject repeatItemData = new JSONObject();
                        analyzeData(repeatItem,repeatItemData);
                        repeatData.add(repeatItemData);

                    }
                    analysisItemData.put("repeat_" + itemName, repeatData);
                    break;
                case "input":
                case "timepicker":
                case "checkbox":
                case "radio":
                case "signatureInput":
                    analysisItemData.put(itemName, itemValue);
                    break;
            }
        }
    }

    /**
     * 图片处理
     * @param itemValueImage
     * @param analysisItemData
     * @param itemName
     */
    public static void analyzeImgData(JSONObject itemValueImage, JSONObject analysisItemData, String itemName){
        // 前缀

        String elnPrefix = ELNUtil.elnPrefix;
        // Fills the prefix lazily on first use; getElnPrefix lists the YAML keys it needs.
        if (elnPrefix == null || elnPrefix.isEmpty()) {
            elnPrefix = getElnPrefix();
        }
        // 电子签名
        boolean filledSymbolsImage = itemValueImage.getBooleanValue("filledSymbols");
        // For a filled signature the field gets only the image name string, not an image object.
        if (filledSymbolsImage) {
            analysisItemData.put(itemName, itemValueImage.getString("imageName"));
        } else {
            // 提取宽度的数字部分，去除 "px"
            String width = itemValueImage.getString("width").replace("px", "");
            // 提取高度的数字部分，去除 "px"
            String height = itemValueImage.getString("height").replace("px", "");
            // 图片类型
            String imgType = "img_eln" + itemName;

            // The image descriptor holds belowText false, the numeric size, src, and a type of
            // "img_eln" plus the field name, e.g. "img_elnphoto".
            JSONObject imageData = new JSONObject();
            imageData.put("belowText", false);
            // width and height must be present, with an optional "px" suffix, so "120px" becomes
            // 120.0. A missing value throws NullPointerException and non-numeric text throws
            // NumberFormatException.
            imageData.put("width", Double.valueOf(width));
            imageData.put("height", Double.valueOf(height));

            // 拼接前缀
            String imgSrc = "";
            // imageSrc must be present. An empty one leaves src empty, and the field is then
            // stored as an empty string instead of the descriptor.
            if (!itemValueImage.getString("imageSrc").isEmpty()) {
                imgSrc = elnPrefix + itemValueImage.getString("imageSrc");
            }

            imageData.put("src", imgSrc);
            imageData.put("type", imgType);

            if (!imgSrc.isEmpty()) {
                analysisItemData.put(itemName, imageData);
            } else {
                analysisItemData.put(itemName, "");
            }
        }
    }

    /**
     * 组合表格样式
     * @param itemValue
     * @param analysisItemData
     * @param itemName
     */
    public static void analyzeEditGridData(Object itemValue, JSONObject analysisItemData, String itemName){

        // Wraps the value with dataSource "ELN" and a fixed left-aligned style with a 1px black
        // border. The value itself is not inspected.
        JSONObject editGridData = new JSONObject();
        editGridData.put("dataSource", "ELN");
        JSONObject style = new JSONObject();
        style.put("border", "1px solid black");
        style.put("textAlign", "left");
        editGridData.put("style", style);
        editGridData.put("contentRows", itemValue);
        analysisItemData.put(itemName, editGridData);
    }

    /**
     * 附件拼接
     * @param itemValueFile
     * @param analysisItemData
     * @param itemName
     */
    public static void analyzeAttachmentData(JSONObject itemValueFile, JSONObject analysisItemData, String itemName){

        String elnPrefix = ELNUtil.elnPrefix;
        if (elnPrefix == null || elnPrefix.isEmpty()) {
            elnPrefix = getElnPrefix();
        }
        // 电子签名
        boolean filledSymbolsFile = itemValueFile.getBooleanValue("filledSymbols");
        // A filled signature stores only fileName, which may be any JSON value.
        if (filledSymbolsFile) {
            analysisItemData.put(itemName, itemValueFile.get("fileName"));
        } else {
            JSONObject fileData = new JSONObject();
            fileData.put("type", "attachment");
            fileData.put("fileName", itemValueFile.get("fileName"));

            // 拼接前缀
            String fileSrc = "";
            // fileSrc must be present. When it is empty, the field is stored as an empty string
            // and fileData is discarded.
            if (!itemValueFile.getString("fileSrc").isEmpty()) {
                fileSrc = elnPrefix + itemValueFile.getString("fileSrc");
            }

            fileData.put("url", fileSrc);

            if (!fileSrc.isEmpty()) {
                analysisItemData.put(itemName, fileData);
            } else {
                analysisItemData.put(itemName, "");
            }
        }
    }

    /**
     * 多图片处理
     * @param multImageArray
     * @param analysisItemData
     * @param itemName
     */
    public static void analyzeMultiPictureData(JSONArray multImageArray, JSONObject analysisItemData, String itemName) {
        // 拼接前缀
        String elnPrefix = ELNUtil.elnPrefix;
        if (elnPrefix == null || elnPrefix.isEmpty()) {
            elnPrefix = getElnPrefix();
        }

        JSONArray resMulImgList = new JSONArray();

        // Each outer element is one row. Its inner JSONArray of images becomes one object whose
        // keys are numbered from 1, such as imageDesc_1 and imageName_1 for the first image.
        for (Object multimage : multImageArray) {
            JSONArray multimageArr = (JSONArray) multimage;
            JSONObject resMulImgObj = new JSONObject();

            for (int i = 0; i < multimageArr.size(); i++) {
                JSONObject multimageValue = multimageArr.getJSONObject(i);
                // 图片描述为空的时候，不需要判断了
                resMulImgObj.put("imageDesc_" + (i + 1), multimageValue.getString("imageDesc"));

                // A lone image in a row is wrapped in a cell object spanning one row and two
                // columns. Both its description and its image get this wrapper.
                if (multimageArr.size() == 1) {
                    JSONObject imageDescObj = new JSONObject();
                    // 设置行占用多少位置
                    imageDescObj.put("rowSpan", 1);
                    // 设置列占用多少位置
                    imageDescObj.put("colSpan", 2);
                    imageDescObj.put("extend", true);
                    imageDescObj.put("useAfterCellMc", true);
                    imageDescObj.put("value", multimageValue.getString("imageDesc"));
                    resMulImgObj.put("imageDesc_" + (i + 1), imageDescObj);
                }

                // 电子签名符号处理，当没有电子签名符号的时候，该值赋值为空
                Object imageSrcObj = "";

                boolean filledSymbolsMult = multimageValue.getBooleanValue("filledSymbols");
                if (!filledSymbolsMult) {
                    // 提取宽度的数字部分，去除 "px"
                    String multWidth = multimageValue.getString("width").replace("px", "");
                    // 提取高度的数字部分，去除 "px"
                    String multHeight = multimageValue.getString("height").replace("px", "");
                    // 图片类型
                    String multImgType = "img_eln_" + itemName;

                    // The type here is "img_eln_" plus the field name, e.g. "img_eln_photos".
                    JSONObject multImageData = new JSONObject();
                    multImageData.put("belowText", false);
                    multImageData.put("width", Double.valueOf(multWidth));
                    multImageData.put("height", Double.valueOf(multHeight));

                    // 拼接前缀
                    String imgMulSrc = "";
                    if (!multimageValue.getString("imageSrc").isEmpty()) {
                        imgMulSrc = elnPrefix + multimageValue.getString("imageSrc");
                    }

                    multImageData.put("src", imgMulSrc);
                    multImageData.put("type", multImgType);

                    // An empty imageSrc yields "" instead of the descriptor; for a single image it
                    // yields a wrapper holding "".
                    if (!imgMulSrc.isEmpty()) {
                        imageSrcObj = multImageData;
                        if (multimageArr.size() == 1) {
                            JSONObject nImageSrcObj = new JSONObject();
                            // 设置行占用多少位置
                            nImageSrcObj.put("rowSpan", 1);
                            // 设置列占用多少位置
                            nImageSrcObj.put("colSpan", 2);
                            nImageSrcObj.put("extend", true);
                            nImageSrcObj.put("useAfterCellMc", true);
                            nImageSrcObj.put("value", multImageData);
                            imageSrcObj = nImageSrcObj;
                        }
                    } else {
                        imageSrcObj = "";
                        if (multimageArr.size() == 1) {
                            JSONObject nImageSrcObj = new JSONObject();
                            // 设置行占用多少位置
                            nImageSrcObj.put("rowSpan", 1);
                            // 设置列占用多少位置
                            nImageSrcObj.put("colSpan", 2);
                            nImageSrcObj.put("extend", true);
                            nImageSrcObj.put("useAfterCellMc", true);
                            nImageSrcObj.put("value", "");
                            imageSrcObj = nImageSrcObj;
                        }
                    }
                } else {
                    // Filled signatures use the image name string as the value, wrapped the same
                    // way when the row has a single image.
                    imageSrcObj = multimageValue.getString("imageName");
                    if (multimageArr.size() == 1) {
                        JSONObject nImageSrcObj = new JSONObject();
                        // 设置行占用多少位置
                        nImageSrcObj.put("rowSpan", 1);
                        // 设置列占用多少位置
                        nImageSrcObj.put("colSpan", 2);
                        nImageSrcObj.put("extend", true);
                        nImageSrcObj.put("useAfterCellMc", true);
                        nImageSrcObj.put("value", multimageValue.getString("imageName"));
                        imageSrcObj = nImageSrcObj;
                    }
                }
                resMulImgObj.put("imageName_" + (i + 1), imageSrcObj);
            }
            resMulImgList.add(resMulImgObj);
        }
        // Rows keep the order of the input array.
        analysisItemData.put(itemName, resMulImgList);
    }
}
