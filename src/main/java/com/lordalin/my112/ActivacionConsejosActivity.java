/*
 * Checks a typed activation code for the advice section. An empty field and a refused code each
 * show a MessageDialog. An accepted code sets the flag in EncryptedPrefs, opens ConsejosActivity
 * and finishes this screen. Views are reached through obtenerVista, which keeps each view it finds
 * in viewCache under its id.
 */
package com.lordalin.my112;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.alerts.db.EncryptedPrefs;

import app.dialogs.MessageDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Code entry that unlocks the advice screens: an accepted code persists "consejosActivados", which
 * HomeActivity reads to open ConsejosActivity instead of this screen.
 */
public final class ActivacionConsejosActivity extends BaseActivity {
   /**
    * Found views keyed by their resource id, filled lazily by obtenerVista.
    */
   public Map viewCache = new LinkedHashMap();

   // The accepted code is not in the tree, so no code is accepted.
   private boolean isValidCode(String codigo) {
      return false;
   }

   public final void validarCodigo(View view) {
      String codigo = ((EditText) this.obtenerVista(R.id.et_codigo_activacion)).getText().toString();
      if (codigo.length() == 0) {
         (new MessageDialog(this, this.getString(R.string.atencion), this.getString(R.string.debe_introducir_codigo))).show();
      } else if (this.isValidCode(codigo)) {
         EncryptedPrefs.INSTANCE.putBoolean2(this, "consejosActivados", true);
         this.startActivity(new Intent(this, ConsejosActivity.class));
         // Finishing takes the code screen off the back stack, so Back from the advice list does
         // not return here.
         this.finish();
      } else {
         (new MessageDialog(this, this.getString(R.string.atencion), this.getString(R.string.activacion_consejos_error_mensaje))).show();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_activacion_consejos);
      this.configurarToolbarSegunIntent();
   }

   @Override
   public View obtenerVista(int id) {
      Map cache = this.viewCache;
      View view = (View) cache.get(id);
      // A missing id is not cached, so a later call looks it up again, and this call gives the
      // caller null.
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
