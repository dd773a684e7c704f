/*
 * Builds a new platform locale list from the given locales.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleLists {

  public static LocaleList newLocaleList(Locale[] localeArray) {
    return new LocaleList(localeArray);
  }
}
