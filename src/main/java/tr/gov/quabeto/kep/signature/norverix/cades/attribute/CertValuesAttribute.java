/*
 * Builds the CAdES certificate-values attribute, which carries the certificates themselves, from a
 * list of certificate and revocation lookups. The list is kept by reference and is read only when
 * setValue runs, so its contents at that moment are what gets encoded.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.asn.cms.CertificateValues;

public class CertValuesAttribute extends AttributeValue {

    /**
     * Shared with the other validation-data attributes that take the same list type; nothing here
     * copies it.
     */
    private final List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList;

    public CertValuesAttribute(List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList) {
        this.certRevocationInfoList = certRevocationInfoList;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_ets_certValues;
    }

    @Override
    public boolean isSigned() {
        // False because certificate values are an unsigned attribute in CAdES and sit outside the
        // data the signer signs.
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        CertificateValues certificateValues = AttributeUtil.createCertificateValues(certRevocationInfoList);

        _setValue(certificateValues);

    }
}
