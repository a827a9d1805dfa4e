/*
 * Formats messages with MessageFormat, in which a literal single quote must be written as two.
 */
package EvraTix;

import java.text.MessageFormat;

public class ParseErrors {
  public static String format(String pattern, Object... args) {
    return MessageFormat.format(pattern, args);
  }
}
