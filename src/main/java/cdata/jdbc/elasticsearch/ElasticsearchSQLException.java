/*
 * Adapts an EngineException to SQLException, and lets callers query its error records by category
 * name, code or message text.
 */
package cdata.jdbc.elasticsearch;

import EvraTix.*;
import java.sql.SQLException;
import java.util.stream.Collectors;

public class ElasticsearchSQLException extends SQLException implements IDriverSQLException {
  private final EngineException error;

  ElasticsearchSQLException(EngineException error) {
    // The message joins all the error messages. The vendor code is the first record's code, or 0
    // when there are no records.
    super(error.getMessage(), null, error.getErrors().isEmpty() ? 0 : error.getErrors().get(0).code, error);
    this.error = error;
  }

  public boolean containsErrorSource(String errorSource) {
    return error.getErrors().stream().anyMatch(e -> e.category.name().equalsIgnoreCase(errorSource));
  }

  public int getErrorCodeFromSource(String errorSource) {
    // Gives -1 when no record matches, which is also the code of records created without one.
    return error.getErrors().stream().filter(e -> e.category.name().equalsIgnoreCase(errorSource)).mapToInt(e -> e.code).findFirst().orElse(-1);
  }

  public boolean containsErrorCode(int errorCode) {
    return error.getErrors().stream().anyMatch(e -> e.code == errorCode);
  }

  public String findErrorProperty(String errorProperty) {
    return error.getErrors().stream().map(e -> e.message).filter(m -> m.contains(errorProperty)).findFirst().orElse(null);
  }

  public String formatErrorRecords() {
    // Each record becomes a line such as "SYNTAX -1: Expected FROM but found 'the end'."
    return error.getErrors().stream().map(e -> e.category + " " + e.code + ": " + e.message).collect(Collectors.joining("\n"));
  }

  public void visit(Object obj) throws Exception {
    // The statement and read context come from the exception's public fields, which are null
    // unless something assigned them.
    if (obj instanceof StatementVisitor && error instanceof OperationException) {
      ((StatementVisitor) obj).visitError(error.statement, error.readContext, (OperationException) error);
    }
  }

  public EngineException unwrap() {
    return error;
  }
}
