/*
 * Supplies the signed signing-time attribute, encoding a calendar value as an X.509 Time in its
 * UTCTime form.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1UTCTime;

import java.util.Calendar;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.asn.x509.Time;

public class SigningTimeAttribute extends AttributeValue{

    private Calendar signingTime;

    public SigningTimeAttribute(Calendar signingTime) {
        this.signingTime = signingTime;
    }

    public SigningTimeAttribute() {
        // Captures the current time when the object is built, not when setValue runs, so any delay
        // between the two does not show in the attribute.
        signingTime = Calendar.getInstance();
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_signingTime;
    }

    @Override
    public boolean isSigned() {
        // Signed, so the claimed signing time is covered by the signature.
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        // UTCTime keeps a two-digit year and under X.509 rules covers only 1950 through 2049; the
        // GeneralizedTime branch of Time is not used here.
        Asn1UTCTime utcTime = new Asn1UTCTime();
        utcTime.setTime(signingTime);

        Time time = new Time();
        time.set_utcTime(utcTime);

        _setValue(time);
    }
}
