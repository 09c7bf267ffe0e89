package com.garnedor.document.data.build.binddata.attr;

import java.io.Serializable;

/**
 * 图片属性
 *
 */
public class ImageBindAttrs implements Serializable {

}
