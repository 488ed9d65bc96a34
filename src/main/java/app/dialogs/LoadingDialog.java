/*
 * Shows a non-cancelable progress dialog with a text message. The dialog is created once in the
 * constructor and reused by show, updateMessage and dismiss.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lordalin.my112.R;

public final class LoadingDialog {
    private String message = "";
    private Context context;
    private ProgressDialog progressDialog;

    public LoadingDialog(Context context) {
        this.context = context;
        this.message = "";

        progressDialog = new ProgressDialog(this.context, R.style.AppCompatAlertDialogStyle);
    }

    public LoadingDialog(Context context, String mensaje) {
        this(context);

        this.message =  mensaje;
    }

    public void dismiss() {
        // cancel() dismisses the dialog and also notifies any cancel listener.
        progressDialog.cancel();
    }

    public void show() {
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        final Window window = progressDialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressDialog.show();
    }
    /**
     * Both the stored text and the live dialog are updated, so a later show() keeps the new
     * message instead of restoring the old one.
     */
    public void updateMessage(String mensaje) {
        this.message = mensaje;
        progressDialog.setMessage(mensaje);
    }
}
