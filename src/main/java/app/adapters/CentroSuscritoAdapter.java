package app.adapters;

import H2.l_2;
import H2.t_2;
import H2.v_2;

import N0.j_2;

import S1.a_2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordalin.my112.ResourceIds;

import core.GpsChecker;

import app.alerts.db.CenterStore;
import utils.ConnectivityChecker;
import app.alerts.db.NoticeStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.Center;

import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

/**
 * Lists centers with a switch each. Turning a switch sends a subscribe or unsubscribe request for
 * the topic built from the channel prefix, a '-' and the center id (prefix "abc" and center 7 give
 * "abc-7"). The new state is stored in CenterStore only on success.
 */
public final class CentroSuscritoAdapter extends RecyclerView.g_2 {
   private Activity activity;
   private ArrayList centros;

   public CentroSuscritoAdapter(Activity context, ArrayList listaCentros) {
      super();
      l_2.e(context, "context");
      l_2.e(listaCentros, "listaCentros");
      this.activity = context;
      this.centros = listaCentros;
   }

   @Override
   public int c() {
      return this.centros.size();
   }

   @Override
   public void l(RecyclerView.C_2 holder, int position) {
      this.bindCentro((CentroSuscritoAdapter.CentroViewHolder) holder, position);
   }

   @Override
   public CentroSuscritoAdapter.CentroViewHolder n(ViewGroup parent, int viewType) {
      l_2.e(parent, "parent");
      View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.adapter_centro_suscrito, parent, false);
      l_2.d(view, "view");
      return new CentroSuscritoAdapter.CentroViewHolder(view);
   }

   public final Activity getActivity() {
      return this.activity;
   }

   public void bindCentro(CentroSuscritoAdapter.CentroViewHolder holder, int position) {
      l_2.e(holder, "holder");
      Object item = this.centros.get(position);
      l_2.d(item, "listaCentros[position]");
      Center center = (Center) item;
      holder.getSwitch().setText(center.getName());
      holder.getIcon().setImageDrawable(center.getIcon());
      // Only the first row hides its divider. The else branch restores it on holders recycled from
      // position 0.
      if (position == 0) {
         holder.getDivider().setVisibility(8);
      } else {
         holder.getDivider().setVisibility(0);
      }

      this.bindSwitch(holder, center.getId());
   }

   private final void bindSwitch(CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
      // The listener is removed first so that restoring the stored state does not trigger it
      holder.getSwitch().setOnCheckedChangeListener(null);
      // The checked state is read from CenterStore, so recycled rows and reverted changes show the
      // stored subscription.
      holder.getSwitch().setChecked(CenterStore.instance.isSubscribed(this.activity, GpsChecker.instance.getConfig().getChannelPrefix() + "-" + centerId));
      holder.getSwitch().setOnCheckedChangeListener((button, isChecked) -> onSwitchChanged(this, holder, centerId, button, isChecked));
   }

   private static final void onSwitchChanged(CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, CompoundButton button, boolean isChecked) {
      l_2.e(adapter, "this$0");
      l_2.e(holder, "$holder");
      // Without a connection no request is sent. The switch goes back to the stored state and a
      // message is shown.
      if (ConnectivityChecker.instance.isConnected(adapter.activity)) {
         // saveSubscription builds dialogs, so it is posted to the UI thread.
         adapter.activity.runOnUiThread(() -> saveSubscription(adapter, isChecked, centerId, holder));
         return;
      }

      showNoInternet(adapter, holder, centerId);
   }

   private static final void saveSubscription(CentroSuscritoAdapter adapter, boolean subscribe, int centerId, CentroSuscritoAdapter.CentroViewHolder holder) {
      l_2.e(adapter, "$this_run");
      l_2.e(holder, "$holder");
      // finalizado and timerRef are shared by the result handlers and the timeout task. The first
      // handler to run sets the flag and stops the timer.
      t_2 finalizado = new t_2();
      Context context = adapter.activity;
      String savingText = context.getString(ResourceIds.string.guardando_cambios);
      l_2.d(savingText, "context.getString(R.string.guardando_cambios)");
      LoadingDialog dialog = new LoadingDialog(context, savingText);
      dialog.show();
      v_2 timerRef = new v_2();
      Timer timer = new Timer();
      timerRef.n = timer;
      l_2.b(timer);
      // Reports the change as not saved if the topic request has not finished after 7 seconds
      TimerTask timeoutTask = new CentroSuscritoAdapter.TimeoutTask(adapter, finalizado, dialog, holder, centerId);
      timer.schedule(timeoutTask, 7000L);
      // The completion listener and the failure listener both dismiss the dialog and end in
      // saveChange.
      if (subscribe) {
         j_2 task = a_2.a().b(GpsChecker.instance.getConfig().getChannelPrefix() + "-" + centerId);
         task.b(completed -> onSubscribeComplete(finalizado, timerRef, dialog, adapter, holder, centerId, subscribe, completed))
               .d(e -> onSubscribeFailure(finalizado, timerRef, dialog, adapter, holder, centerId, subscribe, e));
         return;
      }

      j_2 task = a_2.a().c(GpsChecker.instance.getConfig().getChannelPrefix() + "-" + centerId);
      task.b(completed -> onUnsubscribeComplete(finalizado, timerRef, adapter, centerId, dialog, holder, subscribe, completed))
            .d(e -> onUnsubscribeFailure(finalizado, timerRef, dialog, adapter, holder, centerId, subscribe, e));
   }

   /**
    * Restores the switch to the stored state before telling the user there is no connection.
    */
   private static final void showNoInternet(CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
      adapter.bindSwitch(holder, centerId);
      Context context = adapter.activity;
      String title = context.getString(ResourceIds.string.atencion);
      l_2.d(title, "context.getString(R.string.atencion)");
      String message = adapter.activity.getString(ResourceIds.string.sin_internet);
      l_2.d(message, "context.getString(R.string.sin_internet)");
      MessageDialog messageDialog = new MessageDialog(context, title, message);
      messageDialog.show();
   }

   /**
    * On success, records the new state for the channel. On failure, reverts the switch from
    * CenterStore and shows the not-saved message; in that case subscribed is not read.
    */
   private final void saveChange(CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribed, boolean success) {
      if (success) {
         CenterStore store = CenterStore.instance;
         Activity context = this.activity;
         StringBuilder channel = new StringBuilder();
         channel.append(GpsChecker.instance.getConfig().getChannelPrefix());
         channel.append("-");
         channel.append(centerId);
         store.setSubscription(context, centerId, channel.toString(), subscribed);
      } else {
         this.bindSwitch(holder, centerId);
         Context context = this.activity;
         String title = context.getString(ResourceIds.string.atencion);
         l_2.d(title, "context.getString(R.string.atencion)");
         String message = this.activity.getString(ResourceIds.string.no_guardado_suscripcion);
         l_2.d(message, "context.getString(R.stri\u2026.no_guardado_suscripcion)");
         MessageDialog messageDialog = new MessageDialog(context, title, message);
         messageDialog.show();
      }

      // Sent after either outcome. 8 is the AccessibilityEvent type for a focused view.
      holder.getSwitch().sendAccessibilityEvent(8);
   }

   /**
    * Reverts the switch to the stored state. TimeoutTask uses it.
    */
   public static final void resetSwitch(CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
      adapter.bindSwitch(holder, centerId);
   }

   private static final void onSubscribeComplete(t_2 finalizado, v_2 timerRef, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribe, j_2 task) {
      l_2.e(finalizado, "$finalizado");
      l_2.e(timerRef, "$timer");
      l_2.e(dialog, "$dialog");
      l_2.e(adapter, "$this_run");
      l_2.e(holder, "$holder");
      l_2.e(task, "task");
      // The flag is set first, so a timeout that has already fired and is waiting to run onTimeout
      // finds it set and does nothing.
      finalizado.n = true;
      Timer timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.cancel();
      }

      timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.purge();
      }

      // Cleared so that a later handler for the same request finds no timer to cancel.
      timerRef.n = null;
      // The loading dialog is dismissed before saveChange may show a message dialog.
      dialog.dismiss();
      // The result of task.p() decides whether the change is stored or reverted.
      adapter.saveChange(holder, centerId, subscribe, task.p());
   }

   private static final void onSubscribeFailure(t_2 finalizado, v_2 timerRef, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribe, Exception error) {
      l_2.e(finalizado, "$finalizado");
      l_2.e(timerRef, "$timer");
      l_2.e(dialog, "$dialog");
      l_2.e(adapter, "$this_run");
      l_2.e(holder, "$holder");
      l_2.e(error, "it");
      finalizado.n = true;
      Timer timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.cancel();
      }

      timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.purge();
      }

      timerRef.n = null;
      dialog.dismiss();
      // success is false, so the switch is reverted and the not-saved message is shown.
      adapter.saveChange(holder, centerId, !subscribe, false);
   }

   private static final void onUnsubscribeComplete(t_2 finalizado, v_2 timerRef, CentroSuscritoAdapter adapter, int centerId, LoadingDialog dialog, CentroSuscritoAdapter.CentroViewHolder holder, boolean subscribe, j_2 task) {
      l_2.e(finalizado, "$finalizado");
      l_2.e(timerRef, "$timer");
      l_2.e(adapter, "$this_run");
      l_2.e(dialog, "$dialog");
      l_2.e(holder, "$holder");
      l_2.e(task, "task");
      finalizado.n = true;
      Timer timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.cancel();
      }

      timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.purge();
      }

      timerRef.n = null;
      // Notices of the channel are removed whenever this handler runs, before task.p() is checked.
      NoticeStore store = NoticeStore.instance;
      Activity context = adapter.activity;
      StringBuilder channel = new StringBuilder();
      channel.append(GpsChecker.instance.getConfig().getChannelPrefix());
      channel.append("-");
      channel.append(centerId);
      store.removeByChannel(context, channel.toString());
      dialog.dismiss();
      adapter.saveChange(holder, centerId, subscribe, task.p());
   }

   private static final void onUnsubscribeFailure(t_2 finalizado, v_2 timerRef, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribe, Exception error) {
      l_2.e(finalizado, "$finalizado");
      l_2.e(timerRef, "$timer");
      l_2.e(dialog, "$dialog");
      l_2.e(adapter, "$this_run");
      l_2.e(holder, "$holder");
      l_2.e(error, "it");
      finalizado.n = true;
      Timer timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.cancel();
      }

      timer = (Timer) timerRef.n;
      if (timer != null) {
         timer.purge();
      }

      timerRef.n = null;
      dialog.dismiss();
      // This is the same reversal as a failed subscribe. No notices are removed here.
      adapter.saveChange(holder, centerId, !subscribe, false);
   }

   /**
    * Holds the icon, the subscription switch and the divider of one center row, each looked up
    * once per holder.
    */
   public static final class CentroViewHolder extends RecyclerView.C_2 {
      private ImageView iconView;
      private SwitchMaterial subscribeSwitch;
      private View dividerView;

      public CentroViewHolder(View itemView) {
         super(itemView);
         l_2.e(itemView, "itemView");
         ImageView icon = (ImageView) itemView.findViewById(ResourceIds.id.iv_adapter_centro_suscrito_icono);
         l_2.d(icon, "itemView.iv_adapter_centro_suscrito_icono");
         this.iconView = icon;
         SwitchMaterial subscribe = (SwitchMaterial) itemView.findViewById(ResourceIds.id.sw_adapter_centro_suscrito);
         l_2.d(subscribe, "itemView.sw_adapter_centro_suscrito");
         this.subscribeSwitch = subscribe;
         View divider = itemView.findViewById(ResourceIds.id.div_adapter_centro_suscrito);
         l_2.d(divider, "itemView.div_adapter_centro_suscrito");
         this.dividerView = divider;
      }

      public final View getDivider() {
         return this.dividerView;
      }

      public final ImageView getIcon() {
         return this.iconView;
      }

      public final SwitchMaterial getSwitch() {
         return this.subscribeSwitch;
      }
   }

   /**
    * Runs 7 seconds after a request starts, unless a result handler has cancelled the timer.
    */
   public static final class TimeoutTask extends TimerTask {
      final CentroSuscritoAdapter adapter;
      final t_2 finalizado;
      final LoadingDialog dialog;
      final CentroSuscritoAdapter.CentroViewHolder holder;
      final int centerId;

      TimeoutTask(CentroSuscritoAdapter adapter, t_2 finalizado, LoadingDialog dialog, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
         super();
         this.adapter = adapter;
         this.finalizado = finalizado;
         this.dialog = dialog;
         this.holder = holder;
         this.centerId = centerId;
      }

      /**
       * Reports the request as not saved: the dialog is closed, the switch is reverted and a
       * message is shown.
       */
      private static final void onTimeout(t_2 finalizado, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
         l_2.e(finalizado, "$finalizado");
         l_2.e(dialog, "$dialog");
         l_2.e(adapter, "$this_run");
         l_2.e(holder, "$holder");
         // Only acts if the topic request has not finished in the meantime
         if (!finalizado.n) {
            dialog.dismiss();
            CentroSuscritoAdapter.resetSwitch(adapter, holder, centerId);
            Activity activity = adapter.getActivity();
            String title = adapter.getActivity().getString(ResourceIds.string.atencion);
            l_2.d(title, "context.getString(R.string.atencion)");
            String message = adapter.getActivity().getString(ResourceIds.string.no_guardado_suscripcion);
            l_2.d(message, "context.getString(R.stri\u2026.no_guardado_suscripcion)");
            MessageDialog messageDialog = new MessageDialog(activity, title, message);
            messageDialog.show();
         }
      }

      @Override
      public void run() {
         // java.util.Timer runs tasks on its own background thread, so the dialogs and the switch
         // are touched only after moving to the UI thread.
         this.adapter.getActivity().runOnUiThread(() -> onTimeout(this.finalizado, this.dialog, this.adapter, this.holder, this.centerId));
      }
   }
}
