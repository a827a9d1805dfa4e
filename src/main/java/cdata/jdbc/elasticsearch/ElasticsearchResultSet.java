package cdata.jdbc.elasticsearch;

import EvraTix.dic;
import EvraTix.rob;
import EvraTix.whc;

public class ElasticsearchResultSet extends dic implements java.sql.ResultSet {


  /**
   * Package-private, so only code in this package can create instances.
   */
  ElasticsearchResultSet(rob resultSet, whc conn) throws java.sql.SQLException {
    super(resultSet, conn);
  }
}
