/*
 * An immutable name and value pair. Changing a value means replacing the whole item.
 */
package EvraTix;

public class ListItem {
  public final String name;
  public final String value;

  public ListItem(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
