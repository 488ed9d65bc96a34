/*
 * Builds and shows a dialog where the user enters a centre number and a channel name, then
 * subscribes to that pair through CenterStore and refreshes the activity's list. The constructor
 * that takes the activity inflates the layout and prepares the builder. show() then creates the
 * dialog, and only after that can the positive button be looked up and tied to a text watcher that
 * re-checks the input on every edit. The Add handler and the watcher read the same inflated view,
 * so both see the fields the user typed into.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.text.StringsKt;

import app.alerts.db.CenterStore;
import config.AppConfig;

import com.lordalin.my112.EasterEggActivity;
import com.lordalin.my112.R;

public final class ChannelEntryDialog {
    private AlertDialog.Builder builder;
    private EasterEggActivity activity;
    /**
     * Inflated once per dialog, both show() and the Add handler look up the centre and channel
     * EditText fields inside this view.
     */
    private View view;

    public ChannelEntryDialog () {

    }

    public ChannelEntryDialog (EasterEggActivity context) {
        activity = context;
        buildDialog();
    }

    private void buildDialog () {

        // The parent is null because the builder, not a view group, attaches this layout as the
        // dialog's content.
        view = activity.getLayoutInflater().inflate(R.layout.dialog_mensaje_tema, null);

        builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppCompatAlertDialogStyle));
        builder.setTitle(activity.getString(R.string.aniadir_canal));
        // The message names the required channel start, for example ending in "P-" when the
        // configured prefix is P.
        String mensaje = activity.getString(R.string.debe_empezar_aviso_prueba) + " \"" + AppConfig.INSTANCE.getMode().getPrefix() + "-\"";
        builder.setMessage(mensaje);
        builder.setView(view);
        builder.setPositiveButton(activity.getString(R.string.aniadir), (dialog, which) -> {

            // The centre text is parsed as an int and passed with the raw channel text, and the
            // final false is handed to setSubscription as it is.
            CenterStore.INSTANCE.setSubscription(activity, Integer.parseInt(((EditText) view.
                    findViewById((R.id.et_mensaje_centro)))
                    .getText().toString()), ((EditText) view.findViewById((R.id.et_mensaje_canal))).getText().toString(), false);
            // The list is reloaded after the store call so that the new subscription shows up.
            activity.reloadList();

        });
        builder.setNegativeButton(activity.getString(R.string.cancelar), (dialog, which) -> {
            dialog.cancel();
        });

    }

    public void show() {
        AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dialog buttons exist only after show(), so the getButton calls below must follow this
        // line.
        dialog.show();

        // The channel must start with the configured prefix followed by "-"
        boolean contieneGuion = ((EditText) view.findViewById((R.id.et_mensaje_canal)))
                    .getText().toString().contains("-");
        // Split with limit -1 keeps empty pieces, and piece 0 is the text before the first dash.
        // With prefix P, "P-a" gives ["P","a"] and passes, while "-a" gives an empty first piece
        // and fails.
        boolean splitCorrecto = contieneGuion && ((EditText) view.findViewById((R.id.et_mensaje_canal)))
                .getText().toString().split("-", -1)[0].equals(AppConfig.INSTANCE.getMode().getPrefix());

        // The initial state checks only the channel field, while the watcher below also requires
        // the centre text to parse as an int.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(((EditText) view.findViewById((R.id.et_mensaje_canal)))
                        .getText().toString().length() > 0 && splitCorrecto);

        final var channelWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {

                final var et_mensaje_centro = ((EditText) view.findViewById((R.id.et_mensaje_centro)))
                        .getText().toString();
                final var et_mensaje_canal = ((EditText) view.findViewById((R.id.et_mensaje_canal)))
                        .getText().toString();

                // Both fields are re-read on each edit, so a change to either one can enable or
                // disable the button.
                final var prefijoValido = et_mensaje_canal.contains("-") && et_mensaje_canal.split("-", -1)[0].equals(AppConfig.INSTANCE.getMode().getPrefix());

                // Add needs a centre value that parses as an int and a valid channel prefix.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(StringsKt.toIntOrNull(et_mensaje_centro) != null && prefijoValido);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };

        ((EditText) view.findViewById((R.id.et_mensaje_centro))).addTextChangedListener(channelWatcher);
        ((EditText) view.findViewById((R.id.et_mensaje_canal))).addTextChangedListener(channelWatcher);

    }

}
