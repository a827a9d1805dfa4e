/*
 * Keeps the SQL text and its positional parameter values, then hands both to BaseStatement.run,
 * which parses the text and draws values for ? markers from the list built here. Setters store
 * Java values as given and ignore SQL type codes, scales and type names. Stream, LOB, byte-array,
 * URL and calendar setters throw SQLFeatureNotSupportedException.
 */
package EvraTix;

import static EvraTix.BaseConnection.notSupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.sql.Date;
import java.util.*;

/**
 * Parameter values persist across executions until they are overwritten or cleared, so the
 * statement can be rerun after resetting only the changed values.
 */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement {
  private final String sql;
  /**
   * Values are sorted by index, so setting 2 before 1 still yields the order 1, 2. The list has no
   * gaps: with only indexes 1 and 3 set, the value for 3 becomes the second value.
   */
  private final TreeMap<Integer, Object> parameters = new TreeMap<>();

  public BasePreparedStatement(String sql, BaseConnection connection, int type, int concurrency, int holdability, int metadataForAllCalls) {
    super(connection, type, concurrency, holdability, metadataForAllCalls);
    this.sql = sql;
  }

  private void set(int index, Object value) {
    parameters.put(index, value);
  }

  private List<Object> values() {
    // run receives a copy, so later setter calls cannot change a list that has already been handed
    // over.
    return new ArrayList<>(parameters.values());
  }

  public boolean execute() throws SQLException { return run(sql, values()); }
  /**
   * executeQuery returns null for a MERGE, which leaves no result set. executeUpdate returns -1
   * for SELECT and EXEC, which leave no update count.
   */
  public ResultSet executeQuery() throws SQLException { run(sql, values()); return getResultSet(); }
  public int executeUpdate() throws SQLException { run(sql, values()); return getUpdateCount(); }
  public void clearParameters() { parameters.clear(); }
  /**
   * The SQL type is ignored, and the null still takes its place in the ordered value list.
   */
  public void setNull(int index, int sqlType) { set(index, null); }
  public void setNull(int index, int sqlType, String typeName) { set(index, null); }
  public void setBoolean(int index, boolean x) { set(index, x); }
  public void setByte(int index, byte x) { set(index, x); }
  public void setShort(int index, short x) { set(index, x); }
  public void setInt(int index, int x) { set(index, x); }
  public void setLong(int index, long x) { set(index, x); }
  public void setFloat(int index, float x) { set(index, x); }
  public void setDouble(int index, double x) { set(index, x); }
  public void setBigDecimal(int index, BigDecimal x) { set(index, x); }
  public void setString(int index, String x) { set(index, x); }
  public void setNString(int index, String x) { set(index, x); }
  public void setDate(int index, Date x) { set(index, x); }
  public void setTime(int index, Time x) { set(index, x); }
  public void setTimestamp(int index, Timestamp x) { set(index, x); }
  public void setObject(int index, Object x) { set(index, x); }
  public void setObject(int index, Object x, int targetSqlType) { set(index, x); }
  public void setObject(int index, Object x, int targetSqlType, int scale) { set(index, x); }
  /**
   * Returns null even after execution, so callers must use the metadata of the result set instead.
   */
  public ResultSetMetaData getMetaData() { return null; }
  public ParameterMetaData getParameterMetaData() throws SQLException { throw notSupported(); }
  /**
   * No batching is offered: addBatch throws here, and the inherited executeBatch throws as well.
   */
  public void addBatch() throws SQLException { throw notSupported(); }
  public void setBytes(int index, byte[] x) throws SQLException { throw notSupported(); }
  public void setDate(int index, Date x, Calendar cal) throws SQLException { throw notSupported(); }
  public void setTime(int index, Time x, Calendar cal) throws SQLException { throw notSupported(); }
  public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException { throw notSupported(); }
  public void setAsciiStream(int index, InputStream x, int length) throws SQLException { throw notSupported(); }
  public void setAsciiStream(int index, InputStream x, long length) throws SQLException { throw notSupported(); }
  public void setAsciiStream(int index, InputStream x) throws SQLException { throw notSupported(); }
  public void setUnicodeStream(int index, InputStream x, int length) throws SQLException { throw notSupported(); }
  public void setBinaryStream(int index, InputStream x, int length) throws SQLException { throw notSupported(); }
  public void setBinaryStream(int index, InputStream x, long length) throws SQLException { throw notSupported(); }
  public void setBinaryStream(int index, InputStream x) throws SQLException { throw notSupported(); }
  public void setCharacterStream(int index, Reader x, int length) throws SQLException { throw notSupported(); }
  public void setCharacterStream(int index, Reader x, long length) throws SQLException { throw notSupported(); }
  public void setCharacterStream(int index, Reader x) throws SQLException { throw notSupported(); }
  public void setNCharacterStream(int index, Reader x, long length) throws SQLException { throw notSupported(); }
  public void setNCharacterStream(int index, Reader x) throws SQLException { throw notSupported(); }
  public void setRef(int index, Ref x) throws SQLException { throw notSupported(); }
  public void setBlob(int index, Blob x) throws SQLException { throw notSupported(); }
  public void setBlob(int index, InputStream x, long length) throws SQLException { throw notSupported(); }
  public void setBlob(int index, InputStream x) throws SQLException { throw notSupported(); }
  public void setClob(int index, Clob x) throws SQLException { throw notSupported(); }
  public void setClob(int index, Reader x, long length) throws SQLException { throw notSupported(); }
  public void setClob(int index, Reader x) throws SQLException { throw notSupported(); }
  public void setNClob(int index, NClob x) throws SQLException { throw notSupported(); }
  public void setNClob(int index, Reader x, long length) throws SQLException { throw notSupported(); }
  public void setNClob(int index, Reader x) throws SQLException { throw notSupported(); }
  public void setArray(int index, Array x) throws SQLException { throw notSupported(); }
  public void setURL(int index, URL x) throws SQLException { throw notSupported(); }
  public void setRowId(int index, RowId x) throws SQLException { throw notSupported(); }
  public void setSQLXML(int index, SQLXML x) throws SQLException { throw notSupported(); }
}
