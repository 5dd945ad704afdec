/*
 * Stateless helpers that pull single values out of an X509Certificate: its serial number, or the
 * first SERIALNUMBER= or CN= part of the subject or issuer name string.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import java.security.cert.X509Certificate;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public final class CertificateServiceUtil {

	private CertificateServiceUtil() {}
	
    //-------------------------------------------
    //Constants
    //-------------------------------------------
    private static final String SERIALNUMBER = "SERIALNUMBER=";
    private static final String CN = "CN=";
    
    //-------------------------------------------
    //Implemented Methods
    //-------------------------------------------
    
    public static String getCardSerialNumber(X509Certificate certificate) throws TCKKAPIException
    {
        // BigInteger.toString gives base ten, so a serial of 0x1F comes back as "31".
        return certificate.getSerialNumber().toString();
    }
    
    public static String getTCKimlikNumarasi(X509Certificate certificate) throws TCKKAPIException
    {
        // The name is split at every comma and each part is trimmed, so "CN=A B, SERIALNUMBER=123"
        // yields "123". The first match wins, and null means no such attribute was found.
        for (String subjectDN : certificate.getSubjectDN().getName().split(",")) {
            subjectDN = subjectDN.trim();
            if (subjectDN.startsWith(SERIALNUMBER)) {
                return subjectDN.substring(SERIALNUMBER.length());
            }
        }
        return null;
    }

    public static String getAdiVeSoyadi(X509Certificate certificate) throws TCKKAPIException
    {
        for (String subjectDN : certificate.getSubjectDN().getName().split(",")) {
            subjectDN = subjectDN.trim();
            if (subjectDN.startsWith(CN)) {
                return subjectDN.substring(CN.length());
            }
        }
        return null;
    }

    public static String getCertificateIssuer(X509Certificate certificate) throws TCKKAPIException
    {
        for (String issuerDN : certificate.getIssuerDN().getName().split(",")) {
            issuerDN = issuerDN.trim();
            // Same scan as the subject lookups but over the issuer name, returning the issuer's
            // first CN value or null.
            if (issuerDN.startsWith(CN)) {
                return issuerDN.substring(CN.length());
            }
        }
        return null;
    }

}
