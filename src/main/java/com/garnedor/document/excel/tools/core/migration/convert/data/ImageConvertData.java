/*
 * Converts a LuckySheet sheet's images into drawing entries inside the workbook's shared
 * "SHEET_DRAWING_PLUGIN" resource. convert first sorts the images by anchor row, then by column.
 * It finds or creates the plugin entry in the workbook resources and parses that entry's JSON data
 * into a map keyed by sheet index. It builds one ImageDataBaseVo per image, using the two static
 * helpers for pixel geometry and cell anchoring. It then stores this sheet's drawings under its
 * index, writes the map back as JSON and puts the entry back into the resource list.
 */
package com.garnedor.document.excel.tools.core.migration.convert.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.excel.tools.core.common.constants.CommonConstants;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.image.ImageDefault;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.image.ImageInfo;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataFromToVo;
import com.garnedor.document.excel.tools.core.common.vo.image.ImageDataSheetVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataTransformVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageSheetTransformVo;
import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.factory.LuckySheetConvertFactory;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @description: 图片转化
 */
@Lazy(false)
@Component(ImageConvertData.convertName)
public class ImageConvertData implements LuckySheetConvertDataVisitor {

    /**
     * Used both as the Spring bean name and as the key under which this visitor is registered in
     * LuckySheetConvertFactory.
     */
    public static final String convertName = "com.garnedor.document.excel.tools.core.migration.convert.data.imageData";

    /**
     * 注册 Visitor
     */
    @PostConstruct
    public void register() {

        // Runs once after the bean is built, and @Lazy(false) makes Spring build it when the
        // context starts, so registration does not wait for a first lookup of the bean.
        LuckySheetConvertFactory.register(convertName,this);
    }

    /**
     * Does nothing for an empty sheet or a sheet with no images, so the plugin resource is neither
     * created nor changed in those cases.
     */
    @Override
    public void convert(LuckySheetConvertDataCtx ctx, LuckySheet sheet) {
        if (HussarUtils.isEmpty(sheet)){
            return;
        }

        // 如果图片为空, 则不进行处理
        Map<String, ImageInfo> images = sheet.getImages();
        if (HussarUtils.isEmpty(images)) {
            return;
        }
        // 先对 images 按照 fromRow、fromCol 字段进行排序
        Map<String, ImageInfo> sortedImagesMap = images.entrySet().stream()
                .sorted(Comparator.comparingInt((Map.Entry<String, ImageInfo> entry) -> entry.getValue().getFromRow())
                        .thenComparingInt(entry -> entry.getValue().getFromCol()))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e1,
                        LinkedHashMap::new
                ));

        IWorkbookDataVo workbookDataVo = ctx.getWorkbookDataVo();
        // The lookup and the append below need a real list, so a missing resources list is
        // replaced with an empty one first.
        if (HussarUtils.isEmpty(workbookDataVo.getResources())){
            workbookDataVo.setResources(new ArrayList<>());
        }
        List<Map<String,String>> resources = workbookDataVo.getResources();
        Map<String,String> sheetDrawIngPlugin = null;

        // Ends up as either the position of the existing plugin entry or, when none is found, the
        // list size, which the branch at the end treats as an append.
        int targetIndex = -1;
        for (int i = 0; i < resources.size(); i++) {
            Map<String, String> resource = resources.get(i);
            // Only the first entry with this name is used and any later duplicates are left as
            // they are.
            if ("SHEET_DRAWING_PLUGIN".equals(resource.get("name"))) {
                sheetDrawIngPlugin = resource;
                targetIndex = i;
                break;
            }
        }
        // 如果没有图片插件就创建一个
        if (HussarUtils.isEmpty(sheetDrawIngPlugin)){
            // A new entry is not yet in the list, and its data of "{}" parses to an empty sheet
            // map.
            sheetDrawIngPlugin = new HashMap<>();
            sheetDrawIngPlugin.put("name","SHEET_DRAWING_PLUGIN");
            sheetDrawIngPlugin.put("data","{}");
            targetIndex = resources.size();
        }
        // 获取 DrawingPluginData
        String drawingPluginDataString = sheetDrawIngPlugin.get("data");
        // Keyed by sheet index, so drawings written earlier for other sheets survive, because only
        // this sheet's key is replaced below.
        Map<String, ImageDataSheetVo> sheetIndexMap = JsonUtil.convertValue(drawingPluginDataString,new TypeReference<Map<String,ImageDataSheetVo>>(){});

        // 创建图片插件
        Map<String, ImageDataBaseVo> baseVoMap = new HashMap<>();
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, ImageInfo> entry : sortedImagesMap.entrySet()) {
            String imageId = entry.getKey();

            ImageInfo imageInfo = entry.getValue();
            // 图片的位置信息
            ImageDefault imageDefault = imageInfo.getImageDefault();

            ImageDataBaseVo imageDataBaseVo = new ImageDataBaseVo();
            // 工作簿的唯一标识
            imageDataBaseVo.setUnitId(workbookDataVo.getId());
            // The sheet index is also the key this sheet's entry is stored under in the plugin
            // data.
            imageDataBaseVo.setSubUnitId(sheet.getIndex());
            // 图片 id 唯一标识 使用 ImageId
            imageDataBaseVo.setDrawingId(imageId);
            // 图片类型
            imageDataBaseVo.setDrawingType(CommonConstants.I_0);
            // 图片来源类型 为base64
            imageDataBaseVo.setImageSourceType("BASE64");
            // The source is copied unchanged; the type set above declares it as base64 content.
            imageDataBaseVo.setSource(imageInfo.getSrc());

            // The transform holds pixel position and size, while the sheetTransform built next
            // anchors the image to start and end cells.
            ImageDataTransformVo imageDataTransformVo = getImageDataTransformVo(imageDefault);
            imageDataBaseVo.setTransform(imageDataTransformVo);

            // sheetTransform
            ImageSheetTransformVo imageSheetTransform = getImageSheetTransformVo(imageInfo);
            imageDataBaseVo.setSheetTransform(imageSheetTransform);

            baseVoMap.put(imageId, imageDataBaseVo);
            // The order follows the sort by fromRow, then fromCol. For example, images anchored at
            // (2,1), (0,5) and (2,0) end up ordered as (0,5), (2,0), (2,1).
            order.add(imageId);
        }

        ImageDataSheetVo imageDataSheetVo = new ImageDataSheetVo();
        imageDataSheetVo.setData(baseVoMap);
        imageDataSheetVo.setOrder(order);

        // Replaces any earlier entry for this sheet, so converting the same sheet again overwrites
        // its drawings instead of merging them.
        sheetIndexMap.put(sheet.getIndex(), imageDataSheetVo);
        // Resources hold string-valued maps, so the sheet map is stored back as a JSON string.
        sheetDrawIngPlugin.put("data",JsonUtil.asJSONString(sheetIndexMap));
        // 已存在的插件原位替换, 新建的插件追加到末尾
        if (targetIndex < resources.size()) {
            resources.set(targetIndex,sheetDrawIngPlugin);
        } else {
            resources.add(targetIndex,sheetDrawIngPlugin);
        }
        ctx.getWorkbookDataVo().setResources(resources);
    }

    /**
     * 构造  ImageSheetTransformVo 对象
     * @param imageInfo 信息
     * @return  ImageSheetTransformVo 对象
     */
    public static ImageSheetTransformVo getImageSheetTransformVo(ImageInfo imageInfo){
        // Empty input returns a VO with nothing set, not the zeroed flip, angle and skew values
        // set below.
        if (HussarUtils.isEmpty(imageInfo)){
            return new ImageSheetTransformVo();
        }
        ImageSheetTransformVo imageSheetTransformVo = new ImageSheetTransformVo();
        // Flip, rotation and skew are always reset to neutral values; none of them is read from
        // the image.
        imageSheetTransformVo.setFlipY(false);
        imageSheetTransformVo.setFlipX(false);
        imageSheetTransformVo.setAngle(0);
        imageSheetTransformVo.setSkewX(0);
        imageSheetTransformVo.setSkewY(0);
        // 构造 从 对象
        ImageDataFromToVo imageDataFrom = new ImageDataFromToVo();
        // The start anchor copies the cell column and row and the offsets within that cell
        // unchanged; the end anchor below does the same with the to fields.
        imageDataFrom.setColumn(imageInfo.getFromCol());
        imageDataFrom.setColumnOffset(imageInfo.getFromColOff());
        imageDataFrom.setRow(imageInfo.getFromRow());
        imageDataFrom.setRowOffset(imageInfo.getFromRowOff());
        // 构造 结束 对象
        ImageDataFromToVo imageDataTo = new ImageDataFromToVo();
        imageDataTo.setColumn(imageInfo.getToCol());
        imageDataTo.setColumnOffset(imageInfo.getToColOff());
        imageDataTo.setRow(imageInfo.getToRow());
        imageDataTo.setRowOffset(imageInfo.getToRowOff());
        // 放到从 / 到
        imageSheetTransformVo.setFrom(imageDataFrom);
        imageSheetTransformVo.setTo(imageDataTo);
        return imageSheetTransformVo;
    }
    /**
     * 构造 ImageDataTransformVo 对象
     * @param imageDefault 图像的属性信息
     * @return 对象
     */
    public static ImageDataTransformVo getImageDataTransformVo(ImageDefault imageDefault){
        // As in the sheet-transform helper, empty input returns a VO with no fields set.
        if (HussarUtils.isEmpty(imageDefault)){
            return new ImageDataTransformVo();
        }
        ImageDataTransformVo imageDataTransformVo = new ImageDataTransformVo();
        // 水平 / 垂直翻转
        imageDataTransformVo.setFlipY(false);
        imageDataTransformVo.setFlipX(false);
        // 旋转角度
        imageDataTransformVo.setAngle(0);
        // x / y 倾斜角度
        imageDataTransformVo.setSkewX(0);
        imageDataTransformVo.setSkewY(0);
        // 赋值 图片距离 canvasView 左边 / 上方的距离
        imageDataTransformVo.setLeft(imageDefault.getLeft());
        imageDataTransformVo.setTop(imageDefault.getTop());
        imageDataTransformVo.setWidth(imageDefault.getWidth());
        imageDataTransformVo.setHeight(imageDefault.getHeight());
        return imageDataTransformVo;
    }
}
