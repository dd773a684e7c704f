/*
 * Throws an unchecked YAML exception of prefix followed by suffix.
 */
package unnamed;

import org.yaml.snakeyaml.error.YAMLException;

public final class YamlDetailErrors {

  public static void throwYamlDetail(String prefix, Object suffix) {
    throw new YAMLException(new StringBuilder(prefix).append(suffix).toString());
  }
}
