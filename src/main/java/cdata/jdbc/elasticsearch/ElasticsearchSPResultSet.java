package cdata.jdbc.elasticsearch;

import EvraTix.fic;
import EvraTix.rob;
import EvraTix.whc;

public class ElasticsearchSPResultSet extends fic implements java.sql.ResultSet {


  /**
   * Package-private, so only code in this package can create instances.
   */
  ElasticsearchSPResultSet(rob resultSet, whc conn) throws java.sql.SQLException {
    super(resultSet, conn);
  }
}
