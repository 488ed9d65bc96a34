/*
 * Wraps an AppCompat AlertDialog that shows a titled message with a single positive button. Each
 * full constructor sets the fields and then calls buildDialog, which reads them, and show()
 * creates and displays a dialog from the stored builder. Without a caller listener, the button is
 * labelled with the accept string and only cancels the dialog.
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

public final class MessageDialog {
    private AlertDialog.Builder builder;
    private String title = "";
    private String message = "";
    private String positiveLabel = "";
    private Context context;
    private DialogInterface.OnClickListener positiveListener = null;
    private float dialogWidth = -1;

    public MessageDialog(Context context) {
        this.context = context;
    }

    /**
     * Uses the accept string as the button label and the default cancelling handler.
     */
    public MessageDialog(Context context, String titulo, String mensaje) {
        this(context);

        this.title = titulo;
        this.message =  mensaje;
        positiveLabel = context.getString(R.string.aceptar);
        positiveListener = null;
        buildDialog();
    }

    public MessageDialog(Context context, String titulo, String mensaje, float dialogWidth) {
        this(context);

        this.title = titulo;
        this.message =  mensaje;
        positiveLabel = context.getString(R.string.aceptar);
        positiveListener = null;
        this.dialogWidth = dialogWidth;
        buildDialog();
    }

    /**
     * Lets the caller choose both the button label and its click handler.
     */
    public MessageDialog(Context context, String titulo, String mensaje, String positive, DialogInterface.OnClickListener listenerPositive) {
        this(context);

        this.title = titulo;
        this.message =  mensaje;
        this.positiveLabel = positive;
        positiveListener = listenerPositive;
        buildDialog();

    }

    private void buildDialog () {

        builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        builder.setTitle(title);
        builder.setMessage("\n" + message);
        // With cancel disabled, the single button is the only way to close the dialog.
        builder.setCancelable(false);

        // A null listener falls back to a handler that only cancels the dialog.
        if(positiveListener == null) {
            builder.setPositiveButton(positiveLabel, (dialog, which) -> {
                dialog.cancel();
            });
        } else {
            builder.setPositiveButton(positiveLabel, positiveListener);
        }
    }

    public void show() {
        final AlertDialog dialog = builder.create();

        final Window window = dialog.getWindow();
        // Guarded because getWindow may return null. The transparent background is applied before
        // show().
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }
}
