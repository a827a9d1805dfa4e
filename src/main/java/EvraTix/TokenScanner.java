package EvraTix;

import java.util.ArrayList;
import java.util.List;

public class TokenScanner {
  private static final Token EOF = new Token("the end", 'e');
  private final List<Token> tokens = new ArrayList<>();
  private int position;

  public TokenScanner(String sql) throws OperationException {
    int i = 0;
    while (i < sql.length()) {
      char c = sql.charAt(i);
      int start = i++;
      if (Character.isWhitespace(c)) {
        continue;
      }
      if (c == '\'' || c == '"' || c == '[') {
        int end = sql.indexOf(c == '[' ? ']' : c, i);
        if (end < 0) {
          throw error(ParseErrors.format("Missing the closing quote of {0}.", sql.substring(start)));
        }
        tokens.add(new Token(sql.substring(i, end), c == '\'' ? 's' : 'q'));
        i = end + 1;
      } else if (Character.isLetterOrDigit(c) || c == '_') {
        boolean number = Character.isDigit(c);
        while (i < sql.length() && (number ? Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'
            : Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
          i++;
        }
        tokens.add(new Token(sql.substring(start, i), number ? '0' : 'n'));
      } else {
        String two = sql.substring(start, Math.min(start + 2, sql.length()));
        if (List.of("<>", "!=", "<=", ">=").contains(two)) {
          i++;
        } else if ("=<>(),.*?".indexOf(c) < 0) {
          throw error(ParseErrors.format("Unexpected character ''{0}''.", c));
        }
        tokens.add(new Token(sql.substring(start, i), 'p'));
      }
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

  public OperationException error(String message) {
    return Errors.create(new ErrorInfo(ErrorCategory.SYNTAX, message));
  }
}
