/*
 * Feeds a RecyclerView with notice rows. onCreateViewHolder inflates the adapter_aviso layout into
 * an AvisoViewHolder, and onBindViewHolder hands that holder the Aviso at its position, along with
 * the adapter's context and listener. The holder's bind fills every view of the row from the
 * notice: a title with an ended label, the in-zone or out-of-zone text, a center name looked up in
 * CenterRepository, a formatted area, three timestamps and an unread badge. Tapping a row passes
 * its Aviso to the AvisoListener given at construction.
 */
package app.adapters;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.my112.ResourceIds;

import config.AppConfig;

import listeners.AvisoListener;

import app.alerts.db.CenterRepository;

import app.chat.Aviso;
import app.chat.Center;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class AvisoAdapter extends RecyclerView.Adapter {
   private Context context;
   /**
    * Items are cast to Aviso in bindAviso, so any other element type fails with ClassCastException
    * when its row is bound.
    */
   private ArrayList avisos;
   /**
    * Shared by every row; the click listener of each bound row calls it.
    */
   private AvisoListener listener;

   /**
    * The list is kept by reference, not copied, so getItemCount() and bindAviso read whatever the
    * caller has put in it.
    */
   public AvisoAdapter(Context context, ArrayList listaAvisos, AvisoListener listener) {
      super();
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(listaAvisos, "listaAvisos");
      Intrinsics.checkNotNullParameter(listener, "listener");
      this.context = context;
      this.avisos = listaAvisos;
      this.listener = listener;
   }

   /**
    * Target of each row's click lambda; the view argument is ignored and only the captured notice
    * is passed on.
    */
   private static final void onAvisoClick(AvisoListener listener, Aviso aviso, View view) {
      Intrinsics.checkNotNullParameter(listener, "$listener");
      Intrinsics.checkNotNullParameter(aviso, "$aviso");
      listener.onAvisoClick(aviso);
   }

   @Override
   public int getItemCount() {
      // Tracks the live size of the shared list, so the RecyclerView sees additions or removals
      // only once it is notified of them.
      return this.avisos.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder only returns AvisoViewHolder instances.
      this.bindAviso((AvisoViewHolder) holder, position);
   }

   public void bindAviso(AvisoViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // position comes from RecyclerView and must lie in 0..size()-1, or the list throws
      // IndexOutOfBoundsException.
      Object item = this.avisos.get(position);
      Intrinsics.checkNotNullExpressionValue(item, "listaAvisos[position]");
      holder.bind(this.context, (Aviso) item, this.listener);
   }

   @Override
   public AvisoAdapter.AvisoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because RecyclerView attaches the row itself; parent is still passed
      // so the layout params of the row resolve against it.
      View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.adapter_aviso, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "view");
      return new AvisoAdapter.AvisoViewHolder(view);
   }

   /**
    * Looks up each child view once at creation, so bind only sets values on the cached references
    * when the holder is reused for another notice.
    */
   public static final class AvisoViewHolder extends RecyclerView.ViewHolder {
      private CardView cardView;
      private TextView titleView;
      private TextView descriptionView;
      private TextView areaView;
      private TextView noticeCenterView;
      private TextView startView;
      private TextView endView;
      private TextView updatedView;
      private ImageView newBadgeIcon;

      public AvisoViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         // Each lookup is checked for null right away, so a layout missing one of these ids fails
         // when the holder is created rather than at bind time.
         CardView card = itemView.findViewById(ResourceIds.id.cv_aviso);
         Intrinsics.checkNotNullExpressionValue(card, "itemView.cv_aviso");
         this.cardView = card;
         TextView title = itemView.findViewById(ResourceIds.id.tv_adapter_aviso_titulo);
         Intrinsics.checkNotNullExpressionValue(title, "itemView.tv_adapter_aviso_titulo");
         this.titleView = title;
         TextView description = itemView.findViewById(ResourceIds.id.tv_adapter_aviso_descripcion);
         Intrinsics.checkNotNullExpressionValue(description, "itemView.tv_adapter_aviso_descripcion");
         this.descriptionView = description;
         TextView center = itemView.findViewById(ResourceIds.id.tv_adapter_aviso_centro);
         Intrinsics.checkNotNullExpressionValue(center, "itemView.tv_adapter_aviso_centro");
         this.noticeCenterView = center;
         TextView area = itemView.findViewById(ResourceIds.id.tv_adapter_aviso_area);
         Intrinsics.checkNotNullExpressionValue(area, "itemView.tv_adapter_aviso_area");
         this.areaView = area;
         TextView start = itemView.findViewById(ResourceIds.id.tv_adapter_aviso_inicio);
         Intrinsics.checkNotNullExpressionValue(start, "itemView.tv_adapter_aviso_inicio");
         this.startView = start;
         TextView end = itemView.findViewById(ResourceIds.id.tv_adapter_aviso_fin);
         Intrinsics.checkNotNullExpressionValue(end, "itemView.tv_adapter_aviso_fin");
         this.endView = end;
         TextView updated = itemView.findViewById(ResourceIds.id.tv_adapter_aviso_actualizacion);
         Intrinsics.checkNotNullExpressionValue(updated, "itemView.tv_adapter_aviso_actualizacion");
         this.updatedView = updated;
         ImageView newBadge = itemView.findViewById(ResourceIds.id.iv_adapter_aviso_nuevo);
         Intrinsics.checkNotNullExpressionValue(newBadge, "itemView.iv_adapter_aviso_nuevo");
         this.newBadgeIcon = newBadge;
      }

      public final void bind(Context context, Aviso aviso, AvisoListener listener) {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(aviso, "aviso");
         Intrinsics.checkNotNullParameter(listener, "listener");
         // A new formatter is built on every bind, using the device locale, and shows hour:minute
         // followed by day/month/four-digit year.
         DateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault());
         TextView titleText = this.titleView;
         String title;
         // Notices already past their end date get a prefix in the title
         if (aviso.getFechaFin().getTime() < (new Date()).getTime()) {
            // The comparison is strict, so a notice whose end time equals the current millisecond
            // is not yet treated as ended.
            Object[] titleArgs = new Object[]{context.getString(ResourceIds.string.finalizado), aviso.getTitulo()};
            // The result is the finalizado string, a space, then the title; Locale.US has no
            // effect here because %s formats no numbers.
            title = String.format(Locale.US, "%s %s", Arrays.copyOf(titleArgs, 2));
            Intrinsics.checkNotNullExpressionValue(title, "format(locale, format, *args)");
         } else {
            title = aviso.getTitulo();
         }

         titleText.setText(title);
         // isDentroZona chooses which of the two texts carried by the notice is shown.
         if (!aviso.isDentroZona()) {
            this.descriptionView.setText(aviso.getTextoFueraZona());
         } else {
            this.descriptionView.setText(aviso.getTexto());
         }

         // The center is looked up by the notice's center id each time the row is bound.
         Center center = CenterRepository.instance.findCenterById(aviso.getCentro());
         // The part of the channel before the first '-' tells a regular channel from a test one
         String channelPrefix = StringsKt.split(aviso.getChannel(), new String[]{"-"}, false, 0).get(0);
         AppConfig.AppMode mode = AppConfig.INSTANCE.getMode();
         // A prefix equal to the current AppConfig mode's prefix shows the bare center name.
         if (channelPrefix.equals(mode.getPrefix())) {
            this.noticeCenterView.setText(center.getName());
         } else if (channelPrefix.equals(mode.getPrefix())) {
            this.noticeCenterView.setText(context.getString(ResourceIds.string.prueba_canal, aviso.getChannel() + "  [" + center.getName() + "]"));
         }

         TextView areaText = this.areaView;
         Locale locale = Locale.US;
         // area_aviso is used as a format pattern filled with latitude, longitude and radius in
         // that order; Locale.US makes any decimals use a dot whatever the device locale.
         String areaFormat = context.getString(ResourceIds.string.area_aviso);
         Intrinsics.checkNotNullExpressionValue(areaFormat, "context.getString(R.string.area_aviso)");
         Object[] areaArgs = new Object[]{Double.valueOf(aviso.getLatitud()), Double.valueOf(aviso.getLongitud()), Integer.valueOf(aviso.getRadio())};
         String area = String.format(locale, areaFormat, Arrays.copyOf(areaArgs, 3));
         Intrinsics.checkNotNullExpressionValue(area, "format(locale, format, *args)");
         areaText.setText(area);
         // All three timestamps share the formatter built at the start of bind.
         this.startView.setText(dateFormat.format(aviso.getFechaInicio()));
         this.endView.setText(dateFormat.format(aviso.getFechaFin()));
         this.updatedView.setText(dateFormat.format(aviso.getFechaModificado()));
         // Both branches set it because a recycled holder
         // keeps the previous row's visibility.
         if (aviso.isVisualizado()) {
            this.newBadgeIcon.setVisibility(View.GONE);
         } else {
            this.newBadgeIcon.setVisibility(View.VISIBLE);
         }

         // The lambda captures this notice and listener, replacing any listener left from an
         // earlier row when the holder is recycled.
         this.itemView.setOnClickListener(view -> onAvisoClick(listener, aviso, view));
      }
   }
}
