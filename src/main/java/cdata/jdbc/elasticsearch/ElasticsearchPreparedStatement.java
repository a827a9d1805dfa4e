package cdata.jdbc.elasticsearch;

import EvraTix.cic;
import EvraTix.whc;

public class ElasticsearchPreparedStatement extends cic implements java.sql.PreparedStatement {

  
  /**
   * Every argument goes to the superclass unchanged, and this class adds no behavior of its own.
   */
  public ElasticsearchPreparedStatement(String query, whc conn, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int tableResultType) throws java.sql.SQLException {
    super(query, conn, resultSetType, resultSetConcurrency, resultSetHoldability, tableResultType);
  }

  
}
