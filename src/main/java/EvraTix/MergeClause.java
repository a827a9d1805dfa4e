/*
 * Base for the clauses of a merge; each clause reports its kind through getType.
 */
package EvraTix;

public abstract class MergeClause {
  public abstract MergeClauseType getType();
}
