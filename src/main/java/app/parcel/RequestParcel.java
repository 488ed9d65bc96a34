package app.parcel;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class RequestParcel extends n0.a_2 {
    public static final Parcelable.Creator<RequestParcel> CREATOR = new RequestParcelCreator();
    private final String tag;

    private final boolean pinned;
    private final boolean silent;
    private final Context context;
    private final boolean ongoing;
    private final boolean autoCancel;

    RequestParcel(
            final String tag,
            final boolean pinned,
            final boolean silent,
            IBinder binder,
            final boolean ongoing,
            final boolean autoCancel) {
        this.tag = tag;
        this.pinned = pinned;
        this.silent = silent;
        this.context = (Context) t0.d_2.s(t0.b_2.a_2.m(binder));
        this.ongoing = ongoing;
        this.autoCancel = autoCancel;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        final var headerPosition = n0.c_2.a(dest);
        n0.c_2.r(dest, 1, this.tag, false);
        n0.c_2.c(dest, 2, this.pinned);
        n0.c_2.c(dest, 3, this.silent);
        n0.c_2.k(dest, 4, (IBinder) t0.d_2.E(this.context), false);
        n0.c_2.c(dest, 5, this.ongoing);
        n0.c_2.c(dest, 6, this.autoCancel);
        n0.c_2.b(dest, headerPosition);
    }
}
