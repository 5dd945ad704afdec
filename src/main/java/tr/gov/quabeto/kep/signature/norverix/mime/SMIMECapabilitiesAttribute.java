/*
 * Builds a signed CMS attribute that lists S/MIME capabilities from a list of dotted OID strings.
 * getAttributeOID returns the attribute's fixed identifier, isSigned marks it for the signed
 * attribute set, and setValue turns each configured string into one capability entry and stores
 * the resulting array through _setValue. The list is only read when setValue runs, not in the
 * constructor.
 */
package tr.gov.quabeto.kep.signature.norverix.mime;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.api.common.OID;
import tr.gov.norverix.uekae.esya.asn.cms.SMIMECapabilities;
import tr.gov.norverix.uekae.esya.asn.cms.SMIMECapability;

public class SMIMECapabilitiesAttribute extends AttributeValue {

    /**
     * Held by reference, not copied, so changes the caller makes to the list before setValue runs
     * appear in the encoded attribute.
     */
    private final List<String> smimeCapabilityVector;

    public SMIMECapabilitiesAttribute(List<String> smimeCapabilityVector) {
        this.smimeCapabilityVector = smimeCapabilityVector;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        int[] oid = OID.parse("1.2.840.113549.1.9.15").getValue();
        return new Asn1ObjectIdentifier(oid);
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        // Entries keep the list's order; an empty list gives an empty capabilities array, and a
        // null list fails with NullPointerException at the loop.
        List<SMIMECapability> smimeCapabilities = new ArrayList<>();
        // One capability per configured OID
        for (String smimePair : smimeCapabilityVector) {
            smimeCapabilities.add(
                    new SMIMECapability(new Asn1ObjectIdentifier(OID.parse(smimePair).getValue()))
            );
        }
        // Add capabilities to the SMIME capabilities array
        SMIMECapabilities smimeCapabilitiesObj = new SMIMECapabilities(smimeCapabilities.toArray(new SMIMECapability[smimeCapabilities.size()]));
        // Set as the value of the class object
        this._setValue(smimeCapabilitiesObj);
    }
}
