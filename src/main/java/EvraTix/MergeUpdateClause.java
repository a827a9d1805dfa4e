/*
 * A merge clause that holds its assignments as column nodes, reporting MERGE_UPDATE; each node can
 * carry a value expression.
 */
package EvraTix;

public class MergeUpdateClause extends MergeClause {
  private final NodeList<ColumnNode> assignments;

  public MergeUpdateClause(NodeList<ColumnNode> assignments) {
    this.assignments = assignments;
  }

  public NodeList<ColumnNode> getAssignments() {
    return assignments;
  }

  @Override
  public MergeClauseType getType() {
    return MergeClauseType.MERGE_UPDATE;
  }
}
