/*
 * Throws the checked vCard exception with prefix, suffix and detail joined directly as its
 * message.
 */
package unnamed;

import com.pelrofen.vcard.exception.VCardException;

public final class VCardErrors {

  public static void throwVCardException(String prefix, Object suffix, Object detail)
      throws VCardException {
    throw new VCardException(new StringBuilder(prefix).append(suffix).append(detail).toString());
  }
}
