/*
 * Shows, in a vertical RecyclerView, the list that a CountryAdapter supplies, after setting the
 * toolbar through configurarToolbarSegunIntent. Views are reached through obtenerVista, which
 * caches them by id.
 */
package com.lordalin.my112;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CountryAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SeleccionPaisActivity extends BaseActivity {
   public Map viewCache;

   public SeleccionPaisActivity() {
      this.viewCache = new LinkedHashMap();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The layout must be set before obtenerVista can find the RecyclerView; the layout manager
      // is attached before the adapter.
      super.onCreate(savedInstanceState);
      this.setContentView(ResourceIds.layout.activity_seleccion_pais);
      this.configurarToolbarSegunIntent();
      ((RecyclerView)this.obtenerVista(ResourceIds.id.rv_lista_paises)).setLayoutManager(new LinearLayoutManager(this));
      ((RecyclerView)this.obtenerVista(ResourceIds.id.rv_lista_paises)).setAdapter(new CountryAdapter(this));
   }

   @Override
   public View obtenerVista(int id) {
      // Only found views are cached; a missing id returns null on each call and is searched again.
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
