/*
 * A JDBC driver that accepts URLs beginning with jdbc:elasticsearch:. It turns their key=value
 * pairs into connection properties and opens a connection with them. Loading the class registers
 * one instance with DriverManager.
 */
package cdata.jdbc.elasticsearch;

import java.sql.*;
import java.util.Properties;
import java.util.logging.Logger;

public class ElasticsearchDriver implements Driver {
  private static final String PREFIX = "jdbc:elasticsearch:";

  static {
    try {
      DriverManager.registerDriver(new ElasticsearchDriver());
    } catch (SQLException e) {
      // A failed registration aborts class loading.
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      // Returning null for other URLs lets DriverManager try its other drivers, as the Driver
      // contract expects.
      return null;
    }
    Properties properties = new Properties();
    if (info != null) {
      properties.putAll(info);
    }
    // Pairs from the URL override same-named entries in info. For example,
    // "jdbc:elasticsearch:Server=h;Port=9200" sets Server to "h" and Port to "9200". Only the
    // first '=' splits a pair, and pairs without a key are skipped.
    for (String pair : url.substring(PREFIX.length()).split(";")) {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        properties.setProperty(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
      }
    }
    return new ElasticsearchConnection(properties);
  }

  public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
  public int getMajorVersion() { return 1; }
  public int getMinorVersion() { return 0; }
  public boolean jdbcCompliant() { return false; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
