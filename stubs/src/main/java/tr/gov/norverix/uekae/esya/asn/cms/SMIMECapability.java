// Replaces the e-signature API's generated ASN.1 class SMIMECapability (S/MIME, RFC 8551), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class SMIMECapability extends BcAsn1Type {

    /** A capability without parameters. */
    public SMIMECapability(Asn1ObjectIdentifier capabilityID) {
        super(new org.bouncycastle.asn1.smime.SMIMECapability(new ASN1ObjectIdentifier(capabilityID.toXMLValue()), null));
    }
}
