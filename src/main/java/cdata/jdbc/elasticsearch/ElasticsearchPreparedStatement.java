/*
 * Exposes the base prepared-statement class as a JDBC PreparedStatement for this package without
 * adding behavior.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.BasePreparedStatement;
import EvraTix.BaseConnection;

public class ElasticsearchPreparedStatement extends BasePreparedStatement implements java.sql.PreparedStatement {

  
  /**
   * Hands the query, connection and all result-set settings unchanged to the base constructor.
   */
  public ElasticsearchPreparedStatement(String query, BaseConnection conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int tableResultType) throws java.sql.SQLException {
    super(query, conn, resultSetType, resultSetConcurrency, resultSetHoldability, tableResultType);
  }

  
}
