/*
 * Lets the user enter a code that unlocks the test screen. validarCodigo reads the text field.
 * Empty input shows a message asking for a code. A code that isValidCode accepts sets the
 * encrypted preference "easterEggActivado", opens EasterEggActivity and finishes this screen. Any
 * other input shows an error message. HomeActivity reads the stored flag in onResume to show its
 * test menu group.
 */
package com.lordalin.my112;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.alerts.db.EncryptedPrefs;

import app.dialogs.MessageDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import crypto.Crypter;

import kotlin.text.StringsKt;

public final class EasterEggInicioActivity extends BaseActivity {
   public Map viewCache;

   public EasterEggInicioActivity() {
      this.viewCache = new LinkedHashMap();
   }

   // The code is valid when its encrypted form, without line breaks, matches the expected value
   private final boolean isValidCode(String codigo) {
      Crypter crypt = new Crypter();
      // The entered text is encrypted with a fixed key and key version, and the check compares
      // ciphertext with a fixed expected string rather than comparing the entered text.
      String cifrado = crypt.encrypt(codigo, "ENCRYPTION_KEY_PLACEHOLDER", "KEY_VERSION_PLACEHOLDER");
      Intrinsics.checkNotNullExpressionValue(cifrado, "crypt.encrypt(codigo, Co\u2026, Constantes.KEY_VERSION)");
      // ignoreCase is false and both arguments are plain strings, not patterns; every line feed
      // and carriage return is removed before the equality check.
      return Intrinsics.areEqual(StringsKt.replace(StringsKt.replace(cifrado, "\n", "", false), "\r", "", false), "k/hP7WyqguDWZU9KtUW+3g==");
   }

   public final void validarCodigo(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      int mensajeId;
      String titulo;
      String mensaje;
      // Only length zero counts as empty, so input made only of spaces goes on to validation.
      if (((EditText)this.obtenerVista(ResourceIds.id.et_codigo_easter)).getText().toString().length() == 0) {
         titulo = this.getString(ResourceIds.string.atencion);
         Intrinsics.checkNotNullExpressionValue(titulo, "getString(R.string.atencion)");
         mensajeId = ResourceIds.string.debe_introducir_codigo;
         mensaje = this.getString(mensajeId);
         Intrinsics.checkNotNullExpressionValue(mensaje, "getString(R.string.debe_introducir_codigo)");
         (new MessageDialog(this, titulo, mensaje)).show();
      } else if (this.isValidCode(((EditText)this.obtenerVista(ResourceIds.id.et_codigo_easter)).getText().toString())) {
         // The flag is saved before leaving, so the unlock persists across launches.
         EncryptedPrefs.instance.putBoolean2(this, "easterEggActivado", true);
         Intent intent = new Intent(this, EasterEggActivity.class);
         this.startActivity(intent);
         // finish removes this entry screen from the back stack, so Back from the test screen does
         // not come back here.
         this.finish();
      } else {
         titulo = this.getString(ResourceIds.string.atencion);
         Intrinsics.checkNotNullExpressionValue(titulo, "getString(R.string.atencion)");
         mensajeId = ResourceIds.string.activacion_consejos_error_mensaje;
         mensaje = this.getString(mensajeId);
         Intrinsics.checkNotNullExpressionValue(mensaje, "getString(R.string.activ\u2026n_consejos_error_mensaje)");
         (new MessageDialog(this, titulo, mensaje)).show();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(ResourceIds.layout.activity_easter_egg_inicio);
      this.configurarToolbarSegunIntent();
   }

   @Override
   public View obtenerVista(int id) {
      // Same cache as the other screens: a found view is stored under its id, and a missing id
      // returns null and is searched again next time.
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
