/*
 * Raises a checked InvalidAlgorithmParameterException naming the given parameters; params must be
 * non-null, since its toString is called directly.
 */
package unnamed;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;

public final class AlgorithmParameterErrors {

  public static void throwUnsupportedParameters(AlgorithmParameters params)
      throws InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException(
        "can't handle parameter " + params.toString());
  }
}
