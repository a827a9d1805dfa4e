/*
 * The checked exception thrown by engine operations. It adds nothing to EngineException except its
 * type.
 */
package EvraTix;

public class OperationException extends EngineException {
  public OperationException(Throwable cause, ErrorInfo... errors) {
    super(cause, errors);
  }
}
