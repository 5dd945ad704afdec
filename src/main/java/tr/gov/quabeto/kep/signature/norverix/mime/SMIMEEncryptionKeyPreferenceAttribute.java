/*
 * Produces a signed CMS attribute that names the preferred encryption key by its certificate
 * issuer and serial number. The constructor only stores both values, and setValue builds the ASN.1
 * structure and hands it to _setValue. The issuer-and-serial choice is filled only when an issuer
 * is present, so a null issuer still yields an attribute whose value has no choice set.
 */
package tr.gov.quabeto.kep.signature.norverix.mime;

import com.objsys.asn1j.runtime.Asn1BigInteger;
import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import java.math.BigInteger;

import tr.gov.norverix.uekae.esya.api.asn.x509.EName;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.api.common.OID;
import tr.gov.norverix.uekae.esya.asn.cms.IssuerAndSerialNumber;
import tr.gov.norverix.uekae.esya.asn.cms.SMIMEEncryptionKeyPreference;

public class SMIMEEncryptionKeyPreferenceAttribute extends AttributeValue {
    private final EName issuerName;
    /**
     * Read only when issuerName is non-null; with a null issuer this value is ignored.
     */
    private final BigInteger serialNumber;

    public SMIMEEncryptionKeyPreferenceAttribute(EName issuerName, BigInteger serialNumber) {
        this.issuerName = issuerName;
        this.serialNumber = serialNumber;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        int[] oid = OID.parse("1.2.840.113549.1.9.16.2.11").getValue();
        return new Asn1ObjectIdentifier(oid);
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        SMIMEEncryptionKeyPreference smimeEncryptionKeyPreference = new SMIMEEncryptionKeyPreference();

        // Without an issuer the preference is left empty
        if (issuerName != null) {
            IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
            // Takes the issuer's underlying ASN.1 name object, so the encoded issuer is exactly
            // what the EName wraps.
            issuerAndSerialNumber.issuer = issuerName.getObject();
            issuerAndSerialNumber.serialNumber = new Asn1BigInteger(serialNumber);
            smimeEncryptionKeyPreference.set_issuerAndSerialNumber(issuerAndSerialNumber);
        }
        // Set value of the class object
        this._setValue(smimeEncryptionKeyPreference);
    }
}
