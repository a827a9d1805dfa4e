/*
 * Splits SQL text into tokens up front, then lets the parser walk them with peek, next and expect.
 * Past the last token, peek and next keep returning an END token whose text appears in error
 * messages as 'the end'.
 */
package EvraTix;

import static EvraTix.Token.Kind.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenScanner {
  private static final Token EOF = new Token("the end", END);
  /**
   * The groups, in order, are: single-quoted string, double-quoted name, bracketed name, number,
   * word, punctuation. Two-character operators are listed before single ones so that "<=" becomes
   * one token. Quotes have no escape, so 'it''s' yields two strings.
   */
  private static final Pattern TOKEN = Pattern.compile(
      "\\s*(?:'([^']*)'|\"([^\"]*)\"|\\[([^\\]]*)\\]|(\\d[\\d.]*)|(\\w+)|(<>|!=|<=|>=|[=<>(),.*?]))");
  private static final Token.Kind[] GROUP_KINDS = {STRING, QUOTED_NAME, QUOTED_NAME, NUMBER, NAME, PUNCTUATION};
  private final List<Token> tokens = new ArrayList<>();
  private int position;

  public TokenScanner(String sql) throws OperationException {
    // Stripping first keeps trailing whitespace from becoming a failed match at the end.
    String text = sql.strip();
    Matcher matcher = TOKEN.matcher(text);
    for (int at = 0; at < text.length(); at = matcher.end()) {
      // Each match starts where the last one ended, so "12abc" yields the number 12 and then the
      // name abc.
      if (!matcher.region(at, text.length()).lookingAt()) {
        throw error(ParseErrors.format("Syntax error near ''{0}''.", text.substring(at).strip()));
      }
      int group = 1;
      // The first non-null group gives the kind. An empty '' still matches group 1, with empty but
      // non-null text.
      while (matcher.group(group) == null) {
        group++;
      }
      tokens.add(new Token(matcher.group(group), GROUP_KINDS[group - 1]));
    }
  }

  public boolean isEmpty() {
    return position >= tokens.size();
  }

  public Token peek() {
    return isEmpty() ? EOF : tokens.get(position);
  }

  public Token next() {
    Token token = peek();
    if (!isEmpty()) {
      position++;
    }
    return token;
  }

  public void expect(String word) throws OperationException {
    Token token = next();
    if (!token.is(word)) {
      throw error(ParseErrors.format("Expected {0} but found ''{1}''.", word, token.text));
    }
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * This returns the exception rather than throwing it, so callers write throw scan.error(...).
   */
  public OperationException error(String message) {
    return Errors.create(new ErrorInfo(ErrorCategory.SYNTAX, message));
  }
}
