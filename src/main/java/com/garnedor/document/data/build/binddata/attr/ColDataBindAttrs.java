package com.garnedor.document.data.build.binddata.attr;

import java.io.Serializable;

/**
 * 列表集合数据绑定节点属性
 *
 */
public class ColDataBindAttrs implements Serializable {

}
