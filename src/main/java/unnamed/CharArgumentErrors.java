/*
 * Throws IllegalArgumentException joining four values, then separator cast to a single char, so 10
 * appends a line break rather than the digits.
 */
package unnamed;

public final class CharArgumentErrors {

  public static void throwIllegalArgumentChar(
      String prefix, Object suffix, Object detail, Object fileName, int separator) {
    throw new IllegalArgumentException(new StringBuilder(prefix).append(suffix).append(detail)
        .append(fileName).append((char) separator).toString());
  }
}
