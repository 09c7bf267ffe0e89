package com.garnedor.document.data.build.binddata.attr;

import java.io.Serializable;

/**
 * 字段数据属性
 *
 */
public class RowDataBindAttrs implements Serializable {

}
