/*
 * Recursive-descent helpers that read table names, column lists and simple expressions from a
 * TokenScanner. An expression is either one operand or a single comparison of two operands.
 * Literals become ConstantExpression, names become column nodes, and each "?" takes the next
 * statement parameter.
 */
package EvraTix;

import static EvraTix.Token.Kind.*;

import java.math.BigDecimal;

public class SqlParser {
  public static TableRef parseTable(TokenScanner scan, StatementContext context) throws OperationException {
    // Parts shift left as names are read. "a" gives {null, null, a}, "s.t" gives {null, s, t}, and
    // "c.s.t" gives {c, s, t}. After three parts, any further "." is left unread.
    String[] parts = {null, null, parseName(scan)};
    while (parts[0] == null && scan.peek().is(".")) {
      scan.next();
      parts = new String[] {parts[1], parts[2], parseName(scan)};
    }
    return TableRef.builder(parts[0], parts[1], parts[2]).build();
  }

  public static NodeList<ColumnNode> parseColumnList(TokenScanner scan, SqlStatement statement) throws OperationException {
    NodeList<ColumnNode> columns = new NodeList<>();
    while (true) {
      columns.add(parseColumn(scan, parseName(scan)));
      if (!scan.peek().is(",")) {
        return columns;
      }
      scan.next();
    }
  }

  public static Expression parseExpression(TokenScanner scan, SqlStatement statement) throws OperationException {
    Expression left = parseOperand(scan, statement);
    Token token = scan.peek();
    // Only punctuation that Operator.of recognizes continues the expression, so "," or ")" ends it
    // with the left operand alone.
    Operator operator = token.kind == PUNCTUATION ? Operator.of(token.text) : null;
    if (operator == null) {
      return left;
    }
    scan.next();
    return new ComparisonCondition(left, operator, token.text, parseOperand(scan, statement));
  }

  private static Expression parseOperand(TokenScanner scan, SqlStatement statement) throws OperationException {
    Token token = scan.next();
    Object value;
    if (token.kind == STRING) {
      value = token.text;
    } else if (token.kind == NUMBER) {
      // Numbers become BigDecimal, which ComparisonCondition compares with other numbers by double
      // value.
      value = new BigDecimal(token.text);
    } else if (token.is("?")) {
      value = statement.parseContext.nextParameter();
    } else if (token.is("TRUE") || token.is("FALSE")) {
      value = token.is("TRUE");
    } else if (token.is("NULL")) {
      value = null;
    } else if (token.kind == NAME || token.kind == QUOTED_NAME) {
      return parseColumn(scan, token.text);
    } else {
      throw scan.error(ParseErrors.format("Expected a value but found ''{0}''.", token.text));
    }
    return new ConstantExpression(new Value(value));
  }

  private static ColumnExpression parseColumn(TokenScanner scan, String first) throws OperationException {
    if (!scan.peek().is(".")) {
      // Without a following ".", the name is a column of the statement's table. With one, the
      // first name is the table or its alias.
      return new ColumnExpression(null, first, null);
    }
    scan.next();
    return new ColumnExpression(first, parseName(scan), null);
  }

  /**
   * Double-quoted and bracketed names count as names; single-quoted strings do not.
   */
  private static String parseName(TokenScanner scan) throws OperationException {
    Token token = scan.next();
    if (token.kind != NAME && token.kind != QUOTED_NAME) {
      throw scan.error(ParseErrors.format("Expected a name but found ''{0}''.", token.text));
    }
    return token.text;
  }
}
