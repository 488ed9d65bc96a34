/*
 * Generates a random six-digit SMS validation code and hands the plain code to the
 * ValidationCallback for later comparison. A letter-encoded form of it is sent to the server
 * through ServerRequestManager.
 */
package app.alerts.db;

import android.content.Context;
import android.location.Location;

import app.chat.Center;
import listeners.ServerRequestCallbacks;
import listeners.ValidationCallback;
import kotlin.collections.ArraysKt;

import java.security.SecureRandom;
import java.util.Arrays;

public final class SmsCodeRequester {

    public static final SmsCodeRequester INSTANCE = new SmsCodeRequester();

    // Digit-to-letter substitution table
    private static final char[] mapaCodigo = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J'};

    private SmsCodeRequester() {
    }

    private final String codificarCodigo(String codigo) {
        char[] array = codigo.toCharArray();
        String codigoCodificado = "";
        for (Character character : ArraysKt.toList(array)) {
            char c = character.charValue();
            // Each digit indexes the table, so "482913" becomes "EICJBD"; a non-digit character
            // would make parseInt throw.
            codigoCodificado = codigoCodificado + mapaCodigo[Integer.parseInt(String.valueOf(c))];
        }
        return codigoCodificado;
    }

    public final void requestValidationCode(Context context, Center centro, Location location, String numTelefono, String prefijo, ValidationCallback callback, ServerRequestCallbacks callbackPeticion) {
        AppLogger.INSTANCE.logDebug("GestorValidacionSMS", "solicitarCodigoValidacion(" + prefijo + ", " + numTelefono + ", " + centro.getId() + ")");
        // nextInt(900000) yields 0 to 899999, so adding 100000 keeps the code between 100000 and
        // 999999, always six digits with no leading zero.
        String codigo = String.format("%d", Arrays.copyOf(new Object[]{Integer.valueOf(new SecureRandom().nextInt(900000) + 100000)}, 1));
        callback.guardarCodigoEnviado(codigo);
        String codigoCodificado = codificarCodigo(codigo);
        AppLogger.INSTANCE.logDebug("GestorValidacionSMS", "solicitarCodigoValidacion: codigoCodificado generado");
        // Only the encoded letters are passed on; the plain digits stay with the callback.
        ServerRequestManager.INSTANCE.sendSmsValidation(context, centro, location, numTelefono, prefijo, codigoCodificado, callbackPeticion, 60);
    }
}
