/*
 * Throws the equation parser's ParseError carrying the token as its message.
 */
package unnamed;

import org.ejml.equation.ParseError;

public final class ParseErrors {

  public static void throwParseError(String token) {
    throw new ParseError(token);
  }
}
