/*
 * Fills the about screen's texts in onCreate and finds views through obtenerVista, which caches
 * each found view by id in viewCache so later lookups skip findViewById; the share action hands a
 * plain-text intent to a chooser.
 */
package com.lordalin.my112;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.alerts.db.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * About screen: app name, version and copyright, with a menu action to share the app. A long press
 * on the version opens the test-channels code entry (EasterEggInicioActivity).
 */
public final class AcercaDeActivity extends BaseActivity {
   /**
    * Keyed by view id; it holds only views that were found, never null.
    */
   public Map viewCache = new LinkedHashMap();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_acerca_de);
      this.configurarToolbarSegunIntent();
      ((TextView) this.obtenerVista(R.id.tv_acerca_app_name)).setText(R.string.app_name);
      TextView version = (TextView) this.obtenerVista(R.id.tv_acerca_version);
      // The version string is a format resource filled in with the app's version.
      version.setText(this.getString(R.string.version, DeviceInfo.INSTANCE.getAppVersion(this)));
      // Returning true consumes the long press, so no ordinary click follows it.
      version.setOnLongClickListener(v -> {
         this.startActivity(new Intent(this, EasterEggInicioActivity.class));
         return true;
      });
      ((TextView) this.obtenerVista(R.id.tv_acerca_copyright)).setText(R.string.copyright);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.activity_acerca_de, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == R.id.action_acerca_de_compartir) {
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.compartir_app));
         // The chooser asks the user to pick the sharing app each time instead of using a default
         // one.
         this.startActivity(Intent.createChooser(intent, this.getString(R.string.compartir_app_titulo)));
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public View obtenerVista(int id) {
      Map cache = this.viewCache;
      View view = (View) cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         // A missing id is not cached, so each later call tries findViewById again.
         if (view == null) {
            return null;
         }
         cache.put(id, view);
      }
      return view;
   }
}
