// Replaces the e-signature API's CAdES signature of the format-neutral signature API: one signer of a CAdESContainer;
// upgrades go to cmssignature.signature.Signer.convert with the container's parameters.
package tr.gov.norverix.uekae.esya.api.signature.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public class CAdESSignature implements Signature {

    private final CAdESContainer mContainer;
    private final int mIndex;

    CAdESSignature(CAdESContainer aContainer, int aIndex) {
        mContainer = aContainer;
        mIndex = aIndex;
    }

    /** The certificate of the signer's SignerIdentifier among the SignedData's certificates; null when absent. */
    @Override
    public ECertificate getSignerCertificate() {
        try {
            CMSSignedData cms = new CMSSignedData(mContainer.getSignedData().getEncoded());
            SignerInformation signer = new ArrayList<>(cms.getSignerInfos().getSigners()).get(mIndex);
            Collection<X509CertificateHolder> matches = cms.getCertificates().getMatches(signer.getSID());
            return matches.isEmpty() ? null : new ECertificate(matches.iterator().next().getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    /** ES_T .. ES_XL as the CAdES types of the same name; ES_A with an archive time stamp (v2). */
    @Override
    public void upgrade(SignatureType aType) throws SignatureException {
        List<String> names = List.of("ES_BES", "ES_EPES", "ES_T", "ES_C", "ES_X_Type1", "ES_X_Type2", "ES_XL", "ES_XL_Type1", "ES_XL_Type2", "ES_A");
        ESignatureType[] types = {ESignatureType.TYPE_BES, ESignatureType.TYPE_EPES, ESignatureType.TYPE_EST, ESignatureType.TYPE_ESC,
            ESignatureType.TYPE_ESX_Type1, ESignatureType.TYPE_ESX_Type2, ESignatureType.TYPE_ESXLong, ESignatureType.TYPE_ESXLong_Type1,
            ESignatureType.TYPE_ESXLong_Type2, ESignatureType.TYPE_ESAv2};
        try {
            convert(types[names.indexOf(aType.name())]);
        } catch (CMSSignatureException e) {
            throw new SignatureException("CAdES imzası yükseltilemedi: " + e.getMessage(), e);
        }
    }

    @Override
    public void addArchiveTimestamp() throws SignatureException, CMSSignatureException {
        convert(ESignatureType.TYPE_ESAv2);
    }

    private void convert(ESignatureType aType) throws SignatureException, CMSSignatureException {
        mContainer.getSignedData().getSignerList().get(mIndex).convert(aType, mContainer.parameters(getSignerCertificate()));
    }
}
