/*
 * Wraps an AppCompat AlertDialog that asks the user to confirm a titled message with a positive
 * and a negative button. The full constructors copy their arguments into fields and then call
 * buildDialog, which reads those fields, so they must be set before it runs. show() creates and
 * displays a new dialog from the stored builder. A button whose listener is null gets a default
 * handler that only cancels the dialog.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.lordalin.my112.R;

public final class ConfirmDialog {
    private AlertDialog.Builder builder;
    private String title = "";
    private String message = "";
    private String positiveLabel = "";
    private String negativeLabel = "";
    private Context context;
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * The negative label comes from the cancel string resource, and the negative button gets the
     * default cancelling handler.
     */
    public ConfirmDialog(Context context, String titulo, String mensaje, String positive, DialogInterface.OnClickListener listenerPositive) {
        this(context);

        this.title = titulo;
        this.message =  mensaje;
        this.positiveLabel = positive;
        this.negativeLabel = context.getString(R.string.cancelar);
        this.positiveListener = listenerPositive;
        this.negativeListener = null;
        buildDialog();
    }

    /**
     * Same as above, except that the caller also picks the negative label.
     */
    public ConfirmDialog(Context context, String titulo, String mensaje, String positive, DialogInterface.OnClickListener listenerPositive, String negative) {
        this(context);

        this.title = titulo;
        this.message =  mensaje;
        this.positiveLabel = positive;
        this.negativeLabel = negative;
        this.positiveListener = listenerPositive;
        this.negativeListener = null;
        buildDialog();
    }
    /**
     * This is the only constructor that lets the caller handle the negative button.
     */
    public ConfirmDialog(Context context, String titulo, String mensaje, String positive, DialogInterface.OnClickListener listenerPositive, String negative, DialogInterface.OnClickListener listenerNegative) {
        this(context);

        this.title = titulo;
        this.message =  mensaje;
        this.positiveLabel = positive;
        this.negativeLabel = negative;
        this.positiveListener = listenerPositive;
        this.negativeListener = listenerNegative;
        buildDialog();

    }

    private void buildDialog () {

        builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle(title);
        // The leading newline puts a blank line between the title and the message.
        builder.setMessage("\n" + message);
        // Because the dialog is not cancelable, back presses and outside touches do not close it,
        // so it closes only through one of its two buttons.
        builder.setCancelable(false);

        if(positiveListener == null) {
            builder.setPositiveButton(positiveLabel, (dialog, which) -> {
                dialog.cancel();
            });
        } else {
            builder.setPositiveButton(positiveLabel, positiveListener);
        }

        // A null negative listener, which the first two full constructors always set, falls back
        // to a handler that just cancels.
        if(negativeListener == null) {
            builder.setNegativeButton(negativeLabel, (dialog, which) -> {
                dialog.cancel();
            });
        } else {
            builder.setNegativeButton(negativeLabel, negativeListener);
        }
    }

    public void show() {
        final AlertDialog dialog = builder.create();

        final Window window = dialog.getWindow();
        // getWindow can return null, hence the guard. The default window background is replaced
        // with a transparent one before the dialog is shown.
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }
}
