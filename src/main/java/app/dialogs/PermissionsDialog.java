/*
 * Builds a themed alert dialog that asks the user to continue or cancel. It shows one or two
 * caller-supplied explanation texts and a button that opens a fixed web page. The five-argument
 * constructor stores the activity, texts and button listeners, then inflates the layout and
 * configures an AlertDialog.Builder at once. show() later creates and displays a dialog from that
 * builder. The activity is shared state used for inflation, theming, string lookup and launching
 * the browser intent.
 */
package app.dialogs;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lordalin.my112.ResourceIds;

public final class PermissionsDialog {

    /**
     * Set only by the five-argument constructor; buildDialog and show both assume it is non-null.
     */
    private Activity activity;
    private String firstText;
    private String secondText;
    private AlertDialog.Builder builder;
    private View dialogView;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    /**
     * Leaves activity, builder and listeners null and builds nothing, so show() on an instance
     * made this way throws at its null check on builder.
     */
    public PermissionsDialog() {
        this.firstText = "";
        this.secondText = "";
    }

    /**
     * Every argument is checked non-null before any field is set, so a null argument fails before
     * anything is built. Building happens here, so the activity must already be able to inflate
     * views.
     */
    public PermissionsDialog(Activity activity, String textoExplicativo1, String textoExplicativo2, DialogInterface.OnClickListener listenerPos, DialogInterface.OnClickListener listenerNeg) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(textoExplicativo1, "textoExplicativo1");
        Intrinsics.checkNotNullParameter(textoExplicativo2, "textoExplicativo2");
        Intrinsics.checkNotNullParameter(listenerPos, "listenerPos");
        Intrinsics.checkNotNullParameter(listenerNeg, "listenerNeg");
        this.firstText = "";
        this.secondText = "";
        this.activity = activity;
        this.firstText = textoExplicativo1;
        this.secondText = textoExplicativo2;
        this.positiveListener = listenerPos;
        this.negativeListener = listenerNeg;
        buildDialog();
    }

    /**
     * Click handler for the link button; it does nothing while activity is null and otherwise
     * starts an ACTION_VIEW intent for a fixed page, leaving the choice of app to the system.
     */
    private static final void onLinkClicked(PermissionsDialog permissionsDialog, View view) {
        Intrinsics.checkNotNullParameter(permissionsDialog, "this$0");
        if (permissionsDialog.activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.operator.example/condiciones-generales/"));
            Activity hostActivity = permissionsDialog.activity;
            Intrinsics.checkNotNull(hostActivity);
            hostActivity.startActivity(intent);
        }
    }

    /**
     * Inflates the layout with no parent so that setView can attach it, then sets title, view and
     * both buttons before filling in the texts found inside that view.
     */
    private final void buildDialog() {
        Activity inflaterActivity = this.activity;
        Intrinsics.checkNotNull(inflaterActivity);
        LayoutInflater layoutInflater = inflaterActivity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "activity!!.layoutInflater");
        this.dialogView = layoutInflater.inflate(ResourceIds.layout.dialog_gps_tracking, null);
        Activity themeActivity = this.activity;
        Intrinsics.checkNotNull(themeActivity);
        // The ContextThemeWrapper applies the alert dialog style to the dialog only, without
        // changing the activity's own theme.
        this.builder = new AlertDialog.Builder(new ContextThemeWrapper(themeActivity, ResourceIds.style.AppCompatAlertDialogStyle));
        AlertDialog.Builder titleBuilder = this.builder;
        Intrinsics.checkNotNull(titleBuilder);
        Activity titleActivity = this.activity;
        Intrinsics.checkNotNull(titleActivity);
        titleBuilder.setTitle(titleActivity.getString(ResourceIds.string.atencion));
        AlertDialog.Builder viewBuilder = this.builder;
        Intrinsics.checkNotNull(viewBuilder);
        viewBuilder.setView(this.dialogView);
        AlertDialog.Builder continueBuilder = this.builder;
        Intrinsics.checkNotNull(continueBuilder);
        Activity continueActivity = this.activity;
        Intrinsics.checkNotNull(continueActivity);
        // The caller's listeners are passed straight to the builder and receive the standard
        // DialogInterface click callbacks.
        continueBuilder.setPositiveButton(continueActivity.getString(ResourceIds.string.continuar), this.positiveListener);
        AlertDialog.Builder cancelBuilder = this.builder;
        Intrinsics.checkNotNull(cancelBuilder);
        Activity cancelActivity = this.activity;
        Intrinsics.checkNotNull(cancelActivity);
        cancelBuilder.setNegativeButton(cancelActivity.getString(ResourceIds.string.cancelar), this.negativeListener);
        View firstTextRoot = this.dialogView;
        Intrinsics.checkNotNull(firstTextRoot);
        ((TextView) firstTextRoot.findViewById(ResourceIds.id.tv_dialogo_permisos_1)).setText(this.firstText);
        View secondTextRoot = this.dialogView;
        Intrinsics.checkNotNull(secondTextRoot);
        ((TextView) secondTextRoot.findViewById(ResourceIds.id.tv_dialogo_permisos_2)).setText(this.secondText);
        // Only the first text is optional. An exact empty string collapses its TextView with GONE
        // so it takes no space, while a text of only spaces is not equal to "" and stays visible.
        // Passing "" and "Allow access" leaves a single paragraph.
        if (this.firstText.equals("")) {
            View hiddenTextRoot = this.dialogView;
            Intrinsics.checkNotNull(hiddenTextRoot);
            ((TextView) hiddenTextRoot.findViewById(ResourceIds.id.tv_dialogo_permisos_1)).setVisibility(View.GONE);
        }
        // The lambda keeps a reference to this instance so onLinkClicked can reach the activity
        // when the button is tapped.
        View buttonRoot = this.dialogView;
        Intrinsics.checkNotNull(buttonRoot);
        ((Button) buttonRoot.findViewById(ResourceIds.id.b_dialogo_permisos)).setOnClickListener(clicked -> onLinkClicked(this, clicked));
    }

    /**
     * Each call creates a fresh AlertDialog from the builder that was configured in the
     * constructor.
     */
    public final void show() {
        AlertDialog.Builder dialogBuilder = this.builder;
        Intrinsics.checkNotNull(dialogBuilder);
        Dialog dialog = dialogBuilder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder!!.create()");
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent, so the themed window background does not show behind
            // the layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The background is cleared before show() so the first frame already has no window
        // background behind the layout.
        dialog.show();
    }
}
