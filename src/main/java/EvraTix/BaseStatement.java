/*
 * Dispatches on the first token of the SQL text and runs the statement against the connection.
 * SELECT runs through the query classes, MERGE runs as document writes compared row by row in
 * memory, and EXEC runs the CreateSchema procedure. run clears the previous result set, update
 * count and warnings, then fills whichever one the statement produces. getResultSet,
 * getUpdateCount and getWarnings read that state back until the next execution.
 */
package EvraTix;

import static EvraTix.BaseConnection.notSupported;

import java.io.OutputStream;
import java.sql.*;
import java.util.*;

/** A statement: SELECT gives a result set, MERGE an update count, EXEC a procedure's result. */
public class BaseStatement implements Statement {
  protected final BaseConnection connection;
  private final int resultSetType, concurrency, holdability;
  private ResultSet resultSet;
  /**
   * -1 means there is no update count, which is the value left after a SELECT or EXEC.
   */
  private int updateCount = -1;
  private SQLWarning warnings;
  private boolean closed;

  public BaseStatement(BaseConnection connection, int resultSetType, int concurrency, int holdability, int metadataForAllCalls) {
    this.connection = connection;
    this.resultSetType = resultSetType;
    this.concurrency = concurrency;
    this.holdability = holdability;
  }

  protected boolean run(String sql, List<Object> values) throws SQLException {
    resultSet = null;
    updateCount = -1;
    warnings = null;
    try {
      TokenScanner scan = new TokenScanner(sql);
      StatementContext context = new StatementContext(values);
      Token first = scan.peek();
      // Only peeks at the first token, so the statement parsers and call still see the whole
      // statement, that token included.
      if (first.is("SELECT")) {
        resultSet = connection.newResultSet(query(new QueryStatement(scan, context), new ReadContext(connection, values)));
      } else if (first.is("MERGE")) {
        MergeStatement merge = new MergeStatement(scan, context);
        // A MERGE is bound here, while a SELECT is bound inside query after the visitor's start
        // callback.
        merge.bind(new BindContext(connection, merge));
        updateCount = merge(merge);
      } else if (first.is("EXEC") || first.is("EXECUTE")) {
        resultSet = connection.newSPResultSet(call(scan, context));
      } else {
        throw scan.error(ParseErrors.format("Unsupported statement ''{0}''.", first.text));
      }
      // True only for SELECT and EXEC, the two kinds that leave a result set.
      return resultSet != null;
    } catch (Exception e) {
      throw connection.newException(Errors.wrap(e));
    }
  }

  /**
   * Reads the visitor once, so swapping it mid-query has no effect. On failure the wrapped error
   * carries the statement and read context and goes to visitError, and visitEnd is skipped. An
   * exception thrown by visitStart or visitEnd takes the same error path.
   */
  private QueryResult query(QueryStatement query, ReadContext read) throws OperationException {
    StatementVisitor visitor = connection.visitor;
    try {
      if (visitor != null) {
        visitor.visitStart(query, read);
      }
      query.bind(new BindContext(connection, query));
      QueryResult result = query.read(connection);
      if (visitor != null) {
        visitor.visitEnd(query, read);
      }
      return result;
    } catch (Exception e) {
      OperationException error = Errors.wrap(e);
      error.statement = query;
      error.readContext = read;
      if (visitor != null) {
        visitor.visitError(query, read, error);
      }
      throw error;
    }
  }

  /**
   * Reads both tables whole and tests each source row against every target row. Only the first
   * insert clause and the first non-insert clause are used. Target rows are read once up front, so
   * documents written during this merge are never matched again. The count rises by one per write
   * or delete. For example, if of source rows a, b and c only a meets the condition on one target
   * row, that row is updated and b and c are inserted, giving 3.
   */
  private int merge(MergeStatement merge) throws OperationException {
    TableRef target = merge.getTable();
    TableRef source = merge.getSourceTable();
    MergeClause matched = null;
    MergeInsertClause insert = null;
    for (MergeClause clause : merge.getClauses()) {
      if (clause instanceof MergeInsertClause) insert = insert == null ? (MergeInsertClause) clause : insert;
      else if (matched == null) matched = clause;
    }
    List<Map<String, Object>> targets = connection.readRows(target.getInfo());
    int count = 0;
    for (Map<String, Object> sourceRow : connection.readRows(source.getInfo())) {
      boolean found = false;
      for (Map<String, Object> targetRow : targets) {
        // The condition sees each row under its table alias, such as t and s in ON t._id = s._id.
        Map<String, Map<String, Object>> row = new HashMap<>(Map.of(source.getAlias(), sourceRow));
        row.put(target.getAlias(), targetRow);
        if (!merge.getCondition().test(row)) {
          continue;
        }
        found = true;
        if (matched instanceof MergeUpdateClause) {
          // Starts from the full target row because the PUT replaces the whole document, so
          // unassigned columns keep their values. _id is removed so it becomes the document id
          // rather than a field.
          Map<String, Object> document = new LinkedHashMap<>(targetRow);
          for (ColumnNode assignment : ((MergeUpdateClause) matched).getAssignments()) {
            document.put(assignment.getColumn().name, assignment.evaluateValue(row));
          }
          connection.writeDocument(target.getInfo(), (String) document.remove("_id"), document);
          count++;
        } else if (matched != null) {
          // Any matched clause other than an update deletes the target document.
          connection.deleteDocument(target.getInfo(), (String) targetRow.get("_id"));
          count++;
        }
      }
      // Insert values are evaluated against the source row alone. A column named _id becomes the
      // document id, and without one the server assigns the id.
      if (!found && insert != null) {
        Map<String, Object> document = new LinkedHashMap<>();
        for (ColumnNode column : insert.getColumns()) {
          document.put(column.getColumn().name, column.evaluateValue(Map.of(source.getAlias(), sourceRow)));
        }
        Object id = document.remove("_id");
        connection.writeDocument(target.getInfo(), id == null ? null : id.toString(), document);
        count++;
      }
    }
    return count;
  }

  /**
   * Expects EXEC, a procedure name, then name = value pairs, and CreateSchema is the only name
   * accepted. A ? takes the next bound parameter and any other token gives its text. So TableName
   * = ?, FileName = ? with orders and orders.rsd bound passes those two strings.
   */
  private QueryResult call(TokenScanner scan, StatementContext context) throws OperationException {
    scan.next();
    Token procedure = scan.next();
    if (!procedure.is("CreateSchema")) {
      throw Errors.create(new ErrorInfo(ErrorCategory.METADATA, ParseErrors.format("Unknown stored procedure ''{0}''.", procedure.text)));
    }
    OperationContext operation = new OperationContext(connection);
    while (!scan.peek().isEof()) {
      String name = scan.next().text;
      scan.expect("=");
      Token token = scan.next();
      Object value = token.is("?") ? context.nextParameter() : token.text;
      // OutputStream values go into the operation's objects under stream: plus the name.
      // Everything else goes into its string parameters, with null kept as null.
      if (value instanceof OutputStream) {
        operation.objects.put("stream:" + name, value);
      } else {
        operation.parameters.set(name, value == null ? null : value.toString());
      }
      // Pairs must be separated by commas, and the loop ends at end of input.
      if (!scan.peek().isEof()) {
        scan.expect(",");
      }
    }
    new ElasticsearchSchemaWriter().execute(operation);
    // Messages become a chain of SQLWarnings in message order, readable through getWarnings.
    for (String message : operation.messages) {
      if (warnings == null) warnings = new SQLWarning(message);
      else warnings.setNextWarning(new SQLWarning(message));
    }
    // Builds one string column per output name and a single row of the values. Both are taken from
    // the same map, so names and values line up. The table is null, so the metadata reports empty
    // table and schema names.
    ColumnInfo[] columns = operation.outputs.keySet().stream()
        .map(name -> new ColumnInfo(name, "string", null, null, false, true, false, false, false)).toArray(ColumnInfo[]::new);
    return new QueryResult(columns, null, List.<Object[]>of(operation.outputs.values().toArray()));
  }

  public boolean execute(String sql) throws SQLException { return run(sql, List.of()); }
  public ResultSet executeQuery(String sql) throws SQLException { run(sql, List.of()); return resultSet; }
  public int executeUpdate(String sql) throws SQLException { run(sql, List.of()); return updateCount; }
  public ResultSet getResultSet() { return resultSet; }
  public int getUpdateCount() { return updateCount; }
  /**
   * An execution yields at most one result, so this drops the current one and reports that nothing
   * follows.
   */
  public boolean getMoreResults() { resultSet = null; updateCount = -1; return false; }
  public SQLWarning getWarnings() { return warnings; }
  public void clearWarnings() { warnings = null; }
  public void close() { closed = true; }
  public boolean isClosed() { return closed; }
  public Connection getConnection() { return connection; }
  public int getResultSetType() throws SQLException { return resultSetType; }
  public int getResultSetConcurrency() { return concurrency; }
  public int getResultSetHoldability() { return holdability; }
  public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
  public int getFetchSize() { return 0; }
  public int getMaxRows() { return 0; }
  public int getMaxFieldSize() { return 0; }
  public int getQueryTimeout() { return 0; }
  public boolean isPoolable() { return false; }
  public boolean isCloseOnCompletion() { return false; }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw notSupported(); }
  public void setMaxFieldSize(int max) throws SQLException { throw notSupported(); }
  public void setMaxRows(int max) throws SQLException { throw notSupported(); }
  public void setEscapeProcessing(boolean enable) throws SQLException { throw notSupported(); }
  public void setQueryTimeout(int seconds) throws SQLException { throw notSupported(); }
  public void cancel() throws SQLException { throw notSupported(); }
  public void setCursorName(String name) throws SQLException { throw notSupported(); }
  public void setFetchDirection(int direction) throws SQLException { throw notSupported(); }
  public void setFetchSize(int rows) throws SQLException { throw notSupported(); }
  public void addBatch(String sql) throws SQLException { throw notSupported(); }
  public void clearBatch() throws SQLException { throw notSupported(); }
  public int[] executeBatch() throws SQLException { throw notSupported(); }
  public boolean getMoreResults(int current) throws SQLException { throw notSupported(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw notSupported(); }
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw notSupported(); }
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw notSupported(); }
  public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw notSupported(); }
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw notSupported(); }
  public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw notSupported(); }
  public boolean execute(String sql, String[] columnNames) throws SQLException { throw notSupported(); }
  public void setPoolable(boolean poolable) throws SQLException { throw notSupported(); }
  public void closeOnCompletion() throws SQLException { throw notSupported(); }
}
