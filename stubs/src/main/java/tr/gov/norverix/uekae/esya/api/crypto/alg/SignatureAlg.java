// Replaces the e-signature API's signature algorithm descriptor (api.crypto.alg.SignatureAlg).
package tr.gov.norverix.uekae.esya.api.crypto.alg;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import tr.gov.norverix.uekae.esya.api.asn.x509.EAlgorithmIdentifier;

public enum SignatureAlg {
    RSA_SHA1("RSA-with-SHA1", DigestAlg.SHA1, PKCSObjectIdentifiers.sha1WithRSAEncryption),
    RSA_SHA224("RSA-with-SHA224", DigestAlg.SHA224, PKCSObjectIdentifiers.sha224WithRSAEncryption),
    RSA_SHA256("RSA-with-SHA256", DigestAlg.SHA256, PKCSObjectIdentifiers.sha256WithRSAEncryption),
    RSA_SHA384("RSA-with-SHA384", DigestAlg.SHA384, PKCSObjectIdentifiers.sha384WithRSAEncryption),
    RSA_SHA512("RSA-with-SHA512", DigestAlg.SHA512, PKCSObjectIdentifiers.sha512WithRSAEncryption),
    /** RSASSA-PSS; its digest comes from the parameters, SHA-256 when none are given. */
    RSA_PSS("RSAPSS", DigestAlg.SHA256, PKCSObjectIdentifiers.id_RSASSA_PSS),
    ECDSA_SHA1("ECDSA-with-SHA1", DigestAlg.SHA1, X9ObjectIdentifiers.ecdsa_with_SHA1),
    ECDSA_SHA224("ECDSA-with-SHA224", DigestAlg.SHA224, X9ObjectIdentifiers.ecdsa_with_SHA224),
    ECDSA_SHA256("ECDSA-with-SHA256", DigestAlg.SHA256, X9ObjectIdentifiers.ecdsa_with_SHA256),
    ECDSA_SHA384("ECDSA-with-SHA384", DigestAlg.SHA384, X9ObjectIdentifiers.ecdsa_with_SHA384),
    ECDSA_SHA512("ECDSA-with-SHA512", DigestAlg.SHA512, X9ObjectIdentifiers.ecdsa_with_SHA512);

    private final String name;
    private final DigestAlg digestAlg;
    private final ASN1ObjectIdentifier oid;

    SignatureAlg(String name, DigestAlg digestAlg, ASN1ObjectIdentifier oid) {
        this.name = name;
        this.digestAlg = digestAlg;
        this.oid = oid;
    }

    /** The constant whose name ("RSA-with-SHA256") or constant name ("RSA_SHA256") is given, ignoring case; else null. */
    public static SignatureAlg fromName(String name) {
        for (SignatureAlg alg : values()) {
            if (alg.name.equalsIgnoreCase(name) || alg.name().equalsIgnoreCase(name)) {
                return alg;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public DigestAlg getDigestAlg() {
        return digestAlg;
    }

    /**
     * The signatureAlgorithm field of a SignerInfo: RSA PKCS#1 with NULL parameters, ECDSA without, RSA-PSS
     * with its RSASSA-PSS-params (from a PSSParameterSpec, else SHA-256, MGF1 with SHA-256 and a 32-byte salt).
     */
    public EAlgorithmIdentifier toAlgorithmIdentifier(AlgorithmParameterSpec params) {
        if (this == RSA_PSS) {
            PSSParameterSpec pss = params instanceof PSSParameterSpec ? (PSSParameterSpec) params
                    : new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
            String mgfDigest = pss.getMGFParameters() instanceof MGF1ParameterSpec
                    ? ((MGF1ParameterSpec) pss.getMGFParameters()).getDigestAlgorithm() : pss.getDigestAlgorithm();
            AlgorithmIdentifier hash = DigestAlg.fromName(pss.getDigestAlgorithm()).toAlgorithmIdentifier().toASN1();
            AlgorithmIdentifier mgf = new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1,
                    DigestAlg.fromName(mgfDigest).toAlgorithmIdentifier().toASN1());
            return new EAlgorithmIdentifier(new AlgorithmIdentifier(oid, new RSASSAPSSparams(hash, mgf,
                    new ASN1Integer(pss.getSaltLength()), new ASN1Integer(pss.getTrailerField()))));
        }
        return new EAlgorithmIdentifier(name.startsWith("RSA") ? new AlgorithmIdentifier(oid, DERNull.INSTANCE)
                : new AlgorithmIdentifier(oid));
    }
}
