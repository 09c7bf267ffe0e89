/*
 * Static JDBC helpers that bind positional parameters onto a prepared call, copy a ResultSet into
 * a DataTable of name-to-value row maps, and turn those rows into fastjson objects with camel-case
 * keys. SqlDataSource builds its statements with getCallableStatement and reads each result set
 * through mapResultSetToDataTable. The JSON converters then work on those rows and share the
 * static key cache jkm.
 */
package com.garnedor.document.excel.tools.core.common.utils.sql;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * JDBC基础类库
 *
 */
public class DaoUtil {

	/**
	 * Parameters bind to 1-based indexes in argument order, so (true, null, "x") sets int 1 at
	 * index 1, SQL NULL at index 2 and "x" at index 3. The caller owns the returned statement and
	 * must close it.
	 */
	public static CallableStatement getCallableStatement(Connection conn, String sql, Object... paras) throws Exception {
		CallableStatement cstmt = null;

		cstmt = conn.prepareCall(sql);
		int idx = 1;
		for (Object obj : paras) {
			if (obj == null) {
				cstmt.setObject(idx, null);
			} else {
				String objType = obj.getClass().getName();
				// The switch matches the exact runtime class name, so a subclass of a listed date
				// type falls through to setObject.
				switch (objType) {
				case "java.lang.Boolean":
					boolean v = (Boolean) obj;
					if (v) {
						cstmt.setInt(idx, 1);
					} else {
						cstmt.setInt(idx, 0);
					}
					break;
				case "java.util.Date":
				case "java.sql.Date":
				case "java.sql.Timestamp":
					// Every listed date type is sent as a Timestamp built from epoch milliseconds,
					// so a java.sql.Date also carries its time part.
					cstmt.setTimestamp(idx, new Timestamp(((Date) obj).getTime()));
					break;
				default:
					cstmt.setObject(idx, obj);
					break;
				}
			}
			idx++;
		}
		return cstmt;
	}

	/**
	 * Reads the cursor to its end without closing it. Columns with neither a label nor a name are
	 * skipped. A repeated label yields one map entry, read by that label.
	 */
	public static DataTable mapResultSetToDataTable(ResultSet rs) throws Exception {
		DataTable result = new DataTable();
		ArrayList<String> columnNames=new ArrayList<String>();
		ResultSetMetaData rsmd = rs.getMetaData();
		int count = rsmd.getColumnCount();
		for (int i = 1; i <= count; i++) {
			String colName = rsmd.getColumnLabel(i);
			if (colName.isEmpty()) {
				colName = rsmd.getColumnName(i);
			}
			if (!colName.isEmpty()) {
				columnNames.add(colName);
			}
		}
		while (rs.next()) {
			Map<String,Object> row=new HashMap<String,Object>();
			for(String col:columnNames) {
				row.put(col, rs.getObject(col));
			}
			result.rows.add(row);
		}
		return result;
	}
	
	/**
	 * Cache from column key to JSON key, shared by every call and only ever added to here.
	 */
	static Map<String,String> jkm=new HashMap<String,String>();
	public static JSONObject convertDataRowToJsonObject(Map<String,Object> r) {
		JSONObject o=new JSONObject();
		for(String k:r.keySet()) {
			if(!jkm.containsKey(k)) {
				// For "USER_NAME" the pieces are "user" and then "Name", giving "userName". Split
				// drops trailing empty pieces, so "CREATE_TIME_" gives "createTime". An empty
				// middle piece, as in "A__B", makes substring throw.
				String[] ks = k.split("_");
				String t="";
				for(int i=0;i<ks.length;i++) {
					if(i==0) {
						t=ks[i].toLowerCase();
					}else {
						t+=ks[i].substring(0,1).toUpperCase();
						t+=ks[i].substring(1).toLowerCase();
					}
				}
				jkm.put(k, t);
			}
			String jk=jkm.get(k);
			// Keys that convert to the same JSON key, such as "USER_NAME" and "user_name",
			// overwrite each other in the map's iteration order.
			o.put(jk, r.get(k));
		}
		return o;
	}
	/**
	 * Builds one JSON object per row, in the order of dt.rows.
	 */
	public static JSONArray convertDataTableToJsonArray(DataTable dt) {
		JSONArray arr=new JSONArray();
		for(Map<String,Object> r:dt.rows) {
			arr.add(convertDataRowToJsonObject(r));
		}
		return arr;
	}

}
