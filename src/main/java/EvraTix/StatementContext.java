package EvraTix;

import java.util.List;

public class StatementContext {
  private final List<Object> parameters;
  private int next;

  public StatementContext(List<Object> parameters) {
    this.parameters = parameters;
  }

  Object nextParameter() throws OperationException {
    if (next >= parameters.size()) {
      throw Errors.create(new ErrorInfo(ErrorCategory.SYNTAX, "No value was given for parameter " + (next + 1) + "."));
    }
    return parameters.get(next++);
  }
}
