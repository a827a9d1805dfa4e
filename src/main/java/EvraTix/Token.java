package EvraTix;

public class Token {
  public final String text;
  /** n name, q quoted name, s string, 0 number, p punctuation, e end. */
  final char kind;

  Token(String text, char kind) {
    this.text = text;
    this.kind = kind;
  }

  public boolean is(String word) {
    return kind != 's' && kind != 'q' && text.equalsIgnoreCase(word);
  }

  public boolean isEof() {
    return kind == 'e';
  }
}
