// Replaces the e-signature API's SignaturePolicyIdentifierAttr: the signed signature-policy-identifier attribute of a
// Turkish profile (ETSI TS 101 733): the profile's policy OID and the SHA-256 hash of the policy document, read from
// the class path resource POLICY_DOCUMENT (the profile guide the configuration serves for the policy URNs).
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import java.io.InputStream;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignaturePolicyIdentifier;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.profile.TurkishESigProfile;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;
import tr.gov.norverix.uekae.esya.api.common.OID;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

public class SignaturePolicyIdentifierAttr extends AttributeValue {

    public static final String POLICY_DOCUMENT = "config/profiller/Elektronik_Imza_Kullanim_Profilleri_Rehberi.pdf";

    private final TurkishESigProfile mProfile;

    public SignaturePolicyIdentifierAttr(TurkishESigProfile aProfile) {
        mProfile = aProfile;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_ets_sigPolicyId;
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        if (mProfile == null || mProfile.getOID() == null) {
            throw new CMSSignatureException(mProfile + " profilinin imza politikası tanımlayıcısı yok");
        }
        byte[] document;
        try (InputStream in = SignaturePolicyIdentifierAttr.class.getClassLoader().getResourceAsStream(POLICY_DOCUMENT)) {
            if (in == null) {
                throw new CMSSignatureException("İmza politikası belgesi sınıf yolunda bulunamadı: " + POLICY_DOCUMENT);
            }
            document = in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new CMSSignatureException("İmza politikası belgesi okunamadı: " + POLICY_DOCUMENT, e);
        }
        OtherHashAlgAndValue hash = new OtherHashAlgAndValue(CMSUtil.toAlgorithmIdentifier(DigestAlg.SHA256),
                new DEROctetString(CMSUtil.digest(DigestAlg.SHA256, document)));
        _setValue(new SignaturePolicyIdentifier(new SignaturePolicyId(new ASN1ObjectIdentifier(new OID(mProfile.getOID()).toString()), hash)));
    }
}
