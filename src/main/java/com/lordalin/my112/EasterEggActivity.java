/*
 * Shows a screen with a vertical RecyclerView of entries that a SubscriptionAdapter builds from
 * CenterStore.INSTANCE.getForEnvironment, and opens a ChannelEntryDialog when the add action
 * fires. reloadList replaces the adapter with one built from the store's current contents; views
 * are reached through obtenerVista, which caches them by id.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SubscriptionAdapter;

import app.alerts.db.CenterStore;

import app.dialogs.ChannelEntryDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EasterEggActivity extends BaseActivity {
   /**
    * Maps view ids to views already found, so later lookups of the same id skip findViewById.
    */
   public Map viewCache;

   public EasterEggActivity() {
      this.viewCache = new LinkedHashMap();
   }

   /**
    * The View parameter lets this act as a layout click handler; the view is only null-checked.
    */
   public final void addTemaPrueba(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      (new ChannelEntryDialog(this)).show();
   }

   /**
    * Builds a new adapter from a fresh store read instead of updating the existing adapter in
    * place.
    */
   public final void reloadList() {
      ((RecyclerView)this.obtenerVista(ResourceIds.id.rv_lista_avisos_prueba)).setAdapter(new SubscriptionAdapter(this, CenterStore.INSTANCE.getForEnvironment(this)));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(ResourceIds.layout.activity_easter_egg);
      this.configurarToolbarSegunIntent();
      ((RecyclerView)this.obtenerVista(ResourceIds.id.rv_lista_avisos_prueba)).setLayoutManager(new LinearLayoutManager(this));
      ((RecyclerView)this.obtenerVista(ResourceIds.id.rv_lista_avisos_prueba)).setAdapter(new SubscriptionAdapter(this, CenterStore.INSTANCE.getForEnvironment(this)));
   }

   @Override
   public View obtenerVista(int id) {
      // Only hits are cached: if findViewById returns null the method returns null and searches
      // again on the next call.
      Map cache = this.viewCache;
      Object cached = cache.get(id);
      View view = (View)cached;
      if (cached == null) {
         view = this.findViewById(id);
         if (view == null) {
            return null;
         }

         cache.put(id, view);
      }

      return view;
   }
}
