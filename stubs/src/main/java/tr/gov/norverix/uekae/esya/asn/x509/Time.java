// Replaces the e-signature API's generated ASN.1 class Time (X.509 CHOICE of UTCTime and GeneralizedTime).
package tr.gov.norverix.uekae.esya.asn.x509;

import com.objsys.asn1j.runtime.Asn1UTCTime;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class Time extends BcAsn1Type {

    /** No alternative chosen yet. */
    public Time() {
    }

    public void set_utcTime(Asn1UTCTime utcTime) {
        setASN1(toASN1(utcTime));
    }
}
