/*
 * Base for expression nodes that name a column, optionally qualified by a table, and that may
 * carry a value expression. bind must run before evaluate. bind resolves the table through the
 * statement, finds the column in that table's bound metadata and records the table's alias.
 * evaluate then uses that alias as the key into the row map.
 */
package EvraTix;

import java.util.Map;

public abstract class ColumnNode extends Expression {
  protected final String tableName, columnName;
  protected final Expression valueExpression;
  private String alias;
  private ColumnInfo column;

  protected ColumnNode(String tableName, String columnName, Expression valueExpression) {
    this.tableName = tableName;
    this.columnName = columnName;
    this.valueExpression = valueExpression;
  }

  public String getTableName() {
    return tableName;
  }

  public String getColumnName() {
    return columnName;
  }

  public ColumnInfo getColumn() {
    return column;
  }

  @Override
  public void bind(BindContext context) throws OperationException {
    // An unqualified name uses the statement's only table. A qualified one must match that table's
    // alias or name, ignoring case. MessageFormat turns the doubled quotes in the message into
    // single quotes.
    TableRef table = tableName == null ? context.statement.getTable() : context.statement.findTable(tableName);
    if (table == null) {
      throw Errors.create(new ErrorInfo(ErrorCategory.METADATA, ParseErrors.format("Unknown table ''{0}''.", tableName)));
    }
    column = table.getColumn(columnName);
    if (column == null) {
      throw Errors.create(new ErrorInfo(ErrorCategory.METADATA,
          ParseErrors.format("Unknown column ''{0}'' in table ''{1}''.", columnName, table.getName())));
    }
    // The alias is kept so that evaluate reads the same key QueryStatement.read uses when it
    // builds the row map.
    alias = table.getAlias();
    if (valueExpression != null) {
      valueExpression.bind(context);
    }
  }

  @Override
  public Object evaluate(Map<String, Map<String, Object>> row) {
    // Before bind, alias and column are both null, so evaluate cannot run.
    return row.get(alias).get(column.name);
  }

  public Object evaluateValue(Map<String, Map<String, Object>> row) {
    return valueExpression == null ? null : valueExpression.evaluate(row);
  }
}
