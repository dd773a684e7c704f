/*
 * Throws the parcel reader's parse exception for an overread, naming the end position and handing
 * over the parcel.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelOverreadErrors {

  public static void throwParseOverread(int position, Parcel parcel) {
    throw new SafeParcelReader.ParseException("Overread allowed size end=" + position, parcel);
  }
}
