/*
 * Expressions that yield a boolean for a row. evaluate boxes test's result so that a condition can
 * also stand where a value is expected.
 */
package EvraTix;

import java.util.Map;

public abstract class Condition extends Expression {
  public abstract boolean test(Map<String, Map<String, Object>> row);

  @Override
  public Object evaluate(Map<String, Map<String, Object>> row) {
    return test(row);
  }
}
