package EvraTix;

/** An index (an alias is a VIEW), its type before 7, its columns. */
public record TableInfo(String schema, String name, String index, String type, String tableType, ColumnInfo[] columns) {
}
