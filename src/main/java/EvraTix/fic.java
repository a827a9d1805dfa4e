package EvraTix;

import java.sql.SQLException;

public class fic extends dic {
  public fic(rob result, whc connection) throws SQLException {
    super(result, connection);
  }
}
