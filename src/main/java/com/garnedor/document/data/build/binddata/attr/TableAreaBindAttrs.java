package com.garnedor.document.data.build.binddata.attr;

/**
 * <p>
 *  表格区域构建属性
 * </p>
 */
public class TableAreaBindAttrs {
}
