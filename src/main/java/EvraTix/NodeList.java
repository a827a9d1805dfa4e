/*
 * An ArrayList of parse nodes whose clone copies each Expression element.
 */
package EvraTix;

import java.util.ArrayList;

public class NodeList<T> extends ArrayList<T> {
  @Override
  @SuppressWarnings("unchecked")
  public Object clone() {
    NodeList<T> copy = new NodeList<>();
    for (T node : this) {
      // Elements that are not expressions are shared between the list and its copy.
      copy.add(node instanceof Expression ? (T) ((Expression) node).clone() : node);
    }
    return copy;
  }
}
