/*
 * Obtains a signature time-stamp: setValue hashes the signer's signature value, sends that hash to
 * a time-stamp service described by the settings, and stores the returned token as the attribute
 * value. The signer info must already hold its signature when setValue runs, because the signature
 * bytes are what gets hashed. Each call makes a new request through a new client.
 */
package tr.gov.quabeto.kep.signature.norverix.cades.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETimeStampResponse;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSClient;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;

public class SignatureTimeStampAttribute extends AttributeValue {

    private final TSSettings tsSettings;
    private final ESignerInfo signerInfo;
    private final DigestAlg digestAlg;

    public SignatureTimeStampAttribute(TSSettings tsSettings, ESignerInfo signerInfo, DigestAlg digestAlg) {
        this.tsSettings = tsSettings;
        this.signerInfo = signerInfo;
        this.digestAlg = digestAlg;
    }

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_signatureTimeStampToken;
    }

    @Override
    public boolean isSigned() {
        // Unsigned: it covers the signature value, so it cannot be part of the data that value
        // signs.
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {

        TSClient tsClient = null;
        try {
            tsClient = new TSClient();

            // The time-stamp covers the signature, not the content; this digest is the message
            // imprint the service signs.
            byte[] timestampData = DigestUtil.digest(digestAlg, signerInfo.getSignature());
            ETimeStampResponse timeStampResponse = tsClient.timestamp(timestampData, tsSettings);
            // The stored value is the object inside the response's ContentInfo, the time-stamp
            // token itself.
            _setValue(timeStampResponse.getContentInfo().getObject());
        } catch (ESYAException e) {
            throw new CMSSignatureException(e);
        }

    }
}
