package cdata.jdbc.elasticsearch;

import EvraTix.eic;
import EvraTix.qtb;
import EvraTix.whc;
import EvraTix.wmb;

public class ElasticsearchResultSetMetaData extends eic implements java.sql.ResultSetMetaData {


  /**
   * Package-private; the column array and table go to the superclass unchanged.
   */
  ElasticsearchResultSetMetaData(whc conn, wmb col[], qtb t) throws java.sql.SQLException {
    super(conn, col, t);
  }
}
