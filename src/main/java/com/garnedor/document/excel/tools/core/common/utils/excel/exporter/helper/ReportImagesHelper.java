/*
 * Places the floating pictures listed in a sheet's images JSON. For each entry whose src contains
 * base64 or starts with / or http, RowColHelper.getColRowMap turns the pixel box in default into
 * anchor cells and offsets, using the sheet's cumulative row and column edges. The bytes are then
 * fetched through ImgSrcHelper.handleImgSrc with reqURL, added to the workbook and drawn at a
 * MOVE_AND_RESIZE anchor. An entry with another source or with no bytes is skipped and the
 * remaining entries are still processed.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Has no state; its only method is static and writes into the workbook and sheet it is given.
 */
public class ReportImagesHelper {

    /**
     * 设置Excel工作表中的图片
     *
     * @param wb               Excel工作簿对象
     * @param sheet            Excel工作表对象
     * @param images           图片信息的JSON对象
     * @param visibledatarow   行高数据
     * @param visibledatacolumn 列宽数据
     * @param reqURL           请求的URL
     */
    public static void setImages(XSSFWorkbook wb, XSSFSheet sheet, JSONObject images, JSONArray visibledatarow,
                                 JSONArray visibledatacolumn, String reqURL) {
        // 检查图片数据是否为空
        if (images != null) {
            // 遍历所有图片数据
            for (String imageKey : images.keySet()) {
                // 创建绘图对象
                XSSFDrawing patriarch = sheet.createDrawingPatriarch();
                // 获取图片信息
                JSONObject imgObj = images.getJSONObject(imageKey);
                // 获取图片源
                String src = imgObj.getString("src");
                // 检查图片源是否有效
                if (ObjectUtils.isNotEmpty(src) && (src.indexOf("base64") > -1 || src.startsWith("/")
                        || src.startsWith("http"))) {
                    // 获取默认位置和大小信息
                    JSONObject defaultObj = imgObj.getJSONObject("default");
                    // 计算图片的行列信息
                    Map<String, Integer> colrowMap = RowColHelper.getColRowMap(defaultObj, visibledatarow,
                            visibledatacolumn);
                    // 创建锚点
                    XSSFClientAnchor anchor = new XSSFClientAnchor(colrowMap.get("dx1"), colrowMap.get("dy1"),
                            colrowMap.get("dx2"), colrowMap.get("dy2"), colrowMap.get("col1"),
                            colrowMap.get("row1"), colrowMap.get("col2"), colrowMap.get("row2"));
                    // 设置锚点移动和调整大小
                    anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_AND_RESIZE);
                    // 处理图片源，获取图片字节数组
                    JSONObject imgRes = ImgSrcHelper.handleImgSrc(src, reqURL);
                    // 获取图片类型
                    String picType = imgRes.getString("picType");
                    // 获取图片字节数组
                    byte[] imgBytes = imgRes.getBytes("imgBytes");
                    // 检查图片字节数组是否为空
                    if (ObjectUtils.isEmpty(imgBytes)) {
                        // A picture that resolves to no bytes is skipped and the loop moves on,
                        // discarding the anchor built above.
                        continue;
                    }
                    // 根据图片类型选择格式
                    int format = Workbook.PICTURE_TYPE_PNG;
                    // picType picks the POI picture type; any name other than the five listed
                    // keeps PNG.
                    switch (picType) {
                        case "jpeg":
                            format = Workbook.PICTURE_TYPE_JPEG;
                            break;
                        case "emf":
                            format = Workbook.PICTURE_TYPE_EMF;
                            break;
                        case "dib":
                            format = Workbook.PICTURE_TYPE_DIB;
                            break;
                        case "pict":
                            format = Workbook.PICTURE_TYPE_PICT;
                            break;
                        case "wmf":
                            format = Workbook.PICTURE_TYPE_WMF;
                            break;
                        default:
                            break;
                    }
                    // 将图片添加到工作簿中
                    patriarch.createPicture(anchor, wb.addPicture(imgBytes, format));
                }
            }
        }
    }
}
