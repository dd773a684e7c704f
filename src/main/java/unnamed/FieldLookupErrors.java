/*
 * Throws RuntimeException naming a missing field, e.g. "Field 3 for A not found. Known fields are
 * [x]".
 */
package unnamed;

public final class FieldLookupErrors {

  public static void throwFieldNotFound(Object fieldId, Object annotation, Object fields) {
    throw new RuntimeException("Field " + fieldId + " for " + annotation +
        " not found. Known fields are " + fields);
  }
}
