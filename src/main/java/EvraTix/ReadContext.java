package EvraTix;

import java.util.List;

public class ReadContext {
  public final whc connection;
  public final List<Object> parameters;

  ReadContext(whc connection, List<Object> parameters) {
    this.connection = connection;
    this.parameters = parameters;
  }
}
