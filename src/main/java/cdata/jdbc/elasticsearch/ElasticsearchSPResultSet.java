/*
 * Exposes the base SP result set over a QueryResult as a JDBC ResultSet, constructible only within
 * this package.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.BaseSPResultSet;
import EvraTix.QueryResult;
import EvraTix.BaseConnection;

public class ElasticsearchSPResultSet extends BaseSPResultSet implements java.sql.ResultSet {


  ElasticsearchSPResultSet(QueryResult resultSet, BaseConnection conn) throws java.sql.SQLException {
    super(resultSet, conn);
  }
}
