/*
 * Holds an enabled flag, a label, a mode and a priority for transfer in the safe-parcel format
 * under ids 1 to 4, read back by StatusParcelCreator. The constructor stores mode and priority as
 * the result of ModeValues or PriorityValues.normalize minus one. The parcel carries these shifted
 * values, and the getters apply normalize to them again.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StatusParcel extends AbstractSafeParcelable {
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
        // The stored mode is one less than the normalized argument, and writeToParcel writes this
        // shifted value.
        this.mode = ModeValues.normalize(mode) - 1;
        this.priority = PriorityValues.normalize(priority) - 1;
    }

    public final String getLabel() {
        return this.label;
    }
    public final boolean isEnabled() {
        return this.enabled;
    }
    public final int getPriority() {
        // normalize is applied to the shifted stored value, not to the argument the constructor
        // received.
        return PriorityValues.normalize(this.priority);
    }
    public final int getMode() {
        return ModeValues.normalize(this.mode);
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        final var headerPosition = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBoolean(dest, 1, this.enabled);
        // A null label is left out rather than written as an empty field.
        SafeParcelWriter.writeString(dest, 2, this.label, false);
        SafeParcelWriter.writeInt(dest, 3, this.mode);
        SafeParcelWriter.writeInt(dest, 4, this.priority);
        SafeParcelWriter.finishObjectHeader(dest, headerPosition);
    }
}
