/*
 * Hands out statement parameter values in order.
 */
package EvraTix;

import java.util.List;

public class StatementContext {
  private final List<Object> parameters;
  private int next;

  public StatementContext(List<Object> parameters) {
    this.parameters = parameters;
  }

  Object nextParameter() {
    // Each call advances the counter. More calls than there are values make List.get throw
    // IndexOutOfBoundsException.
    return parameters.get(next++);
  }
}
