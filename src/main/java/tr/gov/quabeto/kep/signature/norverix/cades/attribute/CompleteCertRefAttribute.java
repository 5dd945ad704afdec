/*
 * Builds the CAdES complete-certificate-references attribute from a list of certificate and
 * revocation lookups. It holds hashed references to the certificates rather than the certificates,
 * each built with the given digest algorithm. The list and algorithm are read only when setValue
 * runs, so the list's contents at that moment decide the encoded value.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeUtil;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.asn.cms.CompleteCertificateRefs;

public class CompleteCertRefAttribute extends AttributeValue {

    private final List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList;
    /**
     * Algorithm handed to the library for the reference hashes; the same list hashed with another
     * algorithm gives a different attribute value.
     */
    private final DigestAlg digestAlg;

    public CompleteCertRefAttribute(List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList, DigestAlg digestAlg) {
        this.certRevocationInfoList = certRevocationInfoList;
        this.digestAlg = digestAlg;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_ets_certificateRefs;
    }

    @Override
    public boolean isSigned() {
        // Unsigned in CAdES, so adding these references does not touch the signed data.
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        CompleteCertificateRefs completeCertificateRefs = AttributeUtil.createCertificateReferences(certRevocationInfoList, digestAlg);

        _setValue(completeCertificateRefs);

    }
}
