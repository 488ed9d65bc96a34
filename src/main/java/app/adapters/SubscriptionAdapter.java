/*
 * Shows a list of subscription rows, each with a center name, a subscribe switch and a divider,
 * and keeps each switch in step with the stored subscription state. Binding looks up the center
 * for the row id to build the label, sets the switch from CenterStore and wires a long press that
 * offers to delete the channel. Flipping the switch shows a loading dialog and asks Firebase Cloud
 * Messaging to subscribe to or unsubscribe from the row's label as a topic. When the task
 * completes, the new state is saved, or the switch is reset from storage and a warning is shown.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordalin.my112.ResourceIds;

import app.alerts.db.CenterRepository;
import app.alerts.db.CenterStore;
import app.alerts.db.NoticeStore;
import app.chat.Center;
import app.chat.RecordRow;
import app.dialogs.ConfirmDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives the base ViewHolder type and
 * casts it.
 */
public final class SubscriptionAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference: binding and toggling write each row's enabled flag, and deletion removes
     * entries from this same list.
     */
    private ArrayList<RecordRow> subscriptions;

    /**
     * Looks up the row's child views once per inflated row; the constructor fails if the layout
     * lacks any of the three ids.
     */
    public static final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private SwitchMaterial switchView;
        private View divider;
        /**
         * Same view as the inherited itemView, kept in its own field for the getter.
         */
        private View itemView;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            TextView nameText = itemView.findViewById(ResourceIds.id.tv_adapter_prueba_suscrito_nombre);
            Intrinsics.checkNotNullExpressionValue(nameText, "itemView.tv_adapter_prueba_suscrito_nombre");
            this.nameView = nameText;
            SwitchMaterial subscribedSwitch = itemView.findViewById(ResourceIds.id.sw_adapter_prueba_suscrito);
            Intrinsics.checkNotNullExpressionValue(subscribedSwitch, "itemView.sw_adapter_prueba_suscrito");
            this.switchView = subscribedSwitch;
            View dividerView = itemView.findViewById(ResourceIds.id.div_adapter_prueba_suscrito);
            Intrinsics.checkNotNullExpressionValue(dividerView, "itemView.div_adapter_prueba_suscrito");
            this.divider = dividerView;
            this.itemView = itemView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final SwitchMaterial getSwitchView() {
            return this.switchView;
        }

        public final View getDivider() {
            return this.divider;
        }

        public final View getItemView() {
            return this.itemView;
        }
    }

    public SubscriptionAdapter(Context context, ArrayList<RecordRow> listaSuscripciones) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(listaSuscripciones, "listaSuscripciones");
        this.context = context;
        this.subscriptions = listaSuscripciones;
    }

    // Sets the switch from the stored state without triggering the change listener.
    private final void bindSwitchState(SubscriptionViewHolder holder, int position) {
        // The listener is detached first, because setChecked on a recycled view would otherwise
        // fire the previous row's listener and start a Firebase call.
        holder.getSwitchView().setOnCheckedChangeListener(null);
        // The stored state is looked up by the row's label, not its id.
        holder.getSwitchView().setChecked(CenterStore.INSTANCE.isSubscribed(this.context, this.subscriptions.get(position).getLabel()));
        // The enabled flag mirrors the switch; onItemLongClick reads it to refuse deleting a
        // subscribed channel.
        this.subscriptions.get(position).setEnabled(holder.getSwitchView().isChecked());
        holder.getSwitchView().setOnCheckedChangeListener((buttonView, isChecked) ->
                onSwitchChanged(SubscriptionAdapter.this, position, holder, buttonView, isChecked));
    }

    private static final void onSwitchChanged(SubscriptionAdapter adapter, int position,
                                              SubscriptionViewHolder holder, CompoundButton buttonView,
                                              boolean isChecked) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        // The loading dialog stays up until one of the two completion callbacks dismisses it.
        String savingText = adapter.context.getString(ResourceIds.string.guardando_cambios);
        Intrinsics.checkNotNullExpressionValue(savingText, "context.getString(R.string.guardando_cambios)");
        LoadingDialog loadingDialog = new LoadingDialog(adapter.context, savingText);
        loadingDialog.show();
        // The flag is set before the result is known; if the task fails, handleTaskResult rebinds
        // the row, which restores the flag from storage.
        adapter.subscriptions.get(position).setEnabled(isChecked);
        if (isChecked) {
            // The row's label is used directly as the messaging topic name.
            FirebaseMessaging.getInstance().subscribeToTopic(adapter.subscriptions.get(position).getLabel()).
                    addOnCompleteListener(task -> onSubscribeDone(loadingDialog, adapter, holder, position, isChecked, task));
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(adapter.subscriptions.get(position).getLabel()).
                    addOnCompleteListener(task -> onUnsubscribeDone(adapter, position, loadingDialog, holder, isChecked, task));
        }
    }

    private static final void onSubscribeDone(LoadingDialog loadingDialog, SubscriptionAdapter adapter, SubscriptionViewHolder holder, int position, boolean isChecked, Task task) {
        Intrinsics.checkNotNullParameter(loadingDialog, "$dialog");
        Intrinsics.checkNotNullParameter(adapter, "$this_run");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        Intrinsics.checkNotNullParameter(task, "task");
        loadingDialog.dismiss();
        adapter.handleTaskResult(holder, position, isChecked, task.isSuccessful());
    }

    private static final void onUnsubscribeDone(SubscriptionAdapter adapter, int position, LoadingDialog loadingDialog, SubscriptionViewHolder holder, boolean isChecked, Task task) {
        Intrinsics.checkNotNullParameter(adapter, "$this_run");
        Intrinsics.checkNotNullParameter(loadingDialog, "$dialog");
        Intrinsics.checkNotNullParameter(holder, "$holder");
        Intrinsics.checkNotNullParameter(task, "task");
        // Notices for this channel are removed only when the unsubscription succeeded.
        if (task.isSuccessful()) {
            NoticeStore.INSTANCE.removeByChannel(adapter.context, adapter.subscriptions.get(position).getLabel());
        }
        loadingDialog.dismiss();
        adapter.handleTaskResult(holder, position, isChecked, task.isSuccessful());
    }

    /**
     * Returns true so the long press is consumed. Only rows whose switch is off reach the
     * confirmation dialog; subscribed rows get a message asking to unsubscribe first.
     */
    private static final boolean onItemLongClick(RecordRow suscripcion, SubscriptionAdapter adapter, int position, View v) {
        Intrinsics.checkNotNullParameter(suscripcion, "$suscripcion");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        if (suscripcion.isEnabled()) {
            new MessageDialog(adapter.context, "Borrar canal",
                    "Para poder borrar el canal, es necesario desuscribirse antes.").show();
        } else {
            DialogInterface.OnClickListener listener = (dialog, which) ->
                    onDeleteConfirmed(adapter, suscripcion, position, dialog, which);
            new ConfirmDialog(adapter.context, "Borrar canal",
                    "¿Desea borrar el canal " + suscripcion.getLabel() + "?",
                    "Borrar", listener).show();
        }
        return true;
    }

    private static final void onDeleteConfirmed(SubscriptionAdapter adapter, RecordRow suscripcion, int position, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(suscripcion, "$suscripcion");
        // The stored center entry goes first, then the list entry. notifyDataSetChanged rebinds
        // every row, so the positions captured by listeners and the divider visibility match the
        // new indices; for example, after deleting index 0 of three rows, the old index 1 becomes
        // first and its divider is hidden.
        CenterStore.INSTANCE.removeByChannel(adapter.context, suscripcion.getLabel());
        adapter.subscriptions.remove(position);
        adapter.notifyDataSetChanged();
    }

    // On failure the switch is reset from the stored state and a warning is shown.
    private final void handleTaskResult(SubscriptionViewHolder holder, int position, boolean isChecked, boolean success) {
        if (success) {
            // The switch already shows the new state, so only the row id, label and new state are
            // saved here.
            CenterStore.INSTANCE.setSubscription(this.context, this.subscriptions.get(position).getRowId(),
                    this.subscriptions.get(position).getLabel(), isChecked);
        } else {
            // Rebinding rereads the stored state: a failed subscribe leaves isSubscribed false, so
            // the switch goes back off and the enabled flag is cleared.
            bindSwitchState(holder, position);

            Context context = this.context;
            String title = context.getString(ResourceIds.string.atencion);
            Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.atencion)");
            String message= this.context.getString(ResourceIds.string.no_guardado_suscripcion);
            Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri\u2026.no_guardado_suscripcion)");
            new MessageDialog(context, title, message).show();
        }
    }

    public void bindItem(SubscriptionViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        RecordRow suscripcion = this.subscriptions.get(position);
        // The center is found by the row id; a result whose id equals the Default code counts as
        // an unknown center.
        Center centroMovil = CenterRepository.instance.findCenterById(suscripcion.getRowId());

        // A center named N with label L shows as "N  [L]"; an unknown center shows the
        // unknown-center text, then two spaces and "[L]".
        String textoCentro = centroMovil.getId() == CenterRepository.CenterType.Default.getCode() ?  this.context.getString(ResourceIds.string.centro_desconocido) +
                                "  [" + suscripcion.getLabel() + "]" :
                                    centroMovil.getName() + "  [" + suscripcion.getLabel() + "]";
        holder.getNameView().setText(textoCentro);

        // Only the first row hides its divider, so dividers appear only between rows.
        if (position == 0) {
            holder.getDivider().setVisibility(View.GONE);
        } else {
            holder.getDivider().setVisibility(View.VISIBLE);
        }
        // The listener captures this bind's position and row object; a later rebind replaces it.
        holder.getItemView().setOnLongClickListener((v) ->
                onItemLongClick(suscripcion, SubscriptionAdapter.this, position, v));

        bindSwitchState(holder, position);
    }

    @Override
    public SubscriptionAdapter.SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.adapter_prueba_suscrito, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "view");
        return new SubscriptionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.subscriptions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder, which creates this adapter's holders, always
        // returns a SubscriptionViewHolder.
        bindItem((SubscriptionViewHolder)holder,position);
    }
}
