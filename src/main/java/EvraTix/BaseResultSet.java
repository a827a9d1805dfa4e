/*
 * Copies a QueryResult into H2's in-memory SimpleResultSet, declaring each column's SQL type, type
 * name, precision and scale, then adding rows in order. getMetaData returns the metadata the
 * connection builds.
 */
package EvraTix;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import org.h2.tools.SimpleResultSet;

public class BaseResultSet extends SimpleResultSet {
  private final ResultSetMetaData metaData;

  public BaseResultSet(QueryResult result, BaseConnection connection) throws SQLException {
    for (ColumnInfo column : result.columns()) {
      addColumn(column.name, column.sqlType, column.dataType, column.sizes[1], column.sizes[2]);
    }
    for (Object[] row : result.rows()) {
      addRow(row);
    }
    metaData = connection.newMetaData(result.columns(), result.table());
  }

  @Override
  public ResultSetMetaData getMetaData() {
    return metaData;
  }
}
