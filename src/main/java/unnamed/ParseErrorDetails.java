/*
 * Throws the equation parser's ParseError with prefix followed by suffix as its message.
 */
package unnamed;

import org.ejml.equation.ParseError;

public final class ParseErrorDetails {

  public static void throwParseErrorDetail(String prefix, Object suffix) {
    throw new ParseError(new StringBuilder(prefix).append(suffix).toString());
  }
}
