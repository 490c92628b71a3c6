/*
 * Deprecated factory interface building T from a Parcel with a ClassLoader, and typed arrays.
 */
package weltania.stopapp;

import android.os.Parcel;

@Deprecated
public interface ParcelCreator<T> {

    T createFromParcel(Parcel parcel, ClassLoader classLoader);
    T[] newArray(int size);
}
