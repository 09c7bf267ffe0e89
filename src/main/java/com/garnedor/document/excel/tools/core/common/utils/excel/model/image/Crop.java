/*
 * Mutable crop settings for an image: two integer offsets plus a width and height kept as strings,
 * each read and written through plain accessors.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.image;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 裁剪
 *
 */
public class Crop  implements BaseEntity {

    /**
     * The offsets are primitive ints that default to 0, while width and height are Strings that
     * stay null until set.
     */
    private int offsetTop;

    private String width;

    private int offsetLeft;

    private String height;

    public void setOffsetTop(int offsetTop){
        this.offsetTop = offsetTop;
    }
    public int getOffsetTop(){
        return this.offsetTop;
    }
    public void setWidth(String width){
        this.width = width;
    }
    public String getWidth(){
        return this.width;
    }
    public void setOffsetLeft(int offsetLeft){
        this.offsetLeft = offsetLeft;
    }
    public int getOffsetLeft(){
        return this.offsetLeft;
    }
    public void setHeight(String height){
        this.height = height;
    }
    public String getHeight(){
        return this.height;
    }
}
