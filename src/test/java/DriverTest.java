/*
 * Exercises the Elasticsearch JDBC driver end to end against a local HTTP server that is started
 * from a JSON data file before each test and stopped after it. Helpers build connection strings,
 * bind JDBC parameters, flatten result sets into comma-joined strings and check that messages
 * contain expected fragments. The tests cover SELECT with metadata, the CreateSchema procedure
 * writing .rsd files under the temporary Location, structured error records, the statement visitor
 * hook, MERGE execution and MergeStatement cloning.
 */
import static org.junit.jupiter.api.Assertions.*;

import EvraTix.*;
import cdata.jdbc.elasticsearch.*;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class DriverTest {
  /**
   * The only placeholder binds note, so matched rows get the source total and that note, while
   * unmatched source rows are inserted without a note.
   */
  static final String UPSERT = "MERGE INTO orders AS t USING new_orders AS s ON t._id = s._id WHEN MATCHED THEN UPDATE SET total = s.total, "
      + "note = ? WHEN NOT MATCHED THEN INSERT (_id, customer, total) VALUES (s._id, s.customer, s.total)";
  @TempDir
  Path dir;
  HttpServer server;
  List<String> seen = new ArrayList<>();

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the OS pick a free port, and the data file is read afresh on every start, so
    // writes made by one test do not reach the next.
    server = ElasticsearchStub.start("stubs/data.json", 0);
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  Connection connect(String properties) throws SQLException {
    // Callers pass extra properties with a leading semicolon, or an empty string for none.
    return DriverManager.getConnection("jdbc:elasticsearch:Server=http://127.0.0.1:" + server.getAddress().getPort() + properties);
  }

  PreparedStatement prepare(String sql, Object... values) throws SQLException {
    // Location points at the JUnit temporary directory, which is where CreateSchema resolves file
    // names.
    PreparedStatement statement = connect(";Location=" + dir).prepareStatement(sql);
    for (int i = 0; i < values.length; i++) {
      // JDBC parameter indexes start at 1, so element i binds placeholder i + 1.
      statement.setObject(i + 1, values[i]);
    }
    return statement;
  }

  static List<String> rows(ResultSet rs) throws SQLException {
    List<String> rows = new ArrayList<>();
    while (rs.next()) {
      StringJoiner row = new StringJoiner(",");
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        // String.valueOf turns SQL NULL into the text "null", which is why the merge test expects
        // "4,18.0,null".
        row.add(String.valueOf(rs.getObject(i)));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  static void has(String text, String... parts) {
    for (String part : parts) {
      assertTrue(text.contains(part), part + " in " + text);
    }
  }

  void fails(String part, String sql, Object... values) throws SQLException {
    // The receiver of the method reference is evaluated before assertThrows runs, so only errors
    // raised by execute are asserted; a failure in prepareStatement propagates instead.
    has(assertThrows(SQLException.class, prepare(sql, values)::execute).getMessage(), part);
  }

  @Test
  void query() throws Exception {
    Statement statement = connect("").createStatement();
    ResultSet rs = statement.executeQuery("SELECT * FROM orders");
    ResultSetMetaData meta = rs.getMetaData();
    assertInstanceOf(ElasticsearchResultSetMetaData.class, meta);
    // Metadata column indexes are 1-based, so column 5 is placed and column 3 is total.
    assertEquals(List.of(ResultSet.TYPE_FORWARD_ONLY, 6, "placed", Types.TIMESTAMP, "double", "orders"), List.of(statement.getResultSetType(),
        meta.getColumnCount(), meta.getColumnName(5), meta.getColumnType(5), meta.getColumnTypeName(3), meta.getTableName(1)));
    // Timestamp.toString renders in the JVM default time zone, so the expected text is built the
    // same way to match in any zone.
    assertEquals("1,alice,12.5,first order," + Timestamp.from(java.time.Instant.parse("2024-01-05T10:00:00Z")) + ",1", rows(rs).get(0));
    assertEquals(List.of("bob,40.0", "alice,75.25"), rows(statement.executeQuery("SELECT customer, total FROM orders WHERE total > 20")));
  }

  @Test
  void preparedQuery() throws Exception {
    PreparedStatement statement = prepare("SELECT _id FROM orders WHERE customer = ?", "alice");
    assertEquals(List.of("1", "3"), rows(statement.executeQuery()));
    statement.setString(1, "bob");
    // The same prepared statement is re-executed after rebinding, so results must reflect the new
    // value.
    assertEquals(List.of("2"), rows(statement.executeQuery()));
  }

  @Test
  void queryErrors() throws Exception {
    fails("Unknown table 'nothing'", "SELECT * FROM nothing");
    fails("Unknown column 'price'", "SELECT price FROM orders");
    fails("Expected FROM but found 'total'", "SELECT customer total FROM orders");
  }

  String createSchema(Connection connection, String table) throws Exception {
    PreparedStatement statement = connection.prepareStatement("EXEC CreateSchema TableName = ?, FileName = ?");
    statement.setString(1, table);
    statement.setString(2, table + ".txt");
    // The procedure answers with a single Success row and reports the written path as a warning.
    assertEquals(List.of("Success"), rows(statement.executeQuery()));
    has(statement.getWarnings().getMessage(), "Schema: " + table + ".rsd");
    return Files.readString(dir.resolve(table + ".rsd"));
  }

  @Test
  void createSchema() throws Exception {
    // The fragments include the exact column padding of the generated attributes, so any change in
    // spacing breaks these matches.
    has(createSchema(connect(";DataModel=RELATIONAL;Location=" + dir), "orders"), "title=\"orders\"", "es_index=\"orders\" >",
        "\"_id\"      xs:type=\"string\"   readonly=\"false\" columnsize=\"2000\" key=\"true\"", "scale=\"0\"            other:estype=\"double\"",
        "\"text\"    other:analyzed=\"true\"", "searchable=\"false\"", "serverFormat=\"strict_date_optional_time||yyyy-MM-dd\\[ HH:mm\\]\"", "\"RELATIONAL\"", "\"DELETE\"");
  }

  @Test
  void createSchemaBranches() throws Exception {
    String view = createSchema(connect(";Location=" + dir), "big_orders");
    // A schema made without DataModel for big_orders must carry neither es_type nor a POST entry.
    assertFalse(view.contains("es_type") || view.contains("\"POST\""));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // With FileStream, the schema text is written into the bound OutputStream instead of a file.
    prepare("EXEC CreateSchema TableName = 'orders', FileStream = ?", out).execute();
    has(out.toString(), "other:es_index=\"orders\"", "</api:script>");
    // The new data file declares a mapping type named order under index shop, which the next
    // schema must report as es_type.
    Files.writeString(dir.resolve("5.json"), "{\"version\": \"5.6.16\", \"indices\": {\"shop\": {\"mappings\": {\"order\": "
        + "{\"properties\": {\"sku\": {\"type\": \"keyword\"}}}}, \"docs\": {}}}}");
    server.stop(0);
    // The server field is replaced so that connect picks up the new port.
    server = ElasticsearchStub.start(dir.resolve("5.json").toString(), 0);
    // Neither FileName nor Location is given, so the schema comes back in the filedata column as
    // Base64.
    ResultSet rs = connect("").createStatement().executeQuery("EXECUTE CreateSchema SchemaName = shop, TableName = order");
    rs.next();
    has(new String(Base64.getDecoder().decode(rs.getString("filedata"))), "other:es_index=\"shop\" other:es_type=\"order\"");
  }

  @Test
  void createSchemaErrors() throws Exception {
    // A file name that climbs out of the Location directory is rejected.
    fails("within the Location", "EXEC CreateSchema TableName = ?, FileName = ?", "orders", "../x.rsd");
    fails("Unknown table", "EXEC CreateSchema TableName = ?, FileName = ?", "nothing", "n.rsd");
    Statement statement = connect("").createStatement();
    // No Location is set, so the FileName cannot be resolved and the driver raises a DATA_SOURCE
    // error with code 327683.
    SQLException e = assertThrows(SQLException.class, () -> statement.execute("EXEC CreateSchema TableName = orders, FileName = x"));
    IDriverSQLException error = (IDriverSQLException) e;
    assertTrue(error.containsErrorSource("DATA_SOURCE") && error.containsErrorCode(327683));
    // A source that has no record yields -1.
    assertEquals(List.of(327683, -1), List.of(error.getErrorCodeFromSource("DATA_SOURCE"), error.getErrorCodeFromSource("SYNTAX")));
    assertEquals(e.getMessage(), error.findErrorProperty("Location"));
    has(error.formatErrorRecords(), "DATA_SOURCE 327683: Value must be specified in the Location");
    assertEquals(327683, error.unwrap().getErrors().get(0).code);
    error.visit(new Visitor(seen));
    // Visiting this error calls visitError with a null statement, so the visitor records "error
    // null".
    assertEquals(List.of("error null"), seen);
  }

  /**
   * Appends one line per callback to the shared seen list, which the test asserts in order.
   */
  record Visitor(List<String> seen) implements StatementVisitor {
    public void visitStart(QueryStatement statement, ReadContext read) { seen.add("start " + statement.getTable().getName()); }
    public void visitEnd(QueryStatement statement, ReadContext read) { seen.add("end " + read.parameters); }
    public void visitError(QueryStatement statement, ReadContext read, OperationException e) { seen.add("error " + (statement == null ? null : e.getMessage())); }
  }

  @Test
  void statementVisitor() throws Exception {
    PreparedStatement statement = prepare("SELECT * FROM orders WHERE customer = ?", "bob");
    // The visitor is set on the connection, so it also sees the later statement created from that
    // same connection.
    statement.getConnection().unwrap(BaseConnection.class).setStatementVisitor(new Visitor(seen));
    statement.executeQuery();
    assertThrows(SQLException.class, () -> statement.getConnection().createStatement().executeQuery("SELECT price FROM orders"));
    assertEquals(List.of("start orders", "end [bob]", "start orders", "error Unknown column 'price' in table 'orders'."), seen);
  }

  @Test
  void merge() throws Exception {
    // Two rows change: the update of id 2 and the insert of id 4, while ids 1 and 3 keep their
    // values.
    assertEquals(2, prepare(UPSERT, "merged").executeUpdate());
    Statement statement = connect("").createStatement();
    assertEquals(List.of("1,12.5,first order", "2,45.0,merged", "3,75.25,gift", "4,18.0,null"),
        rows(statement.executeQuery("SELECT _id, total, note FROM orders")));
    // Without a target alias the ON clause names the table itself; deleting the matched ids 2 and
    // 4 leaves 1 and 3.
    assertEquals(2, statement.executeUpdate("MERGE INTO orders USING new_orders AS s ON orders._id = s._id WHEN MATCHED THEN DELETE"));
    assertEquals(List.of("1", "3"), rows(statement.executeQuery("SELECT _id FROM orders")));
  }

  @Test
  void mergeErrors() throws Exception {
    String using = "MERGE INTO orders AS t USING new_orders AS s ";
    fails("Unknown column 'price' in table 'new_orders'", using + "ON t._id = s.price WHEN MATCHED THEN DELETE");
    fails("Unknown table 'nothing'", "MERGE INTO orders USING nothing ON 1 = 1 WHEN MATCHED THEN DELETE");
    fails("Expected ON but found 'WHEN'", using + "WHEN MATCHED THEN DELETE");
    fails("Syntax error near", using + "ON t._id = s._id WHEN MATCHED THEN INSERT");
    // Here one column is listed but two values are given.
    fails("VALUES clause does not match", using + "ON t._id = s._id WHEN NOT MATCHED THEN INSERT (_id) VALUES (s._id, 1)");
  }

  @Test
  void mergeClone() throws Exception {
    MergeStatement merge = new MergeStatement(new TokenScanner(UPSERT), new StatementContext(List.of("x")));
    MergeStatement copy = (MergeStatement) merge.clone();
    assertEquals(List.of("t", "s", "=", 2), List.of(copy.getTable().getAlias(), copy.getSourceTable().getAlias(),
        ((ComparisonCondition) copy.getCondition()).getOperatorText(), copy.getClauses().size()));
    ((MergeUpdateClause) copy.getClauses().get(0)).getAssignments().remove(0);
    copy.getClauses().add(new MergeDeleteClause());
    assertEquals(List.of(2, 2), List.of(((MergeUpdateClause) merge.getClauses().get(0)).getAssignments().size(), merge.getClauses().size()));
  }
}
