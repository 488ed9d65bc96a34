/*
 * Declares an abstract chain cleaner whose cleanChain takes a certificate chain and a hostname,
 * plus a companion factory. The factory does not return a subclass of this type. It asks the
 * OkHttp Platform for that library's CertificateChainCleaner, built from the given trust manager.
 */
package security.cert;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.CertificateChainCleaner;

public abstract class CertificateCleaner {
    public static final Companion Companion = new Companion(null);

    public abstract List cleanChain(List chain, String hostname);

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * The concrete cleaner comes from the Platform found at runtime, so behaviour varies by
         * platform.
         */
        public final CertificateChainCleaner create(X509TrustManager trustManager) {
            Intrinsics.checkNotNullParameter(trustManager, "trustManager");
            return Platform.Companion.get().buildCertificateChainCleaner(trustManager);
        }
    }
}
