/*
 * The three kinds of merge clause, one for each MergeClause subclass.
 */
package EvraTix;

public enum MergeClauseType { MERGE_UPDATE, MERGE_INSERT, MERGE_DELETE }
