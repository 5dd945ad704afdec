// Replaces the e-signature API's generated CMS OID constants (_cmsValues, RFC 5652).
package tr.gov.norverix.uekae.esya.asn.cms;

public final class _cmsValues {

    public static final int[] id_signedData = { 1, 2, 840, 113549, 1, 7, 2 };

    private _cmsValues() {
    }
}
