/*
 * A token's text together with its kind.
 */
package EvraTix;

public class Token {
  public final String text;
  enum Kind { STRING, QUOTED_NAME, NUMBER, NAME, PUNCTUATION, END }

  final Kind kind;

  Token(String text, Kind kind) {
    this.text = text;
    this.kind = kind;
  }

  public boolean is(String word) {
    // Matching ignores case and is never true for strings or quoted names, so 'FROM' or [FROM] is
    // never taken as a keyword.
    return kind != Kind.STRING && kind != Kind.QUOTED_NAME && text.equalsIgnoreCase(word);
  }

  public boolean isEof() {
    return kind == Kind.END;
  }
}
