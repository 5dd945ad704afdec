// Replaces the e-signature API's AttributeOIDs: object identifiers of the CMS and CAdES attributes (RFC 5652, 5035, 5126).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

public class AttributeOIDs {
    private static final int[] PKCS9 = {1, 2, 840, 113549, 1, 9};

    public static final Asn1ObjectIdentifier id_data = new Asn1ObjectIdentifier(new int[]{1, 2, 840, 113549, 1, 7, 1});
    public static final Asn1ObjectIdentifier id_contentType = pkcs9(3);
    public static final Asn1ObjectIdentifier id_messageDigest = pkcs9(4);
    public static final Asn1ObjectIdentifier id_signingTime = pkcs9(5);
    public static final Asn1ObjectIdentifier id_aa_signatureTimeStampToken = pkcs9(16, 2, 14);
    public static final Asn1ObjectIdentifier id_aa_ets_sigPolicyId = pkcs9(16, 2, 15);
    public static final Asn1ObjectIdentifier id_aa_ets_certificateRefs = pkcs9(16, 2, 21);
    public static final Asn1ObjectIdentifier id_aa_ets_revocationRefs = pkcs9(16, 2, 22);
    public static final Asn1ObjectIdentifier id_aa_ets_certValues = pkcs9(16, 2, 23);
    public static final Asn1ObjectIdentifier id_aa_ets_revocationValues = pkcs9(16, 2, 24);
    public static final Asn1ObjectIdentifier id_aa_ets_escTimeStamp = pkcs9(16, 2, 25);
    public static final Asn1ObjectIdentifier id_aa_ets_certCRLTimestamp = pkcs9(16, 2, 26);
    public static final Asn1ObjectIdentifier id_aa_ets_archiveTimestamp = pkcs9(16, 2, 27);
    public static final Asn1ObjectIdentifier id_aa_signingCertificateV2 = pkcs9(16, 2, 47);
    public static final Asn1ObjectIdentifier id_aa_ets_archiveTimestampV2 = pkcs9(16, 2, 48);

    static Asn1ObjectIdentifier pkcs9(int... aArcs) {
        int[] arcs = new int[PKCS9.length + aArcs.length];
        System.arraycopy(PKCS9, 0, arcs, 0, PKCS9.length);
        System.arraycopy(aArcs, 0, arcs, PKCS9.length, aArcs.length);
        return new Asn1ObjectIdentifier(arcs);
    }
}
