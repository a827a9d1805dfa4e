/*
 * A merge clause with no data of its own, reporting MERGE_DELETE.
 */
package EvraTix;

public class MergeDeleteClause extends MergeClause {
  @Override
  public MergeClauseType getType() {
    return MergeClauseType.MERGE_DELETE;
  }
}
