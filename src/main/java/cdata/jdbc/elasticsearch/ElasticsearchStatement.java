/*
 * Wraps the base statement as a JDBC Statement that always reports forward-only result sets.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.BaseStatement;
import EvraTix.BaseConnection;

public class ElasticsearchStatement extends BaseStatement implements java.sql.Statement {

  
  /**
   * Takes no result-set type from callers; a fixed 2 goes to the base with the other settings.
   */
  public ElasticsearchStatement(BaseConnection conn, int resultSetConcurrency, int resultSetHoldability, int metadataForAllCalls) throws java.sql.SQLException {
    super(conn, 2, resultSetConcurrency, resultSetHoldability, metadataForAllCalls);
  }

  
  @Override
  public int getResultSetType() throws java.sql.SQLException {
    return java.sql.ResultSet.TYPE_FORWARD_ONLY;
  }
}
