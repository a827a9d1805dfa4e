/*
 * Maps 1-based column positions onto the ColumnInfo array, so column 1 is columns[0], and a
 * position out of range throws ArrayIndexOutOfBoundsException. Key columns report no nulls and all
 * others report nullable. A null table, as for EXEC results, gives empty table and schema names.
 */
package EvraTix;

import org.h2.tools.SimpleResultSet;

/** SimpleResultSet answers ResultSetMetaData for its columns; this adds the table, the sizes and the flags. */
public class BaseResultSetMetaData extends SimpleResultSet {
  private final ColumnInfo[] columns;
  private final TableInfo table;

  public BaseResultSetMetaData(BaseConnection connection, ColumnInfo[] columns, TableInfo table) {
    this.columns = columns;
    this.table = table;
    for (ColumnInfo column : columns) {
      addColumn(column.name, column.sqlType, column.dataType, column.sizes[1], column.sizes[2]);
    }
  }

  /**
   * Display size comes from sizes[0], while sizes[1] and sizes[2] go to addColumn as precision and
   * scale.
   */
  public int getColumnDisplaySize(int column) { return columns[column - 1].sizes[0]; }
  public boolean isReadOnly(int column) { return columns[column - 1].readOnly; }
  public boolean isWritable(int column) { return !columns[column - 1].readOnly; }
  public boolean isSearchable(int column) { return columns[column - 1].searchable; }
  public int isNullable(int column) { return columns[column - 1].key ? columnNoNulls : columnNullable; }
  public String getTableName(int column) { return table == null ? "" : table.name(); }
  public String getSchemaName(int column) { return table == null || table.schema() == null ? "" : table.schema(); }
}
