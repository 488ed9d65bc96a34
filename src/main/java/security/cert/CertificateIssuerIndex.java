/*
 * Indexes trusted CA certificates by subject name so that, for a given certificate, the CA that
 * issued and signed it can be found. The constructor groups the certificates into sets keyed by
 * subject principal. Lookup picks the set matching the certificate's issuer principal and returns
 * the first member whose public key verifies the signature. Equality and hashing depend only on
 * that map.
 */
package security.cert;

import kotlin.jvm.internal.Intrinsics;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class CertificateIssuerIndex implements TrustRootIndex {

    // CA certificates grouped by their subject principal
    private final Map issuersBySubject;

    /**
     * Certificates that share a subject go into one insertion-ordered set, so lookup tries them in
     * the order given. An equal certificate passed twice is kept once. An empty array gives an
     * empty map, so every lookup returns null.
     */
    public CertificateIssuerIndex(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        Map linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : caCerts) {
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
            Object linkedHashSet = linkedHashMap.get(subjectX500Principal);
            if (linkedHashSet == null) {
                linkedHashSet = new LinkedHashSet();
                linkedHashMap.put(subjectX500Principal, linkedHashSet);
            }
            ((Set) linkedHashSet).add(x509Certificate);
        }
        this.issuersBySubject = linkedHashMap;
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate x509Certificate) {
        Intrinsics.checkNotNullParameter(x509Certificate, "cert");
        // Returns null at once when no CA has a subject equal to this certificate's issuer.
        Set<X509Certificate> set = (Set) this.issuersBySubject.get(x509Certificate.getIssuerX500Principal());
        if (set == null) {
            return null;
        }
        for (X509Certificate candidate : set) {
            // verify throws when the key does not match or the signature is bad, and any exception
            // moves on to the next candidate. With two CAs of the same subject but different keys,
            // the first whose key verifies is returned; if none does, the result is null.
            try {
                x509Certificate.verify(candidate.getPublicKey());
                return candidate;
            } catch (Exception e) {
                // not signed by this candidate, try the next one
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two indexes are equal when their maps hold equal sets under equal principals, regardless
        // of insertion order.
        return obj == this || ((obj instanceof CertificateIssuerIndex) && Intrinsics.areEqual(((CertificateIssuerIndex) obj).issuersBySubject, this.issuersBySubject));
    }

    @Override
    public int hashCode() {
        return this.issuersBySubject.hashCode();
    }
}
