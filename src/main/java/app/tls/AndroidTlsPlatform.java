/*
 * OkHttp platform for Android 10 (API 29) and later. The constructor keeps the supported socket
 * adapters in a fixed precedence order, and the TLS extension and protocol calls hand each socket
 * to the first adapter that matches it. Certificate chain cleaning and cleartext checks go to
 * Android's own classes where they are available. Support is computed once at class load and
 * reached only through the Factory companion, which builds an instance only when the platform is
 * supported.
 */
package app.tls;

import kotlin.collections.CollectionsKt;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class AndroidTlsPlatform extends Platform
{
    public static final Factory Companion;
    /**
     * Holds only supported adapters, in precedence order; it is not changed after construction.
     */
    private final List<SocketAdapter> strategies;
    private static final boolean SUPPORTED;

    public AndroidTlsPlatform() {
        super();
        // Order sets precedence: Android10, then Play provider, Conscrypt and BouncyCastle.
        // listOfNotNull drops only a null Android10 adapter, because the DeferredSocketAdapter
        // wrappers are never null. They rely on the isSupported filter below.
        List<SocketAdapter> candidates = CollectionsKt.listOfNotNull(new SocketAdapter[] { Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory()) });
        // Solo se conservan los adaptadores soportados en este dispositivo
        List<SocketAdapter> supported = new ArrayList<>();
        for (SocketAdapter candidate : candidates) {
            if (candidate.isSupported()) {
                supported.add(candidate);
            }
        }
        this.strategies = supported;
    }

    @Override
    public void configureTlsExtensions(final SSLSocket sslSocket, final String hostname, final List protocols) {
        // Only the first matching adapter is used; when none matches, the method leaves the socket
        // untouched.
        SocketAdapter strategy = null;
        for (SocketAdapter adapter : this.strategies) {
            if (adapter.matchesSocket(sslSocket)) {
                strategy = adapter;
                break;
            }
        }

        if (strategy != null) {
            strategy.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public boolean isCleartextTrafficPermitted(final String hostname) {
        // The answer comes from the platform network security policy for that host.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    @Override
    public CertificateChainCleaner buildCertificateChainCleaner(final X509TrustManager trustManager) {
        AndroidCertificateChainCleaner cleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);
        // Falls back to the base Platform cleaner when the Android one can't be built.
        if (cleaner == null) {
            return super.buildCertificateChainCleaner(trustManager);
        }
        return cleaner;
    }

    @Override
    public String getSelectedProtocol(final SSLSocket sslSocket) {
        SocketAdapter selected = null;
        for (SocketAdapter adapter : this.strategies) {
            if (adapter.matchesSocket(sslSocket)) {
                selected = adapter;
                break;
            }
        }
        // No matching adapter means no negotiated protocol can be reported for this socket.
        if (selected == null) {
            return null;
        }
        return selected.getSelectedProtocol(sslSocket);
    }

    static {
        Companion = new Factory();
        // Evaluated once when the class loads; Build.VERSION_CODES.Q is API level 29.
        SUPPORTED = (Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }

    public static final class Factory
    {
        public final boolean isSupported() {
            return AndroidTlsPlatform.SUPPORTED;
        }

        public final Platform buildIfSupported() {
            // Returns null rather than an instance on devices that are not supported.
            return isSupported() ? new AndroidTlsPlatform() : null;
        }

        /**
         * Private, so Companion is the only instance.
         */
        private Factory() {
        }
    }
}
