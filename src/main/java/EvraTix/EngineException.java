package EvraTix;

import java.util.List;

/** The engine's checked exception; when a query failed, with that query. */
public class EngineException extends Exception {
  private final List<ErrorInfo> errors;
  public QueryStatement statement;
  public ReadContext readContext;

  public EngineException(Throwable cause, ErrorInfo... errors) {
    super(String.join("\n", List.of(errors).stream().map(e -> e.message).toList()), cause);
    this.errors = List.of(errors);
  }

  public List<ErrorInfo> getErrors() {
    return errors;
  }
}
