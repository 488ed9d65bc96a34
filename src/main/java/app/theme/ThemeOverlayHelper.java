/*
 * Wraps a view's Context so that a materialThemeOverlay found in its attributes or its default
 * style takes effect. wrapWithThemeOverlay resolves the overlay resource first. It returns the
 * context unchanged when there is no overlay, or when the context is already a ContextThemeWrapper
 * built from that overlay. Otherwise it builds a new wrapper and reapplies the view's own
 * android:theme or theme on top, so that theme wins over the overlay. Each private resolver
 * obtains a TypedArray and recycles it before returning.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public abstract class ThemeOverlayHelper {

    /**
     * Framework attribute ids sort before app ids, which keeps the array in the ascending order
     * obtainStyledAttributes expects and makes index 0 android:theme.
     */
    private static final int[] THEME_ATTRS = {
        android.R.attr.theme,
        R.attr.theme
    };

    private static final int[] OVERLAY_ATTRS = {
        R.attr.materialThemeOverlay
    };

    /**
     * Only the view's own attributes are read, with no default style, so a theme set through a
     * style is not found here.
     */
    private static int resolveThemeAttr(Context context, AttributeSet attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);
      int themeAttr = a.getResourceId(0, 0); // android:theme
      if (themeAttr == 0) {
        themeAttr = a.getResourceId(1, 0); // theme
      }
      a.recycle();
      return themeAttr;
    }

    private static int resolveOverlayAttr(
        Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      TypedArray a =
          context.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
      int themeOverlayAttr = a.getResourceId(0, 0); // materialThemeOverlay
      a.recycle();
      return themeOverlayAttr;
    }

    /** Wrap with {@link androidx.appcompat.view.ContextThemeWrapper} if {@code themeOverlayAttr != 0} and not already applied */
    public static Context wrapWithThemeOverlay(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int themeOverlayAttr = resolveOverlayAttr(context, attrs, defStyleAttr, defStyleRes);
        // Comparing the resource id stops the same overlay from being wrapped twice when an
        // already-wrapped context is passed in again.
        boolean shouldApplyOverlay = !(context instanceof ContextThemeWrapper &&
            ((ContextThemeWrapper) context).getThemeResId() == themeOverlayAttr);
        if (themeOverlayAttr != 0 && shouldApplyOverlay) {
            // Wrap it with a new ContextThemeWrapper with the overlay attr.
            Context contextThemeWrapper = new ContextThemeWrapper(context, themeOverlayAttr);

            // Check it also has theme overlaid on top.
            final int themeAttr = resolveThemeAttr(context, attrs);
            if (themeAttr != 0) {
                // force=true lets the view's theme override values the overlay set; if both set
                // colorPrimary, the view theme's value is used.
                contextThemeWrapper.getTheme().applyStyle(themeAttr, true);
            }
            return contextThemeWrapper;
        }
        return context;
    }
}
