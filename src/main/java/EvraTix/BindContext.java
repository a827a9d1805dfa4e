package EvraTix;

public class BindContext {
  public final whc connection;
  public final SqlStatement statement;

  public BindContext(whc connection, SqlStatement statement) {
    this.connection = connection;
    this.statement = statement;
  }
}
