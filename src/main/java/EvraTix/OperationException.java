package EvraTix;

public class OperationException extends hnb {
  public OperationException(Throwable cause, ErrorInfo... errors) {
    super(cause, errors);
  }
}
