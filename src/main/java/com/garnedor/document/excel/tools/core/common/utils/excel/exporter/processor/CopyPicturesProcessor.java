/*
 * Copies the pictures drawn on a sheet to another sheet. The bytes of each picture shape are added
 * to the destination workbook's pictures, and its type code is mapped to a Workbook picture
 * constant. A new anchor with the same cells and offsets then places the picture on the
 * destination drawing. Shapes that are not pictures are skipped.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CopyPicturesProcessor {

    /**
     * Picture type codes as reported by the source picture data; getPictureFormat matches each
     * one.
     */
    private static final int PICTURE_TYPE_EMF = 2;   //Enhanced Windows Metafile
    private static final int PICTURE_TYPE_WMF = 3;   //Windows Metafile
    private static final int PICTURE_TYPE_PICT = 4;  //Macintosh PICT
    private static final int PICTURE_TYPE_JPEG = 5;  //JPEG format
    private static final int PICTURE_TYPE_PNG = 6;   //Portable Network Graphics
    private static final int PICTURE_TYPE_DIB = 7;   //Windows Device Independent Bitmap

    public static void copyPictures(XSSFSheet srcSheet, XSSFSheet destSheet, XSSFWorkbook destWorkbook) {
        // 获取源工作表中的绘图对象
        XSSFDrawing srcDrawing = srcSheet.getDrawingPatriarch();
        if (srcDrawing == null) {
            // A sheet without a drawing has no pictures, so the destination is left unchanged.
            return;
        }

        // 获取目标工作表的绘图对象
        XSSFDrawing destDrawing = destSheet.createDrawingPatriarch();
        if (destDrawing == null) {
            destDrawing = destSheet.createDrawingPatriarch();
        }

        // 遍历源工作表中的形状
        for (XSSFShape shape : srcDrawing.getShapes()) {
            if (shape instanceof XSSFPicture) {
                XSSFPicture srcPicture = (XSSFPicture) shape;
                // Each picture has its own try block, so a failure on one is printed and the loop
                // goes on to the next.
                try {
                    // 获取图像数据
                    byte[] pictureData = srcPicture.getPictureData().getData();
                    // 获取图像类型
                    int format = getPictureFormat(srcPicture.getPictureData().getPictureType());
                    // 添加图像到目标工作簿的图片集合
                    int pictureIndex = destWorkbook.addPicture(pictureData, format);

                    // 复制anchor
                    XSSFClientAnchor srcAnchor = (XSSFClientAnchor) srcPicture.getAnchor();
                    // The anchor is rebuilt with the same start and end cells and offsets, so the
                    // picture keeps its position and size on the new sheet.
                    ClientAnchor destAnchor = destWorkbook.getCreationHelper().createClientAnchor();
                    //保持图片位置不变
                    destAnchor.setCol1(srcAnchor.getCol1());
                    destAnchor.setRow1(srcAnchor.getRow1());
                    destAnchor.setCol2(srcAnchor.getCol2());
                    destAnchor.setRow2(srcAnchor.getRow2());
                    destAnchor.setDx1(srcAnchor.getDx1());
                    destAnchor.setDy1(srcAnchor.getDy1());
                    destAnchor.setDx2(srcAnchor.getDx2());
                    destAnchor.setDy2(srcAnchor.getDy2());

                    // 在目标工作表中添加图像
                    destDrawing.createPicture(destAnchor, pictureIndex);
                } catch (Exception e) {
                    // 处理异常
                    e.printStackTrace();
                }
            }
        }
    }

    // 映射自定义类型到 Apache POI 的图片类型
    private static int getPictureFormat(int pictureType) {
        // Known codes map one to one, for example the JPEG code to Workbook.PICTURE_TYPE_JPEG; any
        // other code falls back to PNG.
        switch (pictureType) {
            case PICTURE_TYPE_EMF: return Workbook.PICTURE_TYPE_EMF;
            case PICTURE_TYPE_WMF: return Workbook.PICTURE_TYPE_WMF;
            case PICTURE_TYPE_PICT: return Workbook.PICTURE_TYPE_PICT;
            case PICTURE_TYPE_JPEG: return Workbook.PICTURE_TYPE_JPEG;
            case PICTURE_TYPE_PNG: return Workbook.PICTURE_TYPE_PNG;
            case PICTURE_TYPE_DIB: return Workbook.PICTURE_TYPE_DIB;
            default: return Workbook.PICTURE_TYPE_PNG; // 默认类型
        }
    }
}
