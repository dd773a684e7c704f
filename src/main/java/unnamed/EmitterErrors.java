/*
 * Throws the YAML emitter's unchecked exception with prefix followed by suffix as its message.
 */
package unnamed;

import org.yaml.snakeyaml.emitter.EmitterException;

public final class EmitterErrors {

  public static void throwEmitterException(String prefix, Object suffix) {
    throw new EmitterException(new StringBuilder(prefix).append(suffix).toString());
  }
}
