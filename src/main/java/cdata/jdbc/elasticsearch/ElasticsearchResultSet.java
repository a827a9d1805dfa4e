/*
 * Exposes the base result set over a QueryResult as a JDBC ResultSet; its package-private
 * constructor limits creation to this package.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.BaseResultSet;
import EvraTix.QueryResult;
import EvraTix.BaseConnection;

public class ElasticsearchResultSet extends BaseResultSet implements java.sql.ResultSet {


  ElasticsearchResultSet(QueryResult resultSet, BaseConnection conn) throws java.sql.SQLException {
    super(resultSet, conn);
  }
}
