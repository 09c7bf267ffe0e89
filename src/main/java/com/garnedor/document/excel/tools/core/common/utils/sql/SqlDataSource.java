/*
 * Spring service that runs SQL on the injected DataSource and gathers every result set it returns
 * into a DataSet of DataTables. Connections come from DataSourceUtils, so a transaction-bound
 * connection is reused and released rather than closed. Failures surface as a RuntimeException
 * that wraps the cause.
 */
package com.garnedor.document.excel.tools.core.common.utils.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.stereotype.Service;

/**
 * 提供根据SQL获取数据集
 *
 */
@Service("report.tools.core.common.utils.sql.reportToolUtilSqlDataSource")
public class SqlDataSource {

	@Autowired
	DataSource dataSource;

	protected DataSet executeRetDataSet(String sql, Object... paras) {
		DataSet result = new DataSet();

		Connection conn = null;
		Statement stmt = null;

		try {
			conn = DataSourceUtils.getConnection(dataSource);
			ResultSet rs = null;
			// With no parameters the SQL runs as a plain Statement. Otherwise it goes through
			// prepareCall, so the placeholders must match the argument count.
			if (paras.length == 0) {
				stmt = conn.createStatement();
				stmt.execute(sql);
			} else {
				PreparedStatement pstmt = DaoUtil.getCallableStatement(conn, sql, paras);
				pstmt.execute();
				stmt = pstmt;
			}

			// An update count of -1 means the current result is a result set or nothing, and the
			// loop stops only when getMoreResults is false and the update count is -1. For an
			// update count of 3 followed by one query, the first pass skips and the second reads
			// the table.
			do {
				if (stmt.getUpdateCount() == -1) {
					rs = stmt.getResultSet();
					if (rs != null) {
						result.tables.add(DaoUtil.mapResultSetToDataTable(rs));
						rs.close();
					}
				}
			} while (stmt.getMoreResults() || stmt.getUpdateCount() > -1);
			// Closing here and again in finally does no harm, since closing an already closed JDBC
			// statement has no effect.
			stmt.close();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			if (stmt != null) {
				JdbcUtils.closeStatement(stmt);
			}
			if (conn != null) {
				DataSourceUtils.releaseConnection(conn, dataSource);
			}
		}
		return result;
	}

	/**
	 * Runs the SQL and ignores any result sets or update counts it produces.
	 */
	protected void executeNoRet(String sql, Object... paras) {

		Connection conn = null;
		Statement stmt = null;

		try {
			conn = DataSourceUtils.getConnection(dataSource);
			if (paras.length == 0) {
				stmt = conn.createStatement();
				stmt.execute(sql);
			} else {
				PreparedStatement pstmt = DaoUtil.getCallableStatement(conn, sql, paras);
				pstmt.execute();
				stmt = pstmt;
			}

			stmt.close();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			if (stmt != null) {
				JdbcUtils.closeStatement(stmt);
			}
			if (conn != null) {
				DataSourceUtils.releaseConnection(conn, dataSource);
			}
		}

	}

	/**
	 * Throws IndexOutOfBoundsException when the SQL returns no result set, for example an
	 * update-only statement.
	 */
	public DataTable executeDataTableBySql(String sql, Object... paras) {
		DataSet ds=executeRetDataSet(sql, paras);
		return ds.tables.get(0);
	}
}
