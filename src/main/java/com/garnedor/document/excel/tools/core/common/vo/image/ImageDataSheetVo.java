/*
 * Image data of one worksheet: a map from image id to image, plus a list of ids that gives their
 * sequence.
 */
package com.garnedor.document.excel.tools.core.common.vo.image;

import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 一个工作表的图片插件数据：图片 id 到图片的映射及图片的先后顺序。
 */
public class ImageDataSheetVo implements Serializable {

    private Map<String, ImageDataBaseVo> data;
    /**
     * The sequence lives here rather than in the map's iteration order, and each id in it is
     * expected to be a key of data.
     */
    private List<String> order;

    public Map<String, ImageDataBaseVo> getData() {
        return data;
    }

    public void setData(Map<String, ImageDataBaseVo> data) {
        this.data = data;
    }

    public List<String> getOrder() {
        return order;
    }

    public void setOrder(List<String> order) {
        this.order = order;
    }
}
