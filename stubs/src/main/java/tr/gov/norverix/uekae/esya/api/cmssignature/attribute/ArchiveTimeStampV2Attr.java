// Replaces the e-signature API's ArchiveTimeStampV2Attr: the unsigned archive time-stamp v2 (CAdES-A, ETSI TS 101 733);
// built as ArchiveTimeStampAttr builds v1, over the data in its v2 form (TimeStampUtil).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

public class ArchiveTimeStampV2Attr extends ArchiveTimeStampAttr {

    public static final Asn1ObjectIdentifier OID = AttributeOIDs.id_aa_ets_archiveTimestampV2;

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return OID;
    }

    @Override
    protected boolean isV2() {
        return true;
    }
}
