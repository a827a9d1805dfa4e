/*
 * Maps type names to java.sql.Types codes, and gives each code a default column size, precision
 * and scale.
 */
package EvraTix;

import java.sql.Types;

public class DataTypes {
  public static int fromName(String name) {
    // String.valueOf turns null into "null", so a null name maps to VARCHAR. Matching is
    // case-sensitive, so "INT" also gives VARCHAR.
    return switch (String.valueOf(name)) {
      case "int" -> Types.INTEGER;
      case "long" -> Types.BIGINT;
      case "double" -> Types.DOUBLE;
      case "bool" -> Types.BOOLEAN;
      case "datetime" -> Types.TIMESTAMP;
      default -> Types.VARCHAR;
    };
  }

  /** {columnSize, precision, scale}. */
  public static int[] getSizes(BaseConnection connection, int type, Integer size, Integer precision, Integer scale, boolean flag) {
    int[] sizes = switch (type) {
      case Types.INTEGER -> new int[] {10, 10, 0};
      case Types.BIGINT -> new int[] {19, 19, 0};
      case Types.DOUBLE -> new int[] {15, 15, 0};
      case Types.BOOLEAN -> new int[] {1, 1, 0};
      case Types.TIMESTAMP -> new int[] {23, 23, 3};
      default -> new int[] {2000, 0, 0};
    };
    // Each non-null argument overrides only its own default. For example, TIMESTAMP with size 30
    // and nothing else gives {30, 23, 3}.
    return new int[] {size != null ? size : sizes[0], precision != null ? precision : sizes[1], scale != null ? scale : sizes[2]};
  }

  static boolean isNumeric(int type) {
    // BOOLEAN is not counted as numeric.
    return type == Types.INTEGER || type == Types.BIGINT || type == Types.DOUBLE;
  }
}
