package EvraTix;

/**
 * Carries the connection and the parsed statement into a statement's bind step.
 */
public class BindContext {
  public final BaseConnection connection;
  public final SqlStatement statement;

  public BindContext(BaseConnection connection, SqlStatement statement) {
    this.connection = connection;
    this.statement = statement;
  }
}
