// Stands in for: the centre server's decryption of the app's "request" form field. It uses the app's
// own scheme, app.crypto.Logger (descifrar is the server side of Logger.cifrar).
package com.lordalin.my112.stubs;

import app.crypto.Logger;

final class RequestCipher {
    private RequestCipher() {}

    static String decrypt(String request) throws Exception {
        return Logger.descifrar(request);
    }
}
