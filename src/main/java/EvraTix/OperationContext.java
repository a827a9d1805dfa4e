/*
 * Carries the state an operation works with: the connection, a parameter list, named objects,
 * outputs and messages. executeQuery runs a column-list query against the context's own
 * connection.
 */
package EvraTix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperationContext {
  final BaseConnection connection;
  final ItemList parameters = new ItemList();
  final Map<String, Object> objects = new HashMap<>();
  /**
   * Insertion-ordered, so outputs keep the order in which they were first set. Setting a name
   * again replaces its value in place.
   */
  final Map<String, String> outputs = new LinkedHashMap<>();
  final List<String> messages = new ArrayList<>();

  OperationContext(BaseConnection connection) {
    this.connection = connection;
  }

  public void executeQuery(ColumnListQuery query, ItemList parameters, RowHandler handler) throws OperationException {
    query.execute(connection, parameters, handler);
  }

  public Object getObject(String name) {
    return objects.get(name);
  }

  public void setOutput(String name, String value) {
    outputs.put(name, value);
  }

  public void addMessage(String title, String text) {
    // Each message is stored as "title - text".
    messages.add(title + " - " + text);
  }
}
