/*
 * Throws an unchecked YAML exception whose message is prefix then suffix's text.
 */
package unnamed;

import org.yaml.snakeyaml.error.YAMLException;

public final class YamlErrors {

  public static void throwYamlException(String prefix, Object suffix) {
    throw new YAMLException(new StringBuilder(prefix).append(suffix).toString());
  }
}
