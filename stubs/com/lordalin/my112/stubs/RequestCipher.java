// Stands in for: the centre server's decryption of the app's "request" form field. It uses the app's
// own scheme, app.crypto.Cifrador (descifrar is the server side of Cifrador.cifrar).
package com.lordalin.my112.stubs;

import app.crypto.Cifrador;

final class RequestCipher {
    private RequestCipher() {}

    static String decrypt(String request) throws Exception {
        return Cifrador.descifrar(request);
    }
}
