/*
 * Builds the CAdES complete-revocation-references attribute, which lists hashed references to the
 * revocation data found for the certificates. The list and digest algorithm are kept as given and
 * are read only when setValue asks the library to build the references.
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
import tr.gov.norverix.uekae.esya.asn.cms.CompleteRevocationRefs;

public class CompleteRevRefAttribute extends AttributeValue {

    private final List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList;
    /**
     * Algorithm used for the revocation reference hashes; it should agree with the one used for
     * the matching certificate references when both attributes are built.
     */
    private final DigestAlg digestAlg;

    public CompleteRevRefAttribute(List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList, DigestAlg digestAlg) {
        this.certRevocationInfoList = certRevocationInfoList;
        this.digestAlg = digestAlg;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_ets_revocationRefs;
    }

    @Override
    public boolean isSigned() {
        // Unsigned in CAdES, added alongside the signature rather than inside the signed
        // attributes.
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        CompleteRevocationRefs completeRevocationRefs = AttributeUtil.createRevocationReferences(certRevocationInfoList, digestAlg);

        _setValue(completeRevocationRefs);

    }
}
