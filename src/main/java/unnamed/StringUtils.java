package unnamed;

import java.util.List;

/** Joins strings with a separator; a null list gives "". */
public final class StringUtils {
  public static String join(String separator, List<String> parts) {
    return parts == null ? "" : String.join(separator, parts);
  }
}
