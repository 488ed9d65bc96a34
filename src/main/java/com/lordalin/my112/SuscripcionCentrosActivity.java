/*
 * Lists the centers from CenterRepository and serves both first-time setup and normal use. The
 * CONFIGURACION_INICIAL extra picks the mode. In setup mode the accept views stay visible, and
 * finalizarConfiguracion records that subscriptions are configured and moves on to home. In normal
 * mode those views are hidden, and a one-time auto-subscription notice may be shown.
 */
package com.lordalin.my112;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CentroSuscritoAdapter;

import app.dialogs.MessageDialog;

import app.alerts.db.CenterRepository;
import app.alerts.db.EncryptedPrefs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SuscripcionCentrosActivity extends BaseActivity {
   public static final SuscripcionCentrosActivity.Companion Companion = new SuscripcionCentrosActivity.Companion();
   public Map viewCache = new LinkedHashMap();
   /**
    * Set by handleInitialConfigButtons and read later in onCreate, so that call must come first.
    */
   private boolean configuracionInicial;

   private final void handleInitialConfigButtons() {
      // The assignment inside the condition stores the extra in configuracionInicial. In setup
      // mode the auto-subscribed notice is cleared; otherwise the setup-only views are hidden.
      if (this.configuracionInicial = this.getIntent().getBooleanExtra("CONFIGURACION_INICIAL", false)) {
         EncryptedPrefs.INSTANCE.putBoolean(this, "mostrarMensajeAutoSuscrito", false);
         return;
      }

      ((Button) this.obtenerVista(R.id.b_aceptar)).setVisibility(View.GONE);
      ((Space) this.obtenerVista(R.id.space_aceptar)).setVisibility(View.GONE);
      ((TextView) this.obtenerVista(R.id.tv_mensaje_configuracion)).setVisibility(View.GONE);
   }

   /**
    * Takes a View, as a layout click handler does. Setting suscripcionesConfigurado is what lets
    * the splash route later launches to home, and finish drops this screen from the back stack.
    */
   public final void finalizarConfiguracion(View view) {
      EncryptedPrefs.INSTANCE.putBoolean(this, "suscripcionesConfigurado", true);
      this.startActivity(new Intent(this, HomeActivity.class));
      this.finish();
   }

   @Override
   public View obtenerVista(int id) {
      Map map = this.viewCache;
      View view = (View) map.get(id);
      if (view == null) {
         View found = this.findViewById(id);
         if (found != null) {
            map.put(id, found);
            return found;
         }
         return null;
      }

      return view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_suscripcion_centros);
      // Must follow setContentView, since it looks up views from the layout.
      this.handleInitialConfigButtons();
      this.configurarToolbarSegunIntent();
      ((RecyclerView) this.obtenerVista(R.id.rv_lista_centros)).setLayoutManager(new LinearLayoutManager(this));
      RecyclerView listaCentros = (RecyclerView) this.obtenerVista(R.id.rv_lista_centros);
      ArrayList centers = CenterRepository.INSTANCE.getCenters();
      listaCentros.setAdapter(new CentroSuscritoAdapter(this, centers));
      if (!this.configuracionInicial) {
         EncryptedPrefs prefs = EncryptedPrefs.INSTANCE;
         // The flag is cleared before the dialog shows, so the notice appears once. In setup mode
         // it was already cleared in handleInitialConfigButtons.
         if (prefs.getBoolean(this, "mostrarMensajeAutoSuscrito", false)) {
            prefs.putBoolean(this, "mostrarMensajeAutoSuscrito", false);
            String title = this.getString(R.string.atencion);
            String message = this.getString(R.string.mensaje_autosuscrito);
            new MessageDialog(this, title, message).show();
         }
      }
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
