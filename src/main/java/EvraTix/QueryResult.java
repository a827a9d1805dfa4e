package EvraTix;

import java.util.List;

/** An engine result. */
public class QueryResult {
  public final ColumnInfo[] columns;
  public final TableInfo table;
  public final List<Object[]> rows;

  QueryResult(ColumnInfo[] columns, TableInfo table, List<Object[]> rows) {
    this.columns = columns;
    this.table = table;
    this.rows = rows;
  }
}
