/*
 * One row of named string values, as ColumnListQuery fills it and RowHandler receives it.
 */
package EvraTix;

public class RowData extends ItemList {
}
