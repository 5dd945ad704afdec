/*
 * Builds the CAdES revocation-values attribute, which carries the revocation data itself, such as
 * CRLs or OCSP responses, for the looked-up certificates. The list is kept by reference and is
 * turned into the encoded value only when setValue runs.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.asn.cms.RevocationValues;

public class RevocationValuesAttribute extends AttributeValue {

    /**
     * Same list type as the certificate-values attribute, so one lookup result can feed both.
     */
    private final List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList;

    public RevocationValuesAttribute(List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList) {
        this.certRevocationInfoList = certRevocationInfoList;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_ets_revocationValues;
    }

    @Override
    public boolean isSigned() {
        // Unsigned in CAdES, so the revocation data can be added after signing.
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        RevocationValues revocationValues = AttributeUtil.createRevocationValues(certRevocationInfoList);
        _setValue(revocationValues);

    }
}
