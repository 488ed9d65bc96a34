/*
 * Rebuilds a StatusParcel from a SafeParcel-format Parcel: fields are read by id until the
 * object's end, unknown ids are skipped, and absent fields keep their defaults (false, null, 0).
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StatusParcelCreator implements Parcelable.Creator<StatusParcel> {
    @Override
    public StatusParcel createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        boolean enabled = false;
        String label = null;
        int mode = 0, priority = 0;
        // Each field carries a header with its id and size, so fields may come in any order and
        // unknown ones can be stepped over.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: enabled = SafeParcelReader.readBoolean(parcel, header); break;
                case 2: label = SafeParcelReader.createString(parcel, header); break;
                case 3: mode = SafeParcelReader.readInt(parcel, header); break;
                case 4: priority = SafeParcelReader.readInt(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        // Throws when reading stopped anywhere but the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StatusParcel(enabled, label, mode, priority);
    }

    @Override
    public StatusParcel[] newArray(int size) {
        return new StatusParcel[size];
    }
}
