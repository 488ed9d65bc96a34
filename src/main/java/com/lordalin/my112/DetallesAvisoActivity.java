/*
 * Shows one stored warning. onCreate loads it from NoticeStore by the id in the intent, then fills
 * the title, text, start and end time and area views. Each view is looked up through obtenerVista,
 * which caches found views by id.
 */
package com.lordalin.my112;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.alerts.db.NoticeStore;
import app.chat.Aviso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One warning, by the "id_aviso" extra, with its full text. AvisosActivity marks it read when it
 * opens this screen.
 */
public final class DetallesAvisoActivity extends BaseActivity {
   /**
    * Found views keyed by resource id, filled on first lookup.
    */
   public Map viewCache = new LinkedHashMap();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before any obtenerVista call, because findViewById searches only
      // the content set here.
      this.setContentView(R.layout.activity_detalles_aviso);
      this.configurarToolbarSegunIntent();
      // With no "id_aviso" extra the lookup uses id 0.
      Aviso aviso = NoticeStore.INSTANCE.findById(this, this.getIntent().getIntExtra("id_aviso", 0));
      // Same date and area formats as the list rows.
      DateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault());
      ((TextView) this.obtenerVista(R.id.tv_detalle_aviso_titulo)).setText(aviso.getTitulo());
      ((TextView) this.obtenerVista(R.id.tv_detalle_aviso_descripcion)).setText(aviso.getTexto());
      ((TextView) this.obtenerVista(R.id.tv_detalle_aviso_inicio)).setText(dateFormat.format(aviso.getFechaInicio()));
      ((TextView) this.obtenerVista(R.id.tv_detalle_aviso_fin)).setText(dateFormat.format(aviso.getFechaFin()));
      ((TextView) this.obtenerVista(R.id.tv_detalle_aviso_area)).setText(String.format(Locale.US, this.getString(R.string.area_aviso), aviso.getLatitud(), aviso.getLongitud(), aviso.getRadio()));
   }

   @Override
   public View obtenerVista(int id) {
      Map cache = this.viewCache;
      View view = (View) cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         // Null results stay out of the cache, so the view is searched again on the next call.
         if (view == null) {
            return null;
         }
         cache.put(id, view);
      }
      return view;
   }
}
