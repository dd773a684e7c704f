/*
 * Throws a JSON syntax exception that starts with Failed parsing and runs left, separator and
 * right together, keeping e as its cause.
 */
package unnamed;

import com.google.gson.JsonSyntaxException;

public final class JsonErrors {

  public static void throwJsonSyntax(Object left, Object separator, Object right, Throwable e) {
    throw new JsonSyntaxException("Failed parsing '" + left + separator + right, e);
  }
}
