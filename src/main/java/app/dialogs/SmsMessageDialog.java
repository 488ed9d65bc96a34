/*
 * Shows a dialog with an editable text field prefilled with a default message. Its send button
 * passes the field's current text, together with the activity, to SmsSender.sendToContacts. The
 * constructor builds the view and builder. show() creates the dialog and sets the send button's
 * initial enabled state from the field. It then attaches a watcher that keeps that state in step
 * with each edit. The inflated view is shared by building, the send handler and show, which all
 * look up the same text field.
 */
package app.dialogs;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lordalin.my112.ResourceIds;

import app.alerts.db.SmsSender;

public final class SmsMessageDialog {

   /**
    * Set only by the two-argument constructor; the build, send and show paths all require it.
    */
   private Activity activity;
   private String defaultSms;
   private AlertDialog.Builder builder;
   /**
    * Holds the inflated layout; the send handler reads the message from it at click time.
    */
   private View dialogView;

    // Enables the send button only while the message is not empty
    private static final class SmsTextWatcher implements TextWatcher {
        /**
         * getButton returns the button only once the dialog has been shown, which show() ensures
         * before it creates this watcher.
         */
        final AlertDialog dialog;

        SmsTextWatcher(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Runs after every edit. TextUtils.isEmpty is true only for length zero, so a message of
         * only spaces still enables sending, and clearing the field disables it.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            Intrinsics.checkNotNullParameter(editable, "s");
            this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(editable));
        }

        /**
         * The two other callbacks only check their argument and do nothing else.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            Intrinsics.checkNotNullParameter(charSequence, "s");
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Intrinsics.checkNotNullParameter(charSequence, "s");
        }
    }

    /**
     * Leaves activity and builder null, so show() on such an instance throws at its builder check.
     */
    public SmsMessageDialog() {
        this.defaultSms = "";
    }

    /**
     * Builds the dialog immediately, so the default text is already in the field when show() runs.
     */
    public SmsMessageDialog(Activity context, String smsPorDefecto) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(smsPorDefecto, "smsPorDefecto");
        this.defaultSms = "";
        this.activity = context;
        this.defaultSms = smsPorDefecto;
        buildDialog();
    }

    /**
     * Reads the field when the button is clicked, so edits made after opening are what gets sent.
     * Changing a default of "Help" to "Help now" sends "Help now".
     */
    private static final void onSendClicked(SmsMessageDialog smsMessageDialog, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(smsMessageDialog, "this$0");
        Activity activity = smsMessageDialog.activity;
        Intrinsics.checkNotNull(activity);
        View view = smsMessageDialog.dialogView;
        Intrinsics.checkNotNull(view);
        SmsSender.sendToContacts(activity, ((EditText) view.findViewById(ResourceIds.id.et_mensaje_sms)).getText().toString());
    }

    /**
     * Dismisses the dialog through cancel without sending anything.
     */
    private static final void onCancelClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Sets the title, a fixed explanatory message and the custom view, then both buttons. The send
     * lambda captures this instance so the handler can reach the activity and the field.
     */
    private final void buildDialog() {
        Activity inflaterActivity = this.activity;
        Intrinsics.checkNotNull(inflaterActivity);
        LayoutInflater layoutInflater = inflaterActivity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "context!!.layoutInflater");
        this.dialogView = layoutInflater.inflate(ResourceIds.layout.dialog_mensaje_sms, null);
        Activity themeActivity = this.activity;
        Intrinsics.checkNotNull(themeActivity);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(themeActivity, ResourceIds.style.AppCompatAlertDialogStyle);
        this.builder = new AlertDialog.Builder(contextThemeWrapper);
        AlertDialog.Builder titleBuilder = this.builder;
        Intrinsics.checkNotNull(titleBuilder);
        Activity titleActivity = this.activity;
        Intrinsics.checkNotNull(titleActivity);
        titleBuilder.setTitle(titleActivity.getString(ResourceIds.string.mensaje_a_enviar));
        AlertDialog.Builder messageBuilder = this.builder;
        Intrinsics.checkNotNull(messageBuilder);
        Activity messageActivity = this.activity;
        Intrinsics.checkNotNull(messageActivity);
        messageBuilder.setMessage(messageActivity.getString(ResourceIds.string.texto_mensaje));
        AlertDialog.Builder viewBuilder = this.builder;
        Intrinsics.checkNotNull(viewBuilder);
        viewBuilder.setView(this.dialogView);
        AlertDialog.Builder sendBuilder = this.builder;
        Intrinsics.checkNotNull(sendBuilder);
        Activity sendActivity = this.activity;
        Intrinsics.checkNotNull(sendActivity);
        sendBuilder.setPositiveButton(sendActivity.getString(ResourceIds.string.enviar_sms), (dialogInterface, which) -> onSendClicked(this, dialogInterface, which));
        AlertDialog.Builder cancelBuilder = this.builder;
        Intrinsics.checkNotNull(cancelBuilder);
        Activity cancelActivity = this.activity;
        Intrinsics.checkNotNull(cancelActivity);
        cancelBuilder.setNegativeButton(cancelActivity.getString(ResourceIds.string.cancelar), (dialogInterface, which) -> onCancelClicked(dialogInterface, which));
        // The default is written into the field last. An empty default leaves it blank, so show()
        // starts with sending disabled.
        View view = this.dialogView;
        Intrinsics.checkNotNull(view);
        ((EditText) view.findViewById(ResourceIds.id.et_mensaje_sms)).setText(this.defaultSms);
    }

    
    /**
     * Each call creates a new dialog from the stored builder.
     */
    public final void show() {
        AlertDialog.Builder dialogBuilder = this.builder;
        Intrinsics.checkNotNull(dialogBuilder);
        AlertDialog dialog = dialogBuilder.create();
        Intrinsics.checkNotNullExpressionValue(dialog, "builder!!.create()");
        Window window = dialog.getWindow();
        if (window != null) {
            // Transparent, so only the layout's own background is drawn behind
            // the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The dialog must be shown before getButton returns the positive button, so the enable
        // step and the watcher come after show().
        dialog.show();
        View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View view = this.dialogView;
        Intrinsics.checkNotNull(view);
        // Sets the initial state here because the watcher fires only on later edits. A non-empty
        // default such as "Help" starts enabled, and "" starts disabled.
        positiveButton.setEnabled(((EditText) view.findViewById(ResourceIds.id.et_mensaje_sms)).getText().toString().length() > 0);
        // A new watcher is bound to this particular dialog so it toggles that dialog's send
        // button.
        View watchedView = this.dialogView;
        Intrinsics.checkNotNull(watchedView);
        ((EditText) watchedView.findViewById(ResourceIds.id.et_mensaje_sms)).addTextChangedListener(new SmsTextWatcher(dialog));
    }

}
