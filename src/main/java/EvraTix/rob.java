package EvraTix;

import java.util.List;

/** An engine result. */
public class rob {
  public final wmb[] columns;
  public final qtb table;
  public final List<Object[]> rows;

  rob(wmb[] columns, qtb table, List<Object[]> rows) {
    this.columns = columns;
    this.table = table;
    this.rows = rows;
  }
}
