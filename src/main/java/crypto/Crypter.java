package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deterministic text cipher: AES/CBC/PKCS5Padding with the key and the IV derived (SHA-256, first 16
 * bytes) from the given key and key version, output in Base64 (DEFAULT, so it may hold line breaks).
 * The same text, key and version always give the same output, which lookups by ciphertext rely on.
 */
public final class Crypter {

    private static Cipher cipher(int mode, String key, String keyVersion) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(hash16(key), "AES"), new IvParameterSpec(hash16(keyVersion)));
        return c;
    }

    private static byte[] hash16(String s) throws Exception {
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)), 16);
    }

    public String encrypt(String text, String key, String keyVersion) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, keyVersion).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String cipherText, String key, String keyVersion) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key, keyVersion).doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
