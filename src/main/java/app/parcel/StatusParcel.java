package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class StatusParcel extends n0.a_2 {
    public static final Parcelable.Creator<StatusParcel> CREATOR = new StatusParcelCreator();
    private final boolean enabled;
    private final String label;
    private final int mode;
    private final int priority;

    StatusParcel(
            final boolean enabled,
            final String label,
            final int mode,
            final int priority) {
        this.enabled = enabled;
        this.label = label;
        this.mode = ModeValues.normalize(mode) - 1;
        this.priority = ConfirmDialog.normalize(priority) - 1;
    }

    public final String getLabel() {
        return this.label;
    }
    public final boolean isEnabled() {
        return this.enabled;
    }
    public final int getPriority() {
        return ConfirmDialog.normalize(this.priority);
    }
    public final int getMode() {
        return ModeValues.normalize(this.mode);
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        final var headerPosition = n0.c_2.a(dest);
        n0.c_2.c(dest, 1, this.enabled);
        n0.c_2.r(dest, 2, this.label, false);
        n0.c_2.l(dest, 3, this.mode);
        n0.c_2.l(dest, 4, this.priority);
        n0.c_2.b(dest, headerPosition);
    }
}
