/*
 * Describes one column of a table or result: its name, type names and mapping flags. It also holds
 * the SQL type code and sizes derived from the type name when the object is built.
 */
package EvraTix;

public class ColumnInfo {
  public final String name, dataType, esType, serverFormat;
  public final int sqlType;
  public final int[] sizes;
  public final boolean key, readOnly, analyzed, searchable, docMetadata;

  ColumnInfo(String name, String dataType, String esType, String serverFormat, boolean key, boolean readOnly,
      boolean analyzed, boolean searchable, boolean docMetadata) {
    this.name = name;
    this.dataType = dataType;
    this.esType = esType;
    this.serverFormat = serverFormat;
    this.key = key;
    this.readOnly = readOnly;
    this.analyzed = analyzed;
    this.searchable = searchable;
    this.docMetadata = docMetadata;
    sqlType = DataTypes.fromName(dataType);
    // The result-set classes read sizes[0] as the display size and sizes[1] and sizes[2] as
    // precision and scale.
    sizes = DataTypes.getSizes(null, sqlType, null, null, null, false);
  }
}
