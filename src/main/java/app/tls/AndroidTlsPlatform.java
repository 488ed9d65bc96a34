package app.tls;

import kotlin.collections.CollectionsKt;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import app.tls.adapters.AndroidCertificateChainCleaner;
import app.tls.adapters.BouncyCastleSocketAdapter;
import app.tls.adapters.ConscryptSocketAdapter;
import app.tls.adapters.Jdk8SocketAdapter;
import app.tls.adapters.Jdk9SocketAdapter;
import app.tls.adapters.PlatformSocketAdapter;
import app.tls.adapters.SocketAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import security.cert.CertificateCleaner;

/**
 * Usable only on Android at API 29 or higher. Socket work goes to the first supported adapter that
 * matches the socket.
 */
public final class AndroidTlsPlatform extends ConfirmDialog
{
    public static final Factory Companion;
    private final List<SocketAdapter> strategies;
    private static final boolean SUPPORTED;

    public AndroidTlsPlatform() {
        super();
        // Order sets precedence: Conscrypt, then Jdk9, Jdk8 and BouncyCastle. listOfNotNull drops
        // only a null Conscrypt adapter, because the PlatformSocketAdapter wrappers are never
        // null. They rely on the isSupported filter below.
        List<SocketAdapter> candidates = CollectionsKt.listOfNotNull(new SocketAdapter[] { ConscryptSocketAdapter.Companion.buildIfSupported(), new PlatformSocketAdapter(Jdk9SocketAdapter.Companion.buildIfSupported()), new PlatformSocketAdapter(Jdk8SocketAdapter.Companion.buildIfSupported()), new PlatformSocketAdapter(BouncyCastleSocketAdapter.Companion.buildIfSupported()) });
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
        SocketAdapter strategy = null;
        // The first match wins, so list order decides which adapter configures the socket.
        for (SocketAdapter matchesSocket : this.strategies) {
            if (matchesSocket.matchesSocket(sslSocket)) {
                strategy = matchesSocket;
                break;
            }
        }

        SocketAdapter it = strategy;
        // With no matching adapter, no TLS extensions are set and the socket is left unchanged.
        if (it != null) {
            it.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public boolean isCleartextTrafficPermitted2(final String hostname) {
        final NetworkSecurityPolicy instance = NetworkSecurityPolicy.getInstance();
        // Defers to the per-host Android network security policy.
        return instance.isCleartextTrafficPermitted(hostname);
    }

    @Override
    public CertificateCleaner buildCertificateChainCleaner(final X509TrustManager trustManager) {
        AndroidCertificateChainCleaner cleaner = AndroidCertificateChainCleaner.Companion.make(trustManager);
        // Falls back to the superclass cleaner when no Android-specific cleaner can be made for
        // this trust manager.
        if (cleaner == null) {
            return super.buildCertificateChainCleaner(trustManager);
        }
        return cleaner;
    }

    @Override
    public String getSelectedProtocol(final SSLSocket sslSocket) {
        SocketAdapter selected = null;
        for (SocketAdapter matchesSocket : this.strategies) {
            if (matchesSocket.matchesSocket(sslSocket)) {
                selected = matchesSocket;
                break;
            }
        }
        SocketAdapter it = selected;
        // Null means no adapter claims this socket, so no negotiated protocol is reported.
        if (it == null) {
            return null;
        }
        return it.getSelectedProtocol(sslSocket);
    }

    static {
        Companion = new Factory();
        // Evaluated once at class load.
        SUPPORTED = (ConfirmDialog.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29);
    }

    public static final class Factory
    {
        public final boolean isSupported() {
            return AndroidTlsPlatform.SUPPORTED;
        }

        public final ConfirmDialog buildIfSupported() {
            return isSupported() ? new AndroidTlsPlatform() : null;
        }

        private Factory() {
        }
    }
}
