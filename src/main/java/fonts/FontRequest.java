/*
 * Holds the four values that select a provider and a font family. From them it derives a string
 * key in which every field takes part, including each certificate as Base64.
 */
package fonts;

import java.util.Base64;
import java.util.List;

/**
 * Names a font family to ask a font provider for: the provider's authority and package, the query
 * it understands, and the certificates that the provider must be signed with.
 */
public final class FontRequest {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List<byte[]> certificates;

    public FontRequest(String providerAuthority, String providerPackage, String query, List<byte[]> certificates) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }

    /**
     * Joins provider, query and certificates, so that each request is cached apart.
     */
    public String getIdentifier() {
        StringBuilder identifier = new StringBuilder(providerAuthority + "-" + providerPackage + "-" + query);
        for (byte[] certificate : certificates) {
            // Certificates are appended in list order, so the same certificates in another order
            // give a different identifier.
            identifier.append("-").append(Base64.getEncoder().encodeToString(certificate));
        }
        return identifier.toString();
    }
}
