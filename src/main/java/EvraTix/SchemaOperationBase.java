/*
 * Shared state for schema operations. initialize copies the connection and parameters from the
 * context and reads the server version, and it must run before the other members are used.
 */
package EvraTix;

public class SchemaOperationBase {
  protected BaseConnection connection;
  protected ItemList parameters;
  protected double serverVersion;

  protected void initialize(OperationContext context) throws OperationException {
    connection = context.connection;
    parameters = context.parameters;
    serverVersion = connection.getServerVersion();
  }

  protected TableAnnotations parseTableName(String name) {
    // The name must contain a dot, and it splits at the first one. "logs.doc" gives index "logs"
    // and type "doc", and "a.b.c" gives "a" and "b.c". A name without a dot makes substring throw.
    int dot = name.indexOf('.');
    TableAnnotations annotations = new TableAnnotations("TABLE");
    annotations.put("es_index", name.substring(0, dot));
    annotations.put("es_type", name.substring(dot + 1));
    return annotations;
  }
}
