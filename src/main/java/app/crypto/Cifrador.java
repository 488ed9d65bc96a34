package app.crypto;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts each request to a centre server ("request" form field): AES/CBC/PKCS5Padding with the
 * key below and a random IV, sent as Base64 (NO_WRAP) of IV (16 bytes) followed by the ciphertext.
 * The centre server decrypts with the same key (descifrar).
 */
public final class Cifrador {
    private static final byte[] KEY = "clave-centros-01".getBytes(StandardCharsets.UTF_8);
    private static Cifrador instance;

    private Cifrador() {
    }

    public static synchronized Cifrador getInstance(Context context) {
        if (instance == null) {
            instance = new Cifrador();
        }
        return instance;
    }

    public String cifrar(String texto) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] cifrado = c.doFinal(texto.getBytes(StandardCharsets.UTF_8));
        byte[] salida = Arrays.copyOf(iv, 16 + cifrado.length);
        System.arraycopy(cifrado, 0, salida, 16, cifrado.length);
        return Base64.encodeToString(salida, Base64.NO_WRAP);
    }

    public static String descifrar(String cifrado) throws Exception {
        byte[] datos = Base64.decode(cifrado, Base64.NO_WRAP);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(datos, 0, 16));
        return new String(c.doFinal(datos, 16, datos.length - 16), StandardCharsets.UTF_8);
    }
}
