/*
 * A string map of table annotations that also carries the table type, fixed at construction.
 */
package EvraTix;

import java.util.HashMap;

public class TableAnnotations extends HashMap<String, String> {
  private final String tableType;

  TableAnnotations(String tableType) {
    this.tableType = tableType;
  }

  public String getTableType() {
    return tableType;
  }
}
