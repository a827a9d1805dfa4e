/*
 * Builds table annotations from a connection's table metadata, and formats type sizes as attribute
 * text.
 */
package EvraTix;

public class MetadataHelper {
  public static TableAnnotations getTableAnnotations(BaseConnection connection, String catalog, String schema, String table,
      boolean flag1, boolean flag2) throws OperationException {
    TableInfo info = connection.getTable(schema, table);
    TableAnnotations annotations = new TableAnnotations(info.tableType());
    annotations.put("es_index", info.index());
    annotations.put("es_type", info.type());
    // datamodel comes from the connection's DataModel property rather than from the table.
    annotations.put("datamodel", connection.getProperty("DataModel"));
    return annotations;
  }

  public static String formatDataType(int type, int columnSize, int precision, int scale) {
    String text = " columnsize=\"" + columnSize + "\"";
    // The text starts with a space so it can be appended inside an element. INTEGER with 10, 10, 0
    // gives columnsize="10" precision="10" scale="0", while VARCHAR gives only columnsize.
    return DataTypes.isNumeric(type) ? text + " precision=\"" + precision + "\" scale=\"" + scale + "\"" : text;
  }
}
