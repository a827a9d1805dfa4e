/*
 * Builds OperationExceptions, either fresh or by wrapping other exceptions.
 */
package EvraTix;

class Errors {
  static OperationException create(ErrorInfo info) {
    return new OperationException(null, info);
  }

  static OperationException wrap(Exception e) {
    // An OperationException is returned as it is, so it is never wrapped twice.
    if (e instanceof OperationException) {
      return (OperationException) e;
    }
    // An exception with no message, such as a bare NullPointerException, falls back to its
    // toString text.
    String message = e.getMessage() == null ? e.toString() : e.getMessage();
    return new OperationException(e, new ErrorInfo(ErrorCategory.DATA_SOURCE, message));
  }
}
