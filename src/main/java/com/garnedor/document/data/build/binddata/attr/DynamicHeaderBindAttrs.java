package com.garnedor.document.data.build.binddata.attr;

import java.io.Serializable;

/**
 * 动态表头绑定节点属性
 *
 */
public class DynamicHeaderBindAttrs implements Serializable {

}
