/*
 * Writes text to a file as UTF-8. It creates any missing parent directories and either replaces or
 * appends to existing content.
 */
package EvraTix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class FileHelper {
  /** mode is not used. */
  public static void writeFile(OperationContext context, String text, String path, int mode, boolean append) throws OperationException {
    try {
      // Making the path absolute gives a bare name like "out.txt" a parent, so createDirectories
      // never receives null.
      Path file = Path.of(path).toAbsolutePath();
      Files.createDirectories(file.getParent());
      Files.writeString(file, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
          append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
    } catch (IOException e) {
      // I/O failures become OperationExceptions in the DATA_SOURCE category.
      throw Errors.wrap(e);
    }
  }
}
