/*
 * Wraps an ArrayList of ListItem objects with add, get, set, size and clear; indexes are
 * zero-based and bad indexes throw as the backing list does.
 */
package EvraTix;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of {@link ListItem} objects.
 */
class ItemList extends ItemListBase {

    private List<ListItem> items = new ArrayList<ListItem>();
    
    public ItemList () {
    }
    
    public void clear() {
        items.clear();
    }
    
    public int size() {
        return items.size();
    }
    
    public void add(ListItem item) {
        items.add(item);
    }

    public ListItem get(int index) {
        return items.get(index);
    }
    
    /**
     * The value comes before the index, the reverse of List.set.
     */
    public void set(ListItem value, int index) {
        items.set(index, value);
    }
    
}
