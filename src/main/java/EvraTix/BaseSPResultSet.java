/*
 * Result set for EXEC calls, built exactly like any other result.
 */
package EvraTix;

import java.sql.SQLException;

public class BaseSPResultSet extends BaseResultSet {
  public BaseSPResultSet(QueryResult result, BaseConnection connection) throws SQLException {
    super(result, connection);
  }
}
