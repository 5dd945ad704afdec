// Replaces the e-signature API's SigningTimeAttr: the signed signing-time attribute (UTCTime up to 2049, GeneralizedTime after).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.util.Calendar;

import org.bouncycastle.asn1.cms.Time;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

public class SigningTimeAttr extends AttributeValue {

    private final Calendar mTime;

    public SigningTimeAttr(Calendar aTime) {
        mTime = aTime;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_signingTime;
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public void setValue() {
        _setValue(new Time(mTime.getTime()));
    }
}
