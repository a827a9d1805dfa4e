package cdata.jdbc.elasticsearch;

import EvraTix.*;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

public class ElasticsearchConnection extends whc {
  ElasticsearchConnection(Properties properties) {
    super(properties);
  }

  @Override
  protected gic newStatement(int type, int concurrency, int holdability) throws SQLException {
    return new ElasticsearchStatement(this, concurrency, holdability, 0);
  }

  @Override
  protected cic newPreparedStatement(String sql, int type, int concurrency, int holdability) throws SQLException {
    return new ElasticsearchPreparedStatement(sql, this, type, concurrency, holdability, 0);
  }

  @Override
  protected dic newResultSet(rob result) throws SQLException {
    return new ElasticsearchResultSet(result, this);
  }

  @Override
  protected fic newSPResultSet(rob result) throws SQLException {
    return new ElasticsearchSPResultSet(result, this);
  }

  @Override
  protected eic newMetaData(wmb[] columns, qtb table) throws SQLException {
    return new ElasticsearchResultSetMetaData(this, columns, table);
  }

  @Override
  protected SQLException newException(hnb error) {
    return new ElasticsearchSQLException(error);
  }

  @Override
  protected boolean supports(String feature) {
    return Set.of("createschema", "diskio").contains(feature);
  }
}
