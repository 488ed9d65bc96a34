package app.parcel;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class RequestParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final var end = n0.b_2.y(parcel);

        String tag = null;
        IBinder binder = null;
        boolean pinned = false, silent = false, ongoing = false, autoCancel = false;

        while (parcel.dataPosition() < end) {
            final var header = n0.b_2.q(parcel);
            switch (n0.b_2.i(header)) {
                default:
                    n0.b_2.x(parcel, header);
                    break;
                case 1:
                    tag = n0.b_2.d(parcel, header);
                    break;
                case 2:
                    pinned = n0.b_2.j(parcel, header);
                    break;
                case 3:
                    silent = n0.b_2.j(parcel, header);
                    break;
                case 4:
                    binder = n0.b_2.r(parcel, header);
                    break;
                case 5:
                    ongoing = n0.b_2.j(parcel, header);
                    break;
                case 6:
                    autoCancel = n0.b_2.j(parcel, header);
                    break;
            }
        }

        n0.b_2.h(parcel, end);
        return new RequestParcel(tag, pinned, silent, binder, ongoing, autoCancel);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new RequestParcel[size];
    }
}
