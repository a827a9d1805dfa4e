/*
 * Pairs a connection with a list of parameter values. EngineException can carry one of these for
 * StatementVisitor.
 */
package EvraTix;

import java.util.List;

public class ReadContext {
  public final BaseConnection connection;
  public final List<Object> parameters;

  ReadContext(BaseConnection connection, List<Object> parameters) {
    this.connection = connection;
    this.parameters = parameters;
  }
}
