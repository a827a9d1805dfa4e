/*
 * The output of a read: the selected columns, the table's metadata, and one value array per row in
 * column order.
 */
package EvraTix;

import java.util.List;

public record QueryResult(ColumnInfo[] columns, TableInfo table, List<Object[]> rows) {
}
