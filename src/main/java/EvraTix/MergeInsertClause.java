/*
 * A merge clause that holds the column nodes to insert, reporting MERGE_INSERT.
 */
package EvraTix;

public class MergeInsertClause extends MergeClause {
  private final NodeList<ColumnNode> columns;

  public MergeInsertClause(NodeList<ColumnNode> columns) {
    this.columns = columns;
  }

  public NodeList<ColumnNode> getColumns() {
    return columns;
  }

  @Override
  public MergeClauseType getType() {
    return MergeClauseType.MERGE_INSERT;
  }
}
