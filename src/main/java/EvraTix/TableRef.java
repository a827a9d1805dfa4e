/*
 * A table reference from a statement. It holds the catalog, schema and name fixed at parse time,
 * an alias that can change, and the table metadata loaded by bind. getColumn and the metadata are
 * usable only after bind.
 */
package EvraTix;

public class TableRef {
  private final String catalog, schema, name;
  private String alias;
  private TableInfo info;

  private TableRef(String catalog, String schema, String name) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
  }

  /**
   * builder already returns the finished object and build just returns it, so alias can be chained
   * between the two.
   */
  public static TableRef builder(String catalog, String schema, String name) {
    return new TableRef(catalog, schema, name);
  }

  public TableRef alias(String alias) {
    this.alias = alias;
    return this;
  }

  public TableRef build() {
    return this;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public TableInfo getInfo() {
    return info;
  }

  public void bind(BindContext context) throws OperationException {
    // Metadata is looked up by schema and name only.
    info = context.connection.getTable(schema, name);
  }

  public ColumnInfo getColumn(String column) {
    for (ColumnInfo c : info.columns()) {
      // Matching ignores case and the first match wins. An unknown name gives null, which
      // ColumnNode reports as an error.
      if (c.name.equalsIgnoreCase(column)) {
        return c;
      }
    }
    return null;
  }

  @Override
  public Object clone() {
    // The copy shares the loaded metadata rather than binding again.
    TableRef copy = new TableRef(catalog, schema, name).alias(alias);
    copy.info = info;
    return copy;
  }
}
