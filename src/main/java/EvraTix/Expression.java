package EvraTix;

import java.util.Map;

public abstract class Expression {
  public abstract void bind(BindContext context) throws OperationException;

  /** The row maps each table's alias to that table's column values. */
  public abstract Object evaluate(Map<String, Map<String, Object>> row);

  @Override
  public abstract Object clone();
}
