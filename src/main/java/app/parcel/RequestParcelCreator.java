/*
 * Rebuilds a RequestParcel from the format RequestParcel.writeToParcel writes. It reads field
 * headers until the object's end and matches each field id to a local variable. Fields may
 * therefore arrive in any order. A field that is absent keeps its default: a null tag, a null
 * binder or false for a flag.
 */
package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        // Reads the object header and returns the end position of this object's data, which bounds
        // the loop below.
        final var end = SafeParcelReader.validateObjectHeader(parcel);

        String tag = null;
        IBinder binder = null;
        boolean pinned = false, silent = false, ongoing = false, autoCancel = false;

        while (parcel.dataPosition() < end) {
            final var header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                // An unknown id is skipped by its stored length, so a writer that adds fields
                // still parses here.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 1:
                    tag = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    pinned = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    silent = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    binder = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 5:
                    ongoing = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 6:
                    autoCancel = SafeParcelReader.readBoolean(parcel, header);
                    break;
            }
        }

        // Throws if reading did not stop exactly at the object's end, which flags a malformed or
        // misread parcel.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RequestParcel(tag, pinned, silent, binder, ongoing, autoCancel);
    }

    @Override
    public final Object[] newArray(final int size) {
        // Returns a RequestParcel array, so the elements have the concrete type even though the
        // interface is raw.
        return new RequestParcel[size];
    }
}
