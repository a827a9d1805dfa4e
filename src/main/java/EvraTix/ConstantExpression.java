/*
 * A literal value. Because it is a Condition, it can also serve directly as a WHERE clause.
 */
package EvraTix;

import java.util.Map;

public class ConstantExpression extends Condition {
  private final Value value;

  public ConstantExpression(Value value) {
    this.value = value;
  }

  public Value getValue() {
    return value;
  }

  @Override
  public void bind(BindContext context) {
  }

  @Override
  public Object evaluate(Map<String, Map<String, Object>> row) {
    return value.getObject();
  }

  @Override
  public boolean test(Map<String, Map<String, Object>> row) {
    // Only null falls back to false. Otherwise the result is true only when the string form is
    // "true" ignoring case, so the number 1 tests false.
    return value.toBoolean(false);
  }

  @Override
  public Object clone() {
    // The copy shares the same Value instance.
    return new ConstantExpression(value);
  }
}
