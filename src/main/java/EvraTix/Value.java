/*
 * Wraps a parsed literal and classifies it as null, boolean or other.
 */
package EvraTix;

public class Value {
  private final Object object;

  public Value(Object object) {
    this.object = object;
  }

  public static Value trueValue() {
    return new Value(true);
  }

  public Object getObject() {
    return object;
  }

  public ValueType getType() {
    return object == null ? ValueType.NULL : object instanceof Boolean ? ValueType.BOOLEAN : ValueType.OTHER;
  }

  public boolean toBoolean(boolean otherwise) {
    // Boolean true becomes "true" and tests true, as does the string "True", but the number 1
    // tests false. Null gives the fallback.
    return object == null ? otherwise : Utils.toBoolean(object.toString(), otherwise);
  }
}
