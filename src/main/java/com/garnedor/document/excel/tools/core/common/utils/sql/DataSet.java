/*
 * Holds the tables read from one execution, in order; getFirstTable throws
 * IndexOutOfBoundsException when the list is empty.
 */
package com.garnedor.document.excel.tools.core.common.utils.sql;

import java.util.ArrayList;

/**
 * 获得数据集
 *
 */
public class DataSet {
	public ArrayList<DataTable> tables = new ArrayList<DataTable>();

	public DataTable getFirstTable() {
		return tables.get(0);
	}

	public DataTable getTable(int i) {
		return tables.get(i);
	}
}
