/*
 * Comparison operators, with their mapping from SQL text.
 */
package EvraTix;

public enum Operator {
  EQUAL, NOT_EQUAL, LESS, LESS_EQUAL, GREATER, GREATER_EQUAL, IS;

  /**
   * Both "<>" and "!=" give NOT_EQUAL. IS is never produced here. Unknown text yields null, which
   * the parser takes to mean there is no operator.
   */
  static Operator of(String text) {
    return switch (text) {
      case "=" -> EQUAL;
      case "<>", "!=" -> NOT_EQUAL;
      case "<" -> LESS;
      case "<=" -> LESS_EQUAL;
      case ">" -> GREATER;
      case ">=" -> GREATER_EQUAL;
      default -> null;
    };
  }
}
