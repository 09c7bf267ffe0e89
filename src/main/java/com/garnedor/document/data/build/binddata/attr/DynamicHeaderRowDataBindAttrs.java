package com.garnedor.document.data.build.binddata.attr;

import java.io.Serializable;

/**
 * 动态表头行数据绑定节点属性
 *
 */
public class DynamicHeaderRowDataBindAttrs implements Serializable {

}
