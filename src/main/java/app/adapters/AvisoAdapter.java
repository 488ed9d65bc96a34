package app.adapters;

import H2.l_2;
import H2.y_2;

import O2.g_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lordalin.my112.ResourceIds;

import core.GpsChecker;

import listeners.AvisoListener;

import utils.CenterRepository;

import app.chat.Aviso;
import app.chat.Center;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Shows each Aviso of the list as a card with title, description, center, area, dates and an
 * unread badge. Clicks go to the AvisoListener.
 */
public final class AvisoAdapter extends RecyclerView.g_2 {
   private Context context;
   private ArrayList avisos;
   private AvisoListener listener;

   /**
    * The list is kept by reference, not copied, so c() and bindAviso read whatever the caller has
    * put in it.
    */
   public AvisoAdapter(Context context, ArrayList listaAvisos, AvisoListener listener) {
      super();
      l_2.e(context, "context");
      l_2.e(listaAvisos, "listaAvisos");
      l_2.e(listener, "listener");
      this.context = context;
      this.avisos = listaAvisos;
      this.listener = listener;
   }

   private static final void onAvisoClick(AvisoListener listener, Aviso aviso, View view) {
      l_2.e(listener, "$listener");
      l_2.e(aviso, "$aviso");
      listener.onAvisoClick(aviso);
   }

   @Override
   public int c() {
      return this.avisos.size();
   }

   @Override
   public void l(RecyclerView.C_2 holder, int position) {
      this.bindAviso((AvisoViewHolder) holder, position);
   }

   /**
    * position must be a valid index into the list, and the item there must be an Aviso, or get or
    * the cast throws.
    */
   public void bindAviso(AvisoViewHolder holder, int position) {
      l_2.e(holder, "holder");
      Object item = this.avisos.get(position);
      l_2.d(item, "listaAvisos[position]");
      holder.bind(this.context, (Aviso) item, this.listener);
   }

   @Override
   public AvisoAdapter.AvisoViewHolder n(ViewGroup parent, int viewType) {
      l_2.e(parent, "parent");
      // Inflated with the parent for layout parameters but not attached to it, because attaching
      // is left to RecyclerView.
      View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.layout.adapter_aviso, parent, false);
      l_2.d(view, "view");
      return new AvisoAdapter.AvisoViewHolder(view);
   }

   public static final class AvisoViewHolder extends RecyclerView.C_2 {
      private CardView cardView;
      private TextView titleView;
      private TextView descriptionView;
      private TextView areaView;
      private TextView noticeCenterView;
      private TextView startView;
      private TextView endView;
      private TextView updatedView;
      private ImageView newBadgeIcon;

      /**
       * Each child view is looked up once per holder, so binding does not search the tree again.
       * adapter_aviso must contain all these ids.
       */
      public AvisoViewHolder(View itemView) {
         super(itemView);
         l_2.e(itemView, "itemView");
         CardView card = (CardView) itemView.findViewById(ResourceIds.id.cv_aviso);
         l_2.d(card, "itemView.cv_aviso");
         this.cardView = card;
         TextView title = (TextView) itemView.findViewById(ResourceIds.id.tv_adapter_aviso_titulo);
         l_2.d(title, "itemView.tv_adapter_aviso_titulo");
         this.titleView = title;
         TextView description = (TextView) itemView.findViewById(ResourceIds.id.tv_adapter_aviso_descripcion);
         l_2.d(description, "itemView.tv_adapter_aviso_descripcion");
         this.descriptionView = description;
         TextView center = (TextView) itemView.findViewById(ResourceIds.id.tv_adapter_aviso_centro);
         l_2.d(center, "itemView.tv_adapter_aviso_centro");
         this.noticeCenterView = center;
         TextView area = (TextView) itemView.findViewById(ResourceIds.id.tv_adapter_aviso_area);
         l_2.d(area, "itemView.tv_adapter_aviso_area");
         this.areaView = area;
         TextView start = (TextView) itemView.findViewById(ResourceIds.id.tv_adapter_aviso_inicio);
         l_2.d(start, "itemView.tv_adapter_aviso_inicio");
         this.startView = start;
         TextView end = (TextView) itemView.findViewById(ResourceIds.id.tv_adapter_aviso_fin);
         l_2.d(end, "itemView.tv_adapter_aviso_fin");
         this.endView = end;
         TextView updated = (TextView) itemView.findViewById(ResourceIds.id.tv_adapter_aviso_actualizacion);
         l_2.d(updated, "itemView.tv_adapter_aviso_actualizacion");
         this.updatedView = updated;
         ImageView newBadge = (ImageView) itemView.findViewById(ResourceIds.id.iv_adapter_aviso_nuevo);
         l_2.d(newBadge, "itemView.iv_adapter_aviso_nuevo");
         this.newBadgeIcon = newBadge;
      }

      public final void bind(Context context, Aviso aviso, AvisoListener listener) {
         l_2.e(context, "context");
         l_2.e(aviso, "aviso");
         l_2.e(listener, "listener");
         // Shows 24-hour time before day/month/year. A new formatter per bind shares no state
         // between holders.
         DateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault());
         TextView titleText = this.titleView;
         String title;
         // Notices already past their end date get a prefix in the title
         if (aviso.getEndDate().getTime() < (new Date()).getTime()) {
            y_2 stringCompanion = y_2.a;
            Object[] titleArgs = new Object[]{context.getString(ResourceIds.string.finalizado), aviso.getTitle()};
            // Locale.US keeps the joining fixed: the finished label, one space, then the title.
            title = String.format(Locale.US, "%s %s", Arrays.copyOf(titleArgs, 2));
            l_2.d(title, "format(locale, format, *args)");
         } else {
            title = aviso.getTitle();
         }

         titleText.setText(title);
         // Notices flagged for it show the alternative description instead of the regular one.
         if (aviso.usesAlternativeDescription()) {
            this.descriptionView.setText(aviso.getAlternativeDescription());
         } else {
            this.descriptionView.setText(aviso.getDescription());
         }

         Center center = CenterRepository.instance.findCenterById(aviso.getCenterId());
         // The part of the channel before the first '-' tells a regular channel from a test one
         String channelPrefix = (String) g_2.s0(aviso.getChannel(), new String[]{"-"}, false, 0, 6, null).get(0);
         GpsChecker checker = GpsChecker.instance;
         if (channelPrefix.equals(checker.getConfig().getChannelPrefix())) {
            this.noticeCenterView.setText(center.getName());
         } else if (channelPrefix.equals(checker.getConfig().getTestChannelPrefix())) {
            this.noticeCenterView.setText(context.getString(ResourceIds.string.prueba_canal, aviso.getChannel() + "  [" + center.getName() + "]"));
         }

         TextView areaText = this.areaView;
         y_2 stringCompanion = y_2.a;
         Locale locale = Locale.US;
         String areaFormat = context.getString(ResourceIds.string.area_aviso);
         l_2.d(areaFormat, "context.getString(R.string.area_aviso)");
         // The argument order must match area_aviso: latitude, longitude, then the integer radius.
         // Locale.US keeps a dot as the decimal separator, so 40.5 never prints as 40,5 on devices
         // set to other locales.
         Object[] areaArgs = new Object[]{Double.valueOf(aviso.getLatitude()), Double.valueOf(aviso.getLongitude()), Integer.valueOf(aviso.getRadius())};
         String area = String.format(locale, areaFormat, Arrays.copyOf(areaArgs, 3));
         l_2.d(area, "format(locale, format, *args)");
         areaText.setText(area);
         this.startView.setText(dateFormat.format(aviso.getStartDate()));
         this.endView.setText(dateFormat.format(aviso.getEndDate()));
         this.updatedView.setText(dateFormat.format(aviso.getUpdateDate()));
         // 8 is View.GONE and 0 is View.VISIBLE. Both branches set it because a recycled holder
         // keeps the previous row's visibility.
         if (aviso.isRead()) {
            this.newBadgeIcon.setVisibility(8);
         } else {
            this.newBadgeIcon.setVisibility(0);
         }

         // Replaced on every bind, so a recycled holder reports the notice it now shows and not an
         // earlier one.
         this.a.setOnClickListener(view -> onAvisoClick(listener, aviso, view));
      }
   }
}
