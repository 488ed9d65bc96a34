package com.lordalin.my112;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.adapters.AdvicePagerAdapter;
import app.advice.AdviceDetailFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One advice topic, chosen by the "tag_consejo" extra (1 to 8), in a pager over all of them. The
 * arrows move to the previous and next topic, and the indicator marks the page shown.
 */
public final class DetallesConsejoActivity extends BaseActivity {
   public Map viewCache = new LinkedHashMap();
   private AdvicePagerAdapter adapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_detalles_consejo);
      this.configurarToolbarSegunIntent();
      final ViewPager pager = (ViewPager) this.obtenerVista(R.id.vp_detalle_consejo);
      this.adapter = new AdvicePagerAdapter(this.getSupportFragmentManager());
      pager.setAdapter(this.adapter);
      LinearLayout indicator = (LinearLayout) this.obtenerVista(R.id.ib_detalle_consejo_indicator);
      for (int i = 0; i < this.adapter.getCount(); i++) {
         indicator.addView(new ImageView(this));
      }
      // Tag n shows detail type n, which the adapter puts on page n - 1.
      int pagina = this.getIntent().getIntExtra("tag_consejo", 1) - 1;
      pager.setCurrentItem(pagina, false);
      this.actualizarIndicador(pagina);
      pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
         @Override
         public void onPageSelected(int position) {
            DetallesConsejoActivity.this.actualizarIndicador(position);
            // getItem builds a new fragment; instantiateItem returns the one the pager shows.
            ((AdviceDetailFragment) DetallesConsejoActivity.this.adapter.instantiateItem(pager, position)).scrollToTop();
         }
      });
   }

   private void actualizarIndicador(int pagina) {
      LinearLayout indicator = (LinearLayout) this.obtenerVista(R.id.ib_detalle_consejo_indicator);
      for (int i = 0; i < indicator.getChildCount(); i++) {
         ((ImageView) indicator.getChildAt(i)).setImageResource(i == pagina ? R.drawable.ic_selected : R.drawable.ic_unselected);
      }
   }

   public final void mostrarConsejoAnterior(View view) {
      ViewPager pager = (ViewPager) this.obtenerVista(R.id.vp_detalle_consejo);
      pager.setCurrentItem(pager.getCurrentItem() - 1);
   }

   public final void mostrarSiguienteConsejo(View view) {
      ViewPager pager = (ViewPager) this.obtenerVista(R.id.vp_detalle_consejo);
      pager.setCurrentItem(pager.getCurrentItem() + 1);
   }

   @Override
   public View obtenerVista(int id) {
      Map cache = this.viewCache;
      View view = (View) cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view == null) {
            return null;
         }
         cache.put(id, view);
      }
      return view;
   }
}
