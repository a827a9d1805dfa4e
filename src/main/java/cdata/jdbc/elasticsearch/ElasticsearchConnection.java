/*
 * Specializes the base connection for this driver by overriding its factory methods. As a result,
 * the statements, result sets, metadata and exceptions the base creates are the driver's own
 * types. supports answers feature queries from a fixed set.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.*;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

public class ElasticsearchConnection extends BaseConnection {
  ElasticsearchConnection(Properties properties) {
    super(properties);
  }

  @Override
  protected BaseStatement newStatement(int type, int concurrency, int holdability) throws SQLException {
    // Concurrency and holdability are passed through, and the last argument is always 0.
    return new ElasticsearchStatement(this, concurrency, holdability, 0);
  }

  @Override
  protected BasePreparedStatement newPreparedStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
    return new ElasticsearchPreparedStatement(sql, this, type, concurrency, holdability, 0);
  }

  @Override
  protected BaseResultSet newResultSet(QueryResult result) throws SQLException {
    return new ElasticsearchResultSet(result, this);
  }

  @Override
  protected BaseSPResultSet newSPResultSet(QueryResult result) throws SQLException {
    return new ElasticsearchSPResultSet(result, this);
  }

  @Override
  protected BaseResultSetMetaData newMetaData(ColumnInfo[] columns, TableInfo table) throws SQLException {
    return new ElasticsearchResultSetMetaData(this, columns, table);
  }

  @Override
  protected SQLException newException(EngineException error) {
    // Engine errors become ElasticsearchSQLException, which keeps the original for inspection.
    return new ElasticsearchSQLException(error);
  }

  @Override
  protected boolean supports(String feature) {
    // Only the exact lower-case names "createschema" and "diskio" are supported.
    return Set.of("createschema", "diskio").contains(feature);
  }
}
