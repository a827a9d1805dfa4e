package EvraTix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Small string and path helpers.
 */
public class Utils {
  public static boolean isNullOrEmpty(String text) {
    return text == null || text.isEmpty();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    // Null-safe: two nulls are equal, but null and any text are not.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static String defaultIfEmpty(String text, String otherwise) {
    return isNullOrEmpty(text) ? otherwise : text;
  }

  public static boolean toBoolean(String text, boolean otherwise) {
    // Only "true", in any case, gives true, so "yes" or "1" gives false. Null or empty text gives
    // the fallback.
    return isNullOrEmpty(text) ? otherwise : text.equalsIgnoreCase("true");
  }

  public static String formatName(String name, boolean quote, boolean escape) {
    String text = escape ? escapeXml(name) : name;
    // Escaping happens before bracketing, so "a<b" with both flags gives "[a&lt;b]".
    return quote ? "[" + text + "]" : text;
  }

  public static String escapeXml(String text) {
    // The ampersand is replaced first so that the entities added after it are not escaped again.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }

  public static String removeExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    // Only a dot after the last separator counts. "a/b.txt" gives "a/b" where '/' is the
    // separator, while ".bashrc" gives the empty string.
    return dot > fileName.lastIndexOf(File.separatorChar) ? fileName.substring(0, dot) : fileName;
  }

  public static String getExtension(String fileName) {
    // The result includes the dot, so "a.txt" gives ".txt" and a name without a dot gives "".
    return fileName.substring(removeExtension(fileName).length());
  }

  public static String combinePath(String folder, String fileName) {
    return new File(folder, fileName).getPath();
  }

  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static String encodeData(String text) {
    return Base64.getEncoder().encodeToString(toBytes(text));
  }
}
