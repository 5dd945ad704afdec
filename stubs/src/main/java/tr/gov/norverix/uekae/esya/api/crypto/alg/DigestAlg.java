// Replaces the e-signature API's digest algorithm descriptor (api.crypto.alg.DigestAlg); digests run on the JDK.
package tr.gov.norverix.uekae.esya.api.crypto.alg;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.x509.EAlgorithmIdentifier;
import tr.gov.norverix.uekae.esya.api.common.OID;

public enum DigestAlg {
    SHA1("SHA-1", "1.3.14.3.2.26", 20),
    SHA224("SHA-224", "2.16.840.1.101.3.4.2.4", 28),
    SHA256("SHA-256", "2.16.840.1.101.3.4.2.1", 32),
    SHA384("SHA-384", "2.16.840.1.101.3.4.2.2", 48),
    SHA512("SHA-512", "2.16.840.1.101.3.4.2.3", 64);

    private final String name;
    private final String oid;
    private final int length;

    DigestAlg(String name, String oid, int length) {
        this.name = name;
        this.oid = oid;
        this.length = length;
    }

    /**
     * The constant named by a JCA name ("SHA-256") or its short form ("SHA256", "sha-256"); null when unknown.
     */
    public static DigestAlg fromName(String name) {
        if (name == null) {
            return null;
        }
        String key = name.replace("-", "").replace("_", "").toUpperCase();
        for (DigestAlg alg : values()) {
            if (alg.name().equals(key)) {
                return alg;
            }
        }
        return null;
    }

    /** The JCA name, accepted by MessageDigest.getInstance. */
    public String getName() {
        return name;
    }

    public int[] getOID() {
        return OID.parse(oid).getValue();
    }

    /** Output length in bytes. */
    public int getLength() {
        return length;
    }

    /** AlgorithmIdentifier with absent parameters (RFC 5754). */
    public EAlgorithmIdentifier toAlgorithmIdentifier() {
        return new EAlgorithmIdentifier(new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid)));
    }
}
