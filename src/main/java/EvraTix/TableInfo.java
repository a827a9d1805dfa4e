package EvraTix;

/** A table: an index (an alias is a VIEW), its type before 7, its columns. */
public class TableInfo {
  public final String schema, name, index, type, tableType;
  public final ColumnInfo[] columns;

  TableInfo(String schema, String name, String index, String type, String tableType, ColumnInfo[] columns) {
    this.schema = schema;
    this.name = name;
    this.index = index;
    this.type = type;
    this.tableType = tableType;
    this.columns = columns;
  }
}
