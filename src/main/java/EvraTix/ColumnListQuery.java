/*
 * Describes a table's columns as rows. It looks the table up on the connection by the "schema" and
 * "table" parameters, then hands the handler one RowData per column, in the order the table lists
 * them.
 */
package EvraTix;

public class ColumnListQuery {
  void execute(BaseConnection connection, ItemList parameters, RowHandler handler) throws OperationException {
    TableInfo table = connection.getTable(parameters.get("schema"), parameters.get("table"));
    for (ColumnInfo column : table.columns()) {
      RowData row = new RowData();
      row.set("ColumnName", column.name);
      row.set("DataTypeName", column.dataType);
      // Flags are stored as the strings "true" or "false". BaseSchemaName is the same for every
      // row.
      row.set("IsKey", String.valueOf(column.key));
      row.set("IsReadOnly", String.valueOf(column.readOnly));
      row.set("BaseSchemaName", table.schema());
      row.set("other:estype", column.esType);
      row.set("other:analyzed", String.valueOf(column.analyzed));
      row.set("other:searchable", String.valueOf(column.searchable));
      row.set("other:serverFormat", column.serverFormat);
      row.set("other:isDocMetadata", String.valueOf(column.docMetadata));
      handler.processRow(row);
    }
  }
}
