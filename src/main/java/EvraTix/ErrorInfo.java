/*
 * One error record, made of a category, a numeric code and a message.
 */
package EvraTix;

public class ErrorInfo {
  public final ErrorCategory category;
  public final int code;
  public final String message;

  public ErrorInfo(ErrorCategory category, String message) {
    // When no code is given, -1 is stored.
    this(category, -1, message);
  }

  public ErrorInfo(ErrorCategory category, int code, String message) {
    this.category = category;
    this.code = code;
    this.message = message;
  }
}
