/*
 * Holds a result set as a public list of column-to-value row maps, starting out empty.
 */
package com.garnedor.document.excel.tools.core.common.utils.sql;

import java.util.ArrayList;
import java.util.Map;

/**
 * 一个结果集：每行为列名到值的映射，按查询返回的顺序。
 *
 */
public class DataTable {
	public ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
}
