/*
 * A single-table SELECT. The constructor parses it from tokens, bind resolves table and column
 * metadata, and read fetches documents from the connection, filters them and projects the chosen
 * columns. Calls must run in the order construct, bind, read, because read relies on the metadata
 * that bind loads.
 */
package EvraTix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class QueryStatement extends SqlStatement {
  private NodeList<ColumnNode> columns;
  private Condition where;

  public QueryStatement(TokenScanner scan, StatementContext context) throws OperationException {
    super(context);
    scan.expect("SELECT");
    // For "*", columns stays null, and read takes that to mean all of the table's columns.
    if (scan.peek().is("*")) {
      scan.next();
    } else {
      columns = SqlParser.parseColumnList(scan, this);
    }
    scan.expect("FROM");
    table = SqlParser.parseTable(scan, context);
    tableName = table.getName();
    // The alias defaults to the table name; only an explicit AS changes it.
    table.alias(tableName);
    if (scan.peek().is("AS")) {
      scan.next();
      table.alias(scan.next().text);
    }
    if (scan.peek().is("WHERE")) {
      scan.next();
      Expression condition = SqlParser.parseExpression(scan, this);
      // A literal such as TRUE passes because it is a Condition. A bare column does not, since
      // ColumnNode derives only from Expression.
      if (!(condition instanceof Condition)) {
        throw scan.error("Expected a condition after WHERE.");
      }
      where = (Condition) condition;
    }
    // Any leftover token is an error, such as a fourth name part or a second comparison after AND.
    if (!scan.peek().isEof()) {
      throw scan.error(ParseErrors.format("Unexpected ''{0}'' at the end of the statement.", scan.peek().text));
    }
  }

  @Override
  public void bind(BindContext context) throws OperationException {
    // The table binds first because column binding looks columns up in the metadata the table
    // loads.
    table.bind(context);
    if (columns != null) {
      for (ColumnNode column : columns) {
        column.bind(context);
      }
    }
    if (where != null) {
      where.bind(context);
    }
  }

  QueryResult read(BaseConnection connection) throws OperationException {
    TableInfo info = table.getInfo();
    ColumnInfo[] selected = columns == null ? info.columns() : columns.stream().map(ColumnNode::getColumn).toArray(ColumnInfo[]::new);
    List<Object[]> rows = new ArrayList<>();
    for (Map<String, Object> document : connection.readRows(info)) {
      // The row map is keyed by the alias, the same key ColumnNode.evaluate reads.
      if (where == null || where.test(Map.of(table.getAlias(), document))) {
        rows.add(Arrays.stream(selected).map(column -> document.get(column.name)).toArray());
      }
    }
    return new QueryResult(selected, info, rows);
  }
}
