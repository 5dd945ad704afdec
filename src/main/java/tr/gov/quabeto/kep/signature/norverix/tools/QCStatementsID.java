/*
 * Works out a display label for the provider that issued a certificate. The certificate-policies
 * extension is checked first, matching each policy identifier against the identifier constants
 * held here. When that extension is absent, the issuer name's string is scanned for known
 * substrings instead. The class holds only constants and static methods and cannot be
 * instantiated.
 */
package tr.gov.quabeto.kep.signature.norverix.tools;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificatePolicies;
import tr.gov.norverix.uekae.esya.api.asn.x509.EExtensions;
import tr.gov.norverix.uekae.esya.asn.x509.PolicyInformation;

public final class QCStatementsID {

    private QCStatementsID(){}

    /**
     * Policy identifiers matched by getEshsName; the mobile and test variants each get a label of
     * their own.
     */
    public static final ASN1ObjectIdentifier NES_ILKE_KAMUSM = new ASN1ObjectIdentifier("2.16.792.1.2.1.1.5.7.1.1");
    public static final ASN1ObjectIdentifier NES_ILKE_KAMUSM_MOBIL = new ASN1ObjectIdentifier("2.16.792.1.2.1.1.5.7.1.8");
    public static final ASN1ObjectIdentifier NES_ILKE_KAMUSM_TEST = new ASN1ObjectIdentifier("2.16.792.1.2.1.1.5.7.1.4.1");

    public static final ASN1ObjectIdentifier NES_ILKE_EGUVEN = new ASN1ObjectIdentifier("2.16.792.3.0.1.1.1.2");
    public static final ASN1ObjectIdentifier NES_ILKE_EGUVEN_MOBIL = new ASN1ObjectIdentifier("2.16.792.3.0.1.1.1.3");
    public static final ASN1ObjectIdentifier NES_ILKE_TURKTRUST = new ASN1ObjectIdentifier("2.16.792.3.0.3.1.1.1");
    public static final ASN1ObjectIdentifier NES_ILKE_ETUGRA = new ASN1ObjectIdentifier("2.16.792.3.0.4.1.1.1");
    public static final ASN1ObjectIdentifier NES_ILKE_EIMZATR_1 = new ASN1ObjectIdentifier("2.16.792.3.0.10.10.1.1");
    public static final ASN1ObjectIdentifier NES_ILKE_EIMZATR_2 = new ASN1ObjectIdentifier("2.16.792.3.0.10.10.2.1");

    public static final ASN1ObjectIdentifier KAMUSM_MALI_MUHUR_ILKE = new ASN1ObjectIdentifier("2.16.792.1.2.1.1.5.7.4.1");
    public static final ASN1ObjectIdentifier NES_ILKE_ASYM = new ASN1ObjectIdentifier("2.16.792.1.2.1.1.5.2.1.2");

    public static String getEshsName(ECertificate certificate) {
        EExtensions extensions = certificate.getExtensions();
        ECertificatePolicies certificatePolicies = extensions.getCertificatePolicies();
        // Only a missing extension leads to the issuer-name fallback; an extension that is present
        // but holds no known policy returns null rather than the fallback label.
        if (certificatePolicies != null) {
            String issuerName = null;
            // The certificate's own policy order decides the result: the first policy matching any
            // constant wins and break ends the scan, so the order of the else-if chain matters
            // only within one policy.
            for (int index = 0; index < certificatePolicies.getPolicyInformationCount(); index++) {
                PolicyInformation policyInformation = certificatePolicies.getPolicyInformation(index);
                // The string that toXMLValue gives is compared by exact equality with each
                // constant's getId() form.
                String certificateID = policyInformation.policyIdentifier.toXMLValue();
                if (certificateID.equals(NES_ILKE_KAMUSM.getId())) {
                    issuerName = "Tübitak";
                    break;
                } else if (certificateID.equals(NES_ILKE_KAMUSM_TEST.getId())) {
                    issuerName = "Tübitak Test";
                    break;
                } else if (certificateID.equals(KAMUSM_MALI_MUHUR_ILKE.getId())) {
                    issuerName = "Tübitak Mali Mühür";
                    break;
                } else if (certificateID.equals(NES_ILKE_KAMUSM_MOBIL.getId())) {
                    issuerName = "Tübitak Mobil";
                    break;
                } else if (certificateID.equals(NES_ILKE_EGUVEN.getId())) {
                    issuerName = "e-Güven";
                    break;
                } else if (certificateID.equals(NES_ILKE_EGUVEN_MOBIL.getId())) {
                    issuerName = "e-Güven Mobil";
                    break;
                } else if (certificateID.equals(NES_ILKE_EIMZATR_1.getId()) ||
                        certificateID.equals(NES_ILKE_EIMZATR_2.getId())) {
                    issuerName = "e-imzaTR";
                    break;
                } else if (certificateID.equals(NES_ILKE_ETUGRA.getId())) {
                    issuerName = "e-Tuğra";
                    break;
                } else if (certificateID.equals(NES_ILKE_TURKTRUST.getId())) {
                    issuerName = "Türktrust";
                    break;
                } else if (certificateID.equals(NES_ILKE_ASYM.getId())) {
                    issuerName = "ASYM";
                    break;
                }
            }
            return issuerName;
        }
        // The issuer name's stringValue is the text the substring rules below search.
        return getEshsName(certificate.getIssuer().stringValue());
    }

    public static String getEshsName(String issuerCN) {
        // Case-sensitive substring tests run in a fixed order, so an issuer string holding
        // keywords of two branches gets the earlier branch's label; a null argument throws
        // NullPointerException from contains.
        if (issuerCN.contains("TÜRKTRUST") || issuerCN.contains("TURKTRUST")) {
            return "Türktrust";
        }
        else if (issuerCN.contains("e-Guven") || issuerCN.contains("E-GUVEN") || issuerCN.contains("TNB")) {
            return "e-Güven";
        }
        else if (issuerCN.contains("EBG") || issuerCN.contains("E-Tugra") || issuerCN.contains("E-Tuğra")) {
            return "e-Tuğra";
        }
        else if (issuerCN.contains("TÜBİTAK") || issuerCN.contains("UEKAE")) {
            return "Tübitak";
        }
        else if (issuerCN.contains("e-imzaTR")) {
            return "e-imzaTR";
        }
        // Fallback when no keyword matches, so unlike the policy path this overload never returns
        // null for non-null input.
        return "Bilinmeyen";
    }

}
