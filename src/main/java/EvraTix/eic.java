package EvraTix;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class eic implements ResultSetMetaData {
  private final wmb[] columns;
  private final qtb table;

  public eic(whc connection, wmb[] columns, qtb table) {
    this.columns = columns;
    this.table = table;
  }

  public int getColumnCount() { return columns.length; }
  public String getColumnName(int column) { return columns[column - 1].name; }
  public String getColumnLabel(int column) { return columns[column - 1].name; }
  public int getColumnType(int column) { return columns[column - 1].sqlType; }
  public String getColumnTypeName(int column) { return columns[column - 1].dataType; }
  public int getColumnDisplaySize(int column) { return columns[column - 1].sizes[0]; }
  public int getPrecision(int column) { return columns[column - 1].sizes[1]; }
  public int getScale(int column) { return columns[column - 1].sizes[2]; }
  public boolean isReadOnly(int column) { return columns[column - 1].readOnly; }
  public boolean isWritable(int column) { return !columns[column - 1].readOnly; }
  public boolean isDefinitelyWritable(int column) { return false; }
  public boolean isSearchable(int column) { return columns[column - 1].searchable; }
  public int isNullable(int column) { return columns[column - 1].key ? columnNoNulls : columnNullable; }
  public boolean isSigned(int column) { return DataTypes.isNumeric(columns[column - 1].sqlType); }
  public boolean isAutoIncrement(int column) { return false; }
  public boolean isCaseSensitive(int column) { return true; }
  public boolean isCurrency(int column) { return false; }
  public String getTableName(int column) { return table == null ? "" : table.name; }
  public String getSchemaName(int column) { return table == null || table.schema == null ? "" : table.schema; }
  public String getCatalogName(int column) { return ""; }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw whc.notSupported(); }

  public String getColumnClassName(int column) {
    return switch (columns[column - 1].sqlType) {
      case Types.INTEGER -> Integer.class.getName();
      case Types.BIGINT -> Long.class.getName();
      case Types.DOUBLE -> Double.class.getName();
      case Types.BOOLEAN -> Boolean.class.getName();
      case Types.TIMESTAMP -> java.sql.Timestamp.class.getName();
      default -> String.class.getName();
    };
  }
}
