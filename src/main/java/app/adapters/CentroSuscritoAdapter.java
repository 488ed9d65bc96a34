/*
 * Lists centers one per row, with an icon, the name on a switch, and a divider, and turns each
 * switch change into a Firebase Cloud Messaging topic subscription named by the mode prefix, a
 * dash and the center id. A change first checks connectivity, then shows a loading dialog,
 * schedules a 7-second TimeoutTask and asks FirebaseMessaging to subscribe or unsubscribe. The
 * completion listener, the failure listener and the timeout share a finalizado flag and the timer:
 * completion cancels the timer, while failure and timeout act only while the flag is false.
 * saveChange then stores the state in CenterStore, or rebinds the switch and warns; a successful
 * unsubscription also clears that channel's notices from NoticeStore.
 */
package app.adapters;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lordalin.my112.ResourceIds;

import config.AppConfig;

import app.alerts.db.CenterStore;
import app.alerts.db.ConnectivityChecker;
import app.alerts.db.NoticeStore;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.Center;

import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

public final class CentroSuscritoAdapter extends RecyclerView.Adapter {
   /**
    * Serves as the context for strings, dialogs and stores, and as the way to post work to the UI
    * thread.
    */
   private Activity activity;
   /**
    * Items are cast to Center in bindCentro.
    */
   private ArrayList centros;

   public CentroSuscritoAdapter(Activity context, ArrayList listaCentros) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(listaCentros, "listaCentros");
      this.activity = context;
      this.centros = listaCentros;
   }

   @Override
   public int getItemCount() {
      return this.centros.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only returns CentroViewHolder instances.
      this.bindCentro((CentroSuscritoAdapter.CentroViewHolder) holder, position);
   }

   @Override
   public CentroSuscritoAdapter.CentroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because RecyclerView attaches the row itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.adapter_centro_suscrito, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new CentroSuscritoAdapter.CentroViewHolder(view);
   }

   /**
    * Lets the static TimeoutTask code reach the activity.
    */
   public final Activity getActivity() {
      return this.activity;
   }

   public void bindCentro(CentroSuscritoAdapter.CentroViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      Object item = this.centros.get(position);
      Intrinsics.checkNotNullExpressionValue(item, "listaCentros[position]");
      Center center = (Center) item;
      // The center name is the switch's own text, so the switch also serves as the row's label.
      holder.getSwitch().setText(center.getName());
      holder.getIcon().setImageDrawable(center.getIcon());
      // Only the first row hides its divider; both branches set visibility because a recycled
      // holder keeps its old value.
      if (position == 0) {
         holder.getDivider().setVisibility(View.GONE);
      } else {
         holder.getDivider().setVisibility(View.VISIBLE);
      }

      // Runs last so the checked state and listener of the switch match this row's center id.
      this.bindSwitch(holder, center.getId());
   }

   private final void bindSwitch(CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
      // The listener is removed first so that restoring the stored state does not trigger it
      holder.getSwitch().setOnCheckedChangeListener(null);
      // The checked state comes from CenterStore under prefix-centerId; for example, prefix "abc"
      // and center 7 give "abc-7", the same string used as the messaging topic.
      holder.getSwitch().setChecked(CenterStore.INSTANCE.isSubscribed(this.activity, AppConfig.INSTANCE.getMode().getPrefix() + "-" + centerId));
      // The new listener captures this holder and center id, replacing the previous row's listener
      // on a recycled holder.
      holder.getSwitch().setOnCheckedChangeListener((button, isChecked) -> onSwitchChanged(this, holder, centerId, button, isChecked));
   }

   private static final void onSwitchChanged(CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, CompoundButton button, boolean isChecked) {
      Intrinsics.checkNotNullParameter(adapter, "this$0");
      Intrinsics.checkNotNullParameter(holder, "$holder");
      // Offline changes are not sent; showNoInternet puts the switch back to its stored state,
      // undoing the toggle.
      if (ConnectivityChecker.INSTANCE.isOnline(adapter.activity)) {
         // saveSubscription creates and shows dialogs, which must be done on the UI thread.
         adapter.activity.runOnUiThread(() -> saveSubscription(adapter, isChecked, centerId, holder));
         return;
      }

      showNoInternet(adapter, holder, centerId);
   }

   /**
    * Runs one save attempt (dialog, timeout and topic request); the listener methods below handle
    * its outcome.
    */
   private static final void saveSubscription(CentroSuscritoAdapter adapter, boolean subscribe, int centerId, CentroSuscritoAdapter.CentroViewHolder holder) {
      Intrinsics.checkNotNullParameter(adapter, "$this_run");
      Intrinsics.checkNotNullParameter(holder, "$holder");
      // Set by the completion or failure listener when it runs; failure and timeout check it and
      // do nothing once it is true.
      Ref.BooleanRef finalizado = new Ref.BooleanRef();
      Context context = adapter.activity;
      String savingText = context.getString(ResourceIds.string.guardando_cambios);
      Intrinsics.checkNotNullExpressionValue(savingText, "context.getString(R.string.guardando_cambios)");
      LoadingDialog dialog = new LoadingDialog(context, savingText);
      dialog.show();
      // Held in a reference cell so the listeners can cancel the timer and then clear it to null,
      // after which later listeners skip the cancel and purge.
      Ref.ObjectRef timerRef = new Ref.ObjectRef();
      Timer timer = new Timer();
      timerRef.element = timer;
      Intrinsics.checkNotNull(timer);
      // Reports the change as not saved if the topic request has not finished after 7 seconds
      TimerTask timeoutTask = new CentroSuscritoAdapter.TimeoutTask(adapter, finalizado, dialog, holder, centerId);
      // TimeoutTask.run is called on the Timer's own background thread, which is why it posts
      // onTimeout back to the UI thread.
      timer.schedule(timeoutTask, 7000L);
      // The completion listener dismisses the dialog and ends in saveChange; the failure listener
      // does so only when the completion listener has not.
      if (subscribe) {
         // The topic name is the mode prefix, a dash and the center id, matching the CenterStore
         // key read in bindSwitch.
         Task task = FirebaseMessaging.getInstance().subscribeToTopic(AppConfig.INSTANCE.getMode().getPrefix() + "-" + centerId);
         task.addOnCompleteListener(completed -> onSubscribeComplete(finalizado, timerRef, dialog, adapter, holder, centerId, subscribe, completed))
               .addOnFailureListener(e -> onSubscribeFailure(finalizado, timerRef, dialog, adapter, holder, centerId, subscribe, e));
         return;
      }

      // Same topic name as the subscribe branch; subscribe is false here and is passed on to both
      // listeners.
      Task task = FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConfig.INSTANCE.getMode().getPrefix() + "-" + centerId);
      task.addOnCompleteListener(completed -> onUnsubscribeComplete(finalizado, timerRef, adapter, centerId, dialog, holder, subscribe, completed))
            .addOnFailureListener(e -> onUnsubscribeFailure(finalizado, timerRef, dialog, adapter, holder, centerId, subscribe, e));
   }

   /**
    * Handles a toggle made while offline.
    */
   private static final void showNoInternet(CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
      // Puts the switch back to the stored subscription state, so the toggle is undone before the
      // warning appears.
      adapter.bindSwitch(holder, centerId);
      Context context = adapter.activity;
      String title = context.getString(ResourceIds.string.atencion);
      Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.atencion)");
      String message = adapter.activity.getString(ResourceIds.string.sin_internet);
      Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.sin_internet)");
      MessageDialog messageDialog = new MessageDialog(context, title, message);
      messageDialog.show();
   }

   /**
    * Applies the outcome of one save attempt; subscribed is stored only on success.
    */
   private final void saveChange(CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribed, boolean success) {
      if (success) {
         CenterStore store = CenterStore.INSTANCE;
         Activity context = this.activity;
         StringBuilder channel = new StringBuilder();
         channel.append(AppConfig.INSTANCE.getMode().getPrefix());
         channel.append("-");
         channel.append(centerId);
         // Stored under both the center id and the channel string prefix-centerId.
         store.setSubscription(context, centerId, channel.toString(), subscribed);
      } else {
         // On failure, the stored state is left unchanged and the switch is reread from it, so the
         // UI matches what was saved.
         this.bindSwitch(holder, centerId);
         Context context = this.activity;
         String title = context.getString(ResourceIds.string.atencion);
         Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.atencion)");
         String message = this.activity.getString(ResourceIds.string.no_guardado_suscripcion);
         Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri\u2026.no_guardado_suscripcion)");
         MessageDialog messageDialog = new MessageDialog(context, title, message);
         messageDialog.show();
      }

      // Sent after either outcome.
      holder.getSwitch().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
   }

   /**
    * Public so that TimeoutTask, a static nested class, can reach the private bindSwitch.
    */
   public static final void resetSwitch(CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
      adapter.bindSwitch(holder, centerId);
   }

   /**
    * Completion listener for a subscribe request; it receives both successful and failed tasks.
    */
   private static final void onSubscribeComplete(Ref.BooleanRef finalizado, Ref.ObjectRef timerRef, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribe, Task task) {
      Intrinsics.checkNotNullParameter(finalizado, "$finalizado");
      Intrinsics.checkNotNullParameter(timerRef, "$timer");
      Intrinsics.checkNotNullParameter(dialog, "$dialog");
      Intrinsics.checkNotNullParameter(adapter, "$this_run");
      Intrinsics.checkNotNullParameter(holder, "$holder");
      Intrinsics.checkNotNullParameter(task, "task");
      // Set before anything else so that a later failure callback or a pending timeout treats the
      // request as finished.
      finalizado.element = true;
      Timer timer = (Timer) timerRef.element;
      if (timer != null) {
         // Cancelling stops a timeout that has not fired yet, and purge removes the cancelled task
         // from the timer's queue.
         timer.cancel();
      }

      timer = (Timer) timerRef.element;
      if (timer != null) {
         timer.purge();
      }

      // Cleared so any later listener finds no timer and skips cancel and purge.
      timerRef.element = null;
      dialog.dismiss();
      // The result of task.isSuccessful() decides whether the change is stored or reverted.
      adapter.saveChange(holder, centerId, subscribe, task.isSuccessful());
   }

   /**
    * Failure listener for a subscribe request.
    */
   private static final void onSubscribeFailure(Ref.BooleanRef finalizado, Ref.ObjectRef timerRef, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribe, Exception error) {
      Intrinsics.checkNotNullParameter(finalizado, "$finalizado");
      Intrinsics.checkNotNullParameter(timerRef, "$timer");
      Intrinsics.checkNotNullParameter(dialog, "$dialog");
      Intrinsics.checkNotNullParameter(adapter, "$this_run");
      Intrinsics.checkNotNullParameter(holder, "$holder");
      Intrinsics.checkNotNullParameter(error, "it");
      // A failed task has already reached the completion listener, which reported it.
      if (finalizado.element) {
         return;
      }
      finalizado.element = true;
      Timer timer = (Timer) timerRef.element;
      if (timer != null) {
         timer.cancel();
      }

      timer = (Timer) timerRef.element;
      if (timer != null) {
         timer.purge();
      }

      timerRef.element = null;
      dialog.dismiss();
      // With success false, saveChange does not store the subscribed argument; it rebinds the
      // switch and warns instead.
      adapter.saveChange(holder, centerId, !subscribe, false);
   }

   /**
    * Completion listener for an unsubscribe request; it receives both successful and failed tasks.
    */
   private static final void onUnsubscribeComplete(Ref.BooleanRef finalizado, Ref.ObjectRef timerRef, CentroSuscritoAdapter adapter, int centerId, LoadingDialog dialog, CentroSuscritoAdapter.CentroViewHolder holder, boolean subscribe, Task task) {
      Intrinsics.checkNotNullParameter(finalizado, "$finalizado");
      Intrinsics.checkNotNullParameter(timerRef, "$timer");
      Intrinsics.checkNotNullParameter(adapter, "$this_run");
      Intrinsics.checkNotNullParameter(dialog, "$dialog");
      Intrinsics.checkNotNullParameter(holder, "$holder");
      Intrinsics.checkNotNullParameter(task, "task");
      // Set first, as in onSubscribeComplete, so the failure listener and the timeout stay silent.
      finalizado.element = true;
      Timer timer = (Timer) timerRef.element;
      if (timer != null) {
         timer.cancel();
      }

      timer = (Timer) timerRef.element;
      if (timer != null) {
         timer.purge();
      }

      timerRef.element = null;
      // Notices of the channel are removed only when the unsubscription succeeded.
      if (task.isSuccessful()) {
         NoticeStore store = NoticeStore.INSTANCE;
         Activity context = adapter.activity;
         StringBuilder channel = new StringBuilder();
         channel.append(AppConfig.INSTANCE.getMode().getPrefix());
         channel.append("-");
         channel.append(centerId);
         // Removes the stored notices whose channel is prefix-centerId, before saveChange records
         // the unsubscription.
         store.removeByChannel(context, channel.toString());
      }
      dialog.dismiss();
      // subscribe is false here, so a successful task stores the center as not subscribed.
      adapter.saveChange(holder, centerId, subscribe, task.isSuccessful());
   }

   /**
    * Failure listener for an unsubscribe request.
    */
   private static final void onUnsubscribeFailure(Ref.BooleanRef finalizado, Ref.ObjectRef timerRef, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId, boolean subscribe, Exception error) {
      Intrinsics.checkNotNullParameter(finalizado, "$finalizado");
      Intrinsics.checkNotNullParameter(timerRef, "$timer");
      Intrinsics.checkNotNullParameter(dialog, "$dialog");
      Intrinsics.checkNotNullParameter(adapter, "$this_run");
      Intrinsics.checkNotNullParameter(holder, "$holder");
      Intrinsics.checkNotNullParameter(error, "it");
      // A failed task has already reached the completion listener, which reported it.
      if (finalizado.element) {
         return;
      }
      finalizado.element = true;
      Timer timer = (Timer) timerRef.element;
      if (timer != null) {
         timer.cancel();
      }

      timer = (Timer) timerRef.element;
      if (timer != null) {
         timer.purge();
      }

      timerRef.element = null;
      dialog.dismiss();
      // With success false, the subscribed argument is not stored; the switch is rebound from
      // CenterStore and a warning is shown.
      adapter.saveChange(holder, centerId, !subscribe, false);
   }

   /**
    * Caches the icon, switch and divider at creation; the adapter reaches them only through the
    * getters below.
    */
   public static final class CentroViewHolder extends RecyclerView.ViewHolder {
      private ImageView iconView;
      private SwitchMaterial subscribeSwitch;
      private View dividerView;

      public CentroViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         ImageView icon = itemView.findViewById(ResourceIds.id.iv_adapter_centro_suscrito_icono);
         Intrinsics.checkNotNullExpressionValue(icon, "itemView.iv_adapter_centro_suscrito_icono");
         this.iconView = icon;
         SwitchMaterial subscribe = itemView.findViewById(ResourceIds.id.sw_adapter_centro_suscrito);
         Intrinsics.checkNotNullExpressionValue(subscribe, "itemView.sw_adapter_centro_suscrito");
         this.subscribeSwitch = subscribe;
         View divider = itemView.findViewById(ResourceIds.id.div_adapter_centro_suscrito);
         Intrinsics.checkNotNullExpressionValue(divider, "itemView.div_adapter_centro_suscrito");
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
    * Carries the state of one save attempt into the Timer; a new task is built for every change
    * because a TimerTask can be scheduled only once.
    */
   public static final class TimeoutTask extends TimerTask {
      final CentroSuscritoAdapter adapter;
      final Ref.BooleanRef finalizado;
      final LoadingDialog dialog;
      final CentroSuscritoAdapter.CentroViewHolder holder;
      final int centerId;

      TimeoutTask(CentroSuscritoAdapter adapter, Ref.BooleanRef finalizado, LoadingDialog dialog, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
         super();
         this.adapter = adapter;
         this.finalizado = finalizado;
         this.dialog = dialog;
         this.holder = holder;
         this.centerId = centerId;
      }

      /**
       * Runs on the UI thread. finalizado is not set here, so a completion that arrives after the
       * timeout still dismisses the dialog and calls saveChange.
       */
      private static final void onTimeout(Ref.BooleanRef finalizado, LoadingDialog dialog, CentroSuscritoAdapter adapter, CentroSuscritoAdapter.CentroViewHolder holder, int centerId) {
         Intrinsics.checkNotNullParameter(finalizado, "$finalizado");
         Intrinsics.checkNotNullParameter(dialog, "$dialog");
         Intrinsics.checkNotNullParameter(adapter, "$this_run");
         Intrinsics.checkNotNullParameter(holder, "$holder");
         // Only acts if the topic request has not finished in the meantime
         if (!finalizado.element) {
            dialog.dismiss();
            // Rereads the switch from CenterStore, undoing the toggle that was not confirmed in
            // time.
            CentroSuscritoAdapter.resetSwitch(adapter, holder, centerId);
            Activity activity = adapter.getActivity();
            String title = adapter.getActivity().getString(ResourceIds.string.atencion);
            Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.atencion)");
            String message = adapter.getActivity().getString(ResourceIds.string.no_guardado_suscripcion);
            Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri\u2026.no_guardado_suscripcion)");
            MessageDialog messageDialog = new MessageDialog(activity, title, message);
            messageDialog.show();
         }
      }

      @Override
      public void run() {
         // run executes on the Timer thread; posting keeps the dialog and view work, and the read
         // of finalizado, on the UI thread, where the task listeners also run.
         this.adapter.getActivity().runOnUiThread(() -> onTimeout(this.finalizado, this.dialog, this.adapter, this.holder, this.centerId));
      }
   }
}
