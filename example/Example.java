/*
 * Opens a connection from the JDBC URL given as the first argument. It prints each order of
 * customer alice as id, customer and total. It then prints the result output of CreateSchema and
 * the number of documents the MERGE wrote.
 */
import java.sql.*;

/** A prepared SELECT, EXEC CreateSchema and a prepared MERGE; the JDBC URL is the argument. */
public class Example {
  public static void main(String[] args) throws SQLException {
    Connection connection = DriverManager.getConnection(args[0]);
    PreparedStatement query = connection.prepareStatement("SELECT _id, customer, total FROM orders WHERE customer = ?");
    query.setString(1, "alice");
    ResultSet rs = query.executeQuery();
    while (rs.next()) {
      System.out.println(rs.getString(1) + " | " + rs.getString(2) + " | " + rs.getDouble(3));
    }
    PreparedStatement schema = connection.prepareStatement("EXEC CreateSchema TableName = ?, FileName = ?");
    schema.setString(1, "orders");
    schema.setString(2, "orders.rsd");
    rs = schema.executeQuery();
    rs.next();
    System.out.println("CreateSchema: " + rs.getString("result"));
    // Matched target rows get note set to the bound value. Unmatched source rows become new
    // documents that keep their _id and total.
    PreparedStatement merge = connection.prepareStatement("MERGE INTO orders AS t USING new_orders AS s ON t._id = s._id"
        + " WHEN MATCHED THEN UPDATE SET note = ? WHEN NOT MATCHED THEN INSERT (_id, total) VALUES (s._id, s.total)");
    merge.setString(1, "merged");
    System.out.println("MERGE: " + merge.executeUpdate());
  }
}
