/*
 * Turns Elasticsearch REST calls into the table descriptions, row maps and document writes that
 * the statement classes use. Every request goes through rest, which prefixes the Server property,
 * sends a JSON body and returns the parsed reply, or null on a 404. getTable reads an index
 * mapping into column descriptions, and readRows and writeDocument then use those descriptions to
 * convert between JSON and Java values. The server version is fetched once and cached, and it
 * decides how mappings and search paths are shaped. Subclasses supply the concrete statement,
 * result set, metadata and exception objects, and many JDBC operations throw
 * SQLFeatureNotSupportedException.
 */
package EvraTix;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.net.URI;
import java.net.http.*;
import java.sql.*;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.Executor;

/** A connection to Elasticsearch over its REST API. */
public abstract class BaseConnection implements Connection {
  private static final ObjectMapper JSON = new ObjectMapper();
  /**
   * Keys are case-insensitive, so getProperty("server") finds a property given as Server. Names
   * that differ only in case collapse into one entry.
   */
  private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final HttpClient http = HttpClient.newHttpClient();
  /**
   * Null until the first getServerVersion call, after which it holds major.minor as a double.
   */
  private Double serverVersion;
  /**
   * BaseStatement reads this on each SELECT, and null means no visitor callbacks are made.
   */
  StatementVisitor visitor;
  private boolean closed;

  protected BaseConnection(Properties properties) {
    // Keys and values are stored as their toString text, so non-string property values become
    // strings.
    properties.forEach((name, value) -> this.properties.put(name.toString(), value.toString()));
  }

  /**
   * Subclasses create the concrete JDBC objects, and the createStatement and prepareStatement
   * overloads below end in these two factories.
   */
  protected abstract BaseStatement newStatement(int type, int concurrency, int holdability) throws SQLException;

  protected abstract BasePreparedStatement newPreparedStatement(String sql, int type, int concurrency, int holdability) throws SQLException;

  protected abstract BaseResultSet newResultSet(QueryResult result) throws SQLException;

  protected abstract BaseSPResultSet newSPResultSet(QueryResult result) throws SQLException;

  protected abstract BaseResultSetMetaData newMetaData(ColumnInfo[] columns, TableInfo table) throws SQLException;

  /**
   * BaseStatement.run passes every failure through this to build the SQLException its caller sees.
   */
  protected abstract SQLException newException(EngineException error);

  /**
   * checkFeature consults this, and a false answer makes checkFeature throw an error that names
   * both the feature and the operation.
   */
  protected abstract boolean supports(String feature);

  public String getProperty(String name) {
    return properties.get(name);
  }

  public void checkFeature(String feature, String operation) throws OperationException {
    if (!supports(feature)) {
      throw Errors.create(new ErrorInfo(ErrorCategory.DATA_SOURCE,
          ParseErrors.format("The feature {0} that {1} needs is not supported by this connection.", feature, operation)));
    }
  }

  public void setStatementVisitor(StatementVisitor visitor) {
    this.visitor = visitor;
  }

  public double getServerVersion() throws OperationException {
    if (serverVersion == null) {
      // Reads version.number from the root endpoint and keeps only the major and minor parts, so a
      // number of 6.8.23 yields 6.8.
      String[] number = rest("GET", "/", null).path("version").path("number").asText().split("\\.");
      serverVersion = Double.parseDouble(number[0] + "." + number[1]);
    }
    return serverVersion;
  }

  /**
   * Before version 6, a non-empty schema names the index and the table name names its mapping
   * type. Otherwise the table name is the index itself and the schema is dropped.
   */
  public TableInfo getTable(String schema, String name) throws OperationException {
    double version = getServerVersion();
    boolean typed = version < 6 && !Utils.isNullOrEmpty(schema);
    String index = typed ? schema : name;
    // A 404 comes back as null and ends in the unknown-table error below.
    JsonNode answer = rest("GET", "/" + index + "/_mapping", null);
    // The reply is keyed by the concrete index name, and that name differs from the requested one
    // when an alias was asked for.
    String real = answer == null ? null : answer.fieldNames().next();
    JsonNode mapping = answer == null ? null : answer.get(real).get("mappings");
    String type = null;
    // Before version 7, mappings sit under a type name. That is the named type for typed tables,
    // otherwise the first type present. With no type present the name is empty, get finds nothing,
    // and the table is reported as unknown.
    if (mapping != null && version < 7) {
      type = typed ? name : mapping.fieldNames().hasNext() ? mapping.fieldNames().next() : "";
      mapping = mapping.get(type);
    }
    if (mapping == null) {
      throw Errors.create(new ErrorInfo(ErrorCategory.METADATA, ParseErrors.format("Unknown table ''{0}''.", name)));
    }
    // A name mismatch marks the table as a view, and every column, _id included, is then created
    // read-only.
    boolean view = !real.equals(index);
    // _id always comes first as the key. readRows skips position 0 and fills _id from the hit
    // itself rather than from _source.
    List<ColumnInfo> columns = new ArrayList<>(List.of(new ColumnInfo("_id", "string", null, null, true, view, false, true, true)));
    // Only top-level properties become columns. A field without a type, such as an object holding
    // sub-properties, is typed object and is read back as JSON text. Type text marks a column
    // analyzed, and "index": false marks it not searchable.
    mapping.path("properties").fields().forEachRemaining(field -> {
      String esType = field.getValue().path("type").asText("object");
      columns.add(new ColumnInfo(field.getKey(), dataType(esType), esType, field.getValue().path("format").asText(null), false, view,
          esType.equals("text"), field.getValue().path("index").asBoolean(true), false));
    });
    return new TableInfo(typed ? schema : null, name, index, type, view ? "VIEW" : "TABLE", columns.toArray(new ColumnInfo[0]));
  }

  /**
   * For example, half_float gives double and date gives datetime. Any unlisted type, keyword and
   * object included, gives string.
   */
  private static String dataType(String esType) {
    return switch (esType) {
      case "integer", "short", "byte" -> "int";
      case "long" -> "long";
      case "float", "double", "half_float", "scaled_float" -> "double";
      case "boolean" -> "bool";
      case "date" -> "datetime";
      default -> "string";
    };
  }

  /**
   * Runs one match_all search asking for up to 10000 hits and turns each hit into a map from
   * column name to value, in column order.
   */
  List<Map<String, Object>> readRows(TableInfo table) throws OperationException {
    // Typed tables are searched under /index/type/_search, untyped ones under /index/_search.
    String path = "/" + table.index() + (table.type() == null ? "" : "/" + table.type()) + "/_search";
    JsonNode answer = rest("POST", path, Map.of("query", Map.of("match_all", Map.of()), "size", 10000));
    List<Map<String, Object>> rows = new ArrayList<>();
    for (JsonNode hit : answer.path("hits").path("hits")) {
      Map<String, Object> row = new LinkedHashMap<>();
      row.put("_id", hit.path("_id").asText());
      for (int i = 1; i < table.columns().length; i++) {
        // A field absent from _source gives null rather than an error.
        row.put(table.columns()[i].name, toJava(hit.path("_source").get(table.columns()[i].name), table.columns()[i].dataType));
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * Both JSON null and a missing field give null. A numeric date is taken as epoch milliseconds,
   * so 0 becomes the epoch instant, while a text date goes through toTimestamp.
   */
  private static Object toJava(JsonNode value, String dataType) {
    if (value == null || value.isNull()) {
      return null;
    }
    return switch (dataType) {
      case "int" -> value.asInt();
      case "long" -> value.asLong();
      case "double" -> value.asDouble();
      case "bool" -> value.asBoolean();
      case "datetime" -> value.isNumber() ? new Timestamp(value.asLong()) : toTimestamp(value.asText());
      // Objects and arrays keep their JSON text instead of being flattened.
      default -> value.isValueNode() ? value.asText() : value.toString();
    };
  }

  /**
   * Tries three shapes in order. Text of up to 10 characters is read as a plain date at midnight.
   * Longer text is read first as an ISO date-time with offset, then as one without, which
   * Timestamp.valueOf places in the JVM default zone. Text matching none of these throws
   * DateTimeParseException out of the read.
   */
  private static Timestamp toTimestamp(String text) {
    if (text.length() <= 10) {
      return Timestamp.valueOf(LocalDate.parse(text).atStartOfDay());
    }
    try {
      return Timestamp.from(OffsetDateTime.parse(text).toInstant());
    } catch (DateTimeParseException e) {
      return Timestamp.valueOf(LocalDateTime.parse(text));
    }
  }

  void writeDocument(TableInfo table, String id, Map<String, Object> source) throws OperationException {
    // This changes the caller's map in place, turning each Timestamp into its ISO-8601 UTC instant
    // string before the map is serialised.
    source.replaceAll((name, value) -> value instanceof Timestamp ? ((Timestamp) value).toInstant().toString() : value);
    // A null id sends a POST so the server assigns the id. Otherwise a PUT replaces the whole
    // document stored under that id.
    rest(id == null ? "POST" : "PUT", documentPath(table, id), source);
  }

  void deleteDocument(TableInfo table, String id) throws OperationException {
    rest("DELETE", documentPath(table, id), null);
  }

  private static String documentPath(TableInfo table, String id) {
    // For index orders, no type and id 42, this gives /orders/_doc/42?refresh=true, and a null id
    // drops the last segment. refresh=true makes the change visible to the next search, so a later
    // readRows sees it.
    return "/" + table.index() + "/" + (table.type() == null ? "_doc" : table.type()) + (id == null ? "" : "/" + id) + "?refresh=true";
  }

  /**
   * A 404 returns null, so getTable reports an unknown table and deleting a missing document
   * passes without error. Any other status of 300 or more throws with the method, path, status and
   * response body. I/O, interruption, serialisation and malformed-URI failures are wrapped by
   * Errors.wrap.
   */
  private JsonNode rest(String method, String path, Object body) throws OperationException {
    try {
      HttpRequest request = HttpRequest.newBuilder(URI.create(getProperty("Server") + path))
          .header("Content-Type", "application/json")
          .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body)))
          .build();
      HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
      if (response.statusCode() == 404) {
        return null;
      }
      if (response.statusCode() >= 300) {
        throw Errors.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, response.statusCode(),
            method + " " + path + " failed: " + response.body()));
      }
      return JSON.readTree(response.body());
    } catch (IOException | InterruptedException | IllegalArgumentException e) {
      throw Errors.wrap(e);
    }
  }

  static SQLFeatureNotSupportedException notSupported() {
    return new SQLFeatureNotSupportedException("This operation is not supported.");
  }

  /**
   * A missing type, concurrency or holdability defaults to forward-only, read-only and
   * hold-over-commit, and each chain ends in newStatement or newPreparedStatement.
   */
  public Statement createStatement() throws SQLException { return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
  public Statement createStatement(int type, int concurrency) throws SQLException { return createStatement(type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT); }
  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { return newStatement(type, concurrency, holdability); }
  public PreparedStatement prepareStatement(String sql) throws SQLException { return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { return prepareStatement(sql, type, concurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT); }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { return newPreparedStatement(sql, type, concurrency, holdability); }
  /**
   * Closing only sets the flag that isClosed and isValid report, and isValid does not contact the
   * server.
   */
  public void close() { closed = true; }
  public boolean isClosed() { return closed; }
  public boolean isValid(int timeout) { return !closed; }
  /**
   * Each write is sent at once with no transaction. That is why auto-commit reads true, isolation
   * is TRANSACTION_NONE, and commit and rollback throw.
   */
  public boolean getAutoCommit() { return true; }
  public boolean isReadOnly() { return false; }
  public int getTransactionIsolation() { return TRANSACTION_NONE; }
  public int getHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public SQLWarning getWarnings() { return null; }
  public void clearWarnings() { }
  /**
   * Unwraps only to a class or interface this object already is.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw notSupported(); }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
  public String getCatalog() { return null; }
  public String getSchema() { return null; }
  public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  public String getClientInfo(String name) throws SQLException { throw notSupported(); }
  public Properties getClientInfo() throws SQLException { throw notSupported(); }
  public CallableStatement prepareCall(String sql) throws SQLException { throw notSupported(); }
  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw notSupported(); }
  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw notSupported(); }
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw notSupported(); }
  public String nativeSQL(String sql) throws SQLException { throw notSupported(); }
  public void setAutoCommit(boolean autoCommit) throws SQLException { throw notSupported(); }
  public void commit() throws SQLException { throw notSupported(); }
  public void rollback() throws SQLException { throw notSupported(); }
  public DatabaseMetaData getMetaData() throws SQLException { throw notSupported(); }
  public void setReadOnly(boolean readOnly) throws SQLException { throw notSupported(); }
  public void setCatalog(String catalog) throws SQLException { throw notSupported(); }
  public void setTransactionIsolation(int level) throws SQLException { throw notSupported(); }
  public Map<String, Class<?>> getTypeMap() throws SQLException { throw notSupported(); }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw notSupported(); }
  public void setHoldability(int holdability) throws SQLException { throw notSupported(); }
  public Savepoint setSavepoint() throws SQLException { throw notSupported(); }
  public Savepoint setSavepoint(String name) throws SQLException { throw notSupported(); }
  public void rollback(Savepoint savepoint) throws SQLException { throw notSupported(); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw notSupported(); }
  public Clob createClob() throws SQLException { throw notSupported(); }
  public Blob createBlob() throws SQLException { throw notSupported(); }
  public NClob createNClob() throws SQLException { throw notSupported(); }
  public SQLXML createSQLXML() throws SQLException { throw notSupported(); }
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw notSupported(); }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw notSupported(); }
  public void setSchema(String schema) throws SQLException { throw notSupported(); }
  public void abort(Executor executor) throws SQLException { throw notSupported(); }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw notSupported(); }
  public int getNetworkTimeout() throws SQLException { throw notSupported(); }
}
