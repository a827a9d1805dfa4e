/*
 * A comparison of two expressions, evaluated for each row by test. bind binds both sides. clone
 * copies both sides and keeps the operator along with its original spelling.
 */
package EvraTix;

import java.util.Map;
import java.util.Objects;

public class ComparisonCondition extends Condition {
  /**
   * This evaluates false IS true. IS compares with Objects.equals, so test returns false for every
   * row.
   */
  public static final ComparisonCondition FALSE_CONDITION = new ComparisonCondition(
      new ConstantExpression(new Value(false)), Operator.IS, "IS", new ConstantExpression(Value.trueValue()));
  private final Expression left, right;
  private final Operator operator;
  private final String operatorText;

  public ComparisonCondition(Expression left, Operator operator, String operatorText, Expression right) {
    this.left = left;
    this.operator = operator;
    this.operatorText = operatorText;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public Expression getRight() {
    return right;
  }

  public Operator getOperator() {
    return operator;
  }

  public String getOperatorText() {
    return operatorText;
  }

  @Override
  public void bind(BindContext context) throws OperationException {
    left.bind(context);
    right.bind(context);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public boolean test(Map<String, Map<String, Object>> row) {
    Object a = left.evaluate(row);
    Object b = right.evaluate(row);
    if (operator == Operator.IS) {
      return Objects.equals(a, b);
    }
    // Apart from IS, a null on either side makes every comparison false, NOT_EQUAL included.
    if (a == null || b == null) {
      return false;
    }
    // Numbers compare by double value, so a BigDecimal 1 equals an Integer 1. Comparables of the
    // same class use compareTo. Anything else compares string forms, so the string "10" counts as
    // less than the number 9, because "10" sorts before "9".
    int c = a instanceof Number && b instanceof Number ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
        : a.getClass() == b.getClass() && a instanceof Comparable ? ((Comparable) a).compareTo(b)
        : a.toString().compareTo(b.toString());
    return switch (operator) {
      case EQUAL -> c == 0;
      case NOT_EQUAL -> c != 0;
      case LESS -> c < 0;
      case LESS_EQUAL -> c <= 0;
      case GREATER -> c > 0;
      // Only GREATER_EQUAL reaches here, since IS has already returned.
      default -> c >= 0;
    };
  }

  @Override
  public Object clone() {
    return new ComparisonCondition((Expression) left.clone(), operator, operatorText, (Expression) right.clone());
  }
}
