/*
 * A list of named string items with lookup by name, ignoring case. Subclasses supply the
 * index-based storage underneath.
 */
package EvraTix;

abstract class ItemListBase {
  public abstract int size();

  public abstract ListItem get(int index);

  public abstract void add(ListItem item);

  public abstract void set(ListItem value, int index);

  public String get(String name) {
    for (int i = 0; i < size(); i++) {
      // The first match wins. A null result means either there is no such item or the item's value
      // is null.
      if (get(i).name.equalsIgnoreCase(name)) {
        return get(i).value;
      }
    }
    return null;
  }

  public void set(String name, String value) {
    for (int i = 0; i < size(); i++) {
      // A match is replaced in place: it keeps its position but takes the new spelling of the
      // name. With no match, the item is appended.
      if (get(i).name.equalsIgnoreCase(name)) {
        set(new ListItem(name, value), i);
        return;
      }
    }
    add(new ListItem(name, value));
  }
}
