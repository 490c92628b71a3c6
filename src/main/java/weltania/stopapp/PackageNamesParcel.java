package weltania.stopapp;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of package names through a Parcel after the base class's own data, and keeps null
 * apart from empty.
 */
public class PackageNamesParcel extends ParcelableBase {

    public final List<String> packageNames;

    public PackageNamesParcel(Parcel in) {
        super(in);
        int size = in.readInt();
        // A negative count marks a null list; for example -1 yields null, while 0 yields an empty
        // list.
        packageNames = (size < 0) ? null : new ArrayList<>(size);
        if (packageNames != null) {
            in.readStringList(packageNames);
        }
    }

    @Override
    public void writeData(Parcel dest, int flags) {
        // The base data is written first, matching the read order in the Parcel constructor.
        super.writeData(dest, flags);
        if (packageNames == null) {
            dest.writeInt(-1);
        } else {
            // The size goes ahead of the list so the reader can tell null apart and presize the
            // ArrayList.
            dest.writeInt(packageNames.size());
            dest.writeStringList(packageNames);
        }
    }

    @Override
    public String toString() {
        return super.toString() + ", packageNames: " + packageNames;
    }

}
