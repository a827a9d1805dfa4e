/*
 * Base for parsed statements that have a single table, holding the parse context that supplies
 * parameter values.
 */
package EvraTix;

public abstract class SqlStatement {
  protected StatementContext parseContext;
  protected String tableName;
  protected TableRef table;

  public SqlStatement(StatementContext context) {
    parseContext = context;
  }

  public TableRef getTable() {
    return table;
  }

  public TableRef findTable(String name) {
    // Matches either the alias or the table name, ignoring case. A name matching neither gives
    // null.
    return table != null && (Utils.equalsIgnoreCase(table.getAlias(), name) || Utils.equalsIgnoreCase(table.getName(), name)) ? table : null;
  }

  public abstract void bind(BindContext context) throws Exception;

  protected void copyFrom(SqlStatement statement) {
    tableName = statement.tableName;
    // The copy gets its own TableRef, so a later alias change on one side leaves the other alone.
    // The loaded metadata stays shared.
    table = statement.table == null ? null : (TableRef) statement.table.clone();
  }
}
