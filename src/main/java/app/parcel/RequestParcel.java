/*
 * Carries a tag, four flags and a Context across a Binder in the safe-parcel format. writeToParcel
 * writes the fields under ids 1 to 6, and RequestParcelCreator reads the same ids back into the
 * package-private constructor. A change to an id or a type on one side must therefore be matched
 * on the other. The Context travels as an IBinder made by ObjectWrapper.wrap and is unwrapped in
 * the constructor.
 */
package app.parcel;

import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class RequestParcel extends AbstractSafeParcelable {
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
        // The constructor expects the IBinder form of the Context, which is what writeToParcel
        // produces with ObjectWrapper.wrap.
        this.context = ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(binder));
        this.ongoing = ongoing;
        this.autoCancel = autoCancel;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // The returned position lets finishObjectHeader fill in the object's total length, which
        // the reader uses as its end bound.
        final var headerPosition = SafeParcelWriter.beginObjectHeader(dest);
        // With false, a null tag is left out instead of being written as an empty field, so the
        // reader keeps its null default.
        SafeParcelWriter.writeString(dest, 1, this.tag, false);
        SafeParcelWriter.writeBoolean(dest, 2, this.pinned);
        SafeParcelWriter.writeBoolean(dest, 3, this.silent);
        SafeParcelWriter.writeIBinder(dest, 4, (IBinder) ObjectWrapper.wrap(this.context), false);
        SafeParcelWriter.writeBoolean(dest, 5, this.ongoing);
        SafeParcelWriter.writeBoolean(dest, 6, this.autoCancel);
        SafeParcelWriter.finishObjectHeader(dest, headerPosition);
    }
}
