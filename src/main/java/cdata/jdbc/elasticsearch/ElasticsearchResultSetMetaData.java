/*
 * Exposes the base metadata class, built from a column array and table info, as JDBC
 * ResultSetMetaData; only this package can construct it.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.BaseResultSetMetaData;
import EvraTix.TableInfo;
import EvraTix.BaseConnection;
import EvraTix.ColumnInfo;

public class ElasticsearchResultSetMetaData extends BaseResultSetMetaData implements java.sql.ResultSetMetaData {


  ElasticsearchResultSetMetaData(BaseConnection conn, ColumnInfo col[], TableInfo t) throws java.sql.SQLException {
    super(conn, col, t);
  }
}
