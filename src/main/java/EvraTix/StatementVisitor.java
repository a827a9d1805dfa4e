package EvraTix;

/**
 * Declares callbacks for the start, the end and the error of query statement processing; the error
 * callback receives the OperationException, and each callback may throw one.
 */
public interface StatementVisitor
{
  public void visitStart(QueryStatement statement, ReadContext readContext) throws OperationException;
  public void visitEnd(QueryStatement statement, ReadContext readContext) throws OperationException;
  public void visitError(QueryStatement statement, ReadContext readContext, OperationException ex) throws OperationException;  
}
