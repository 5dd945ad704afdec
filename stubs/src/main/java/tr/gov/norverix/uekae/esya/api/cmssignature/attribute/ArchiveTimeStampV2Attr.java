// Replaces the e-signature API's ArchiveTimeStampV2Attr: the unsigned v2 archive time-stamp (ETSI TS 101 733); building it waits for the time-stamp levels.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public class ArchiveTimeStampV2Attr extends AttributeValue {

    public static final Asn1ObjectIdentifier OID = AttributeOIDs.id_aa_ets_archiveTimestampV2;

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return OID;
    }

    @Override
    public boolean isSigned() {
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        throw new CMSSignatureException("Arşiv zaman damgası henüz desteklenmiyor (ESA imza tipleri bu sürümde yok)");
    }
}
