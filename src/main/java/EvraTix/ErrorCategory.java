/*
 * Classifies an ErrorInfo. ElasticsearchSQLException matches these names ignoring case.
 */
package EvraTix;

public enum ErrorCategory { DATA_SOURCE, METADATA, SYNTAX }
