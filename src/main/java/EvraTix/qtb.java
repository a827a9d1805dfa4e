package EvraTix;

/** A table: an index (an alias is a VIEW), its type before 7, its columns. */
public class qtb {
  public final String schema, name, index, type, tableType;
  public final wmb[] columns;

  qtb(String schema, String name, String index, String type, String tableType, wmb[] columns) {
    this.schema = schema;
    this.name = name;
    this.index = index;
    this.type = type;
    this.tableType = tableType;
    this.columns = columns;
  }
}
