package EvraTix;

/**
 * A column paired with a value expression. Cloning also clones the expression, and a null
 * expression stays null.
 */
public class ColumnExpression extends ColumnNode {
  public ColumnExpression(String tableName, String columnName, Expression valueExpression) {
    super(tableName, columnName, valueExpression);
  }

  @Override
  public Object clone() {
    return new ColumnExpression(tableName, columnName, valueExpression == null ? null : (Expression) valueExpression.clone());
  }
}
