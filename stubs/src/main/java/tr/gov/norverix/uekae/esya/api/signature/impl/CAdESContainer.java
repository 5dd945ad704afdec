// Replaces the e-signature API's CAdES container of the format-neutral signature API: a CMS SignedData read through
// cmssignature.BaseSignedData, its signers as Signatures, validated by SignedDataValidation. The context gives the
// detached content (Context.setData), the time-stamp settings and the validation policies (its Config).
package tr.gov.norverix.uekae.esya.api.signature.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignedDataValidation;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;
import tr.gov.norverix.uekae.esya.api.signature.ContainerValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.Context;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

public class CAdESContainer implements SignatureContainer {

    private final Context mContext;
    private final BaseSignedData mSignedData;
    private final List<Signature> mSignatures = new ArrayList<>();

    public CAdESContainer(InputStream aIn, Context aContext) throws SignatureException {
        mContext = aContext;
        try (InputStream in = aIn) {
            mSignedData = new BaseSignedData(in.readAllBytes());
            for (int i = 0; i < mSignedData.getSignerList().size(); i++) {
                mSignatures.add(new CAdESSignature(this, i));
            }
        } catch (IOException | CMSSignatureException e) {
            throw new SignatureException("CAdES imzası okunamadı: " + e.getMessage(), e);
        }
    }

    @Override
    public List<Signature> getSignatures() {
        return mSignatures;
    }

    @Override
    public Signature createSignature(ECertificate aSigningCert) throws SignatureException {
        throw new SignatureException("CAdES imzası bu yoldan atılmaz: cmssignature.BaseSignedData.addSigner kullanılır.");
    }

    @Override
    public ContainerValidationResult verifyAll() throws SignatureException {
        try {
            ContainerValidationResult result = new ContainerValidationResult();
            List<SignatureValidationResult> results = new SignedDataValidation().verify(mSignedData.getEncoded(), parameters(null))
                    .getSDValidationResults();
            for (int i = 0; i < results.size(); i++) {
                result.addResult(mSignatures.get(i), results.get(i).getResultType(), results.get(i).toString() + "\n");
            }
            return result;
        } catch (CMSSignatureException e) {
            throw new SignatureException("CAdES imzası doğrulanamadı: " + e.getMessage(), e);
        }
    }

    @Override
    public void write(OutputStream aOut) throws SignatureException {
        try {
            aOut.write(mSignedData.getEncoded());
        } catch (IOException | CMSSignatureException e) {
            throw new SignatureException("CAdES imzası yazılamadı: " + e.getMessage(), e);
        }
    }

    BaseSignedData getSignedData() {
        return mSignedData;
    }

    /** The parameters of the CMS part: detached content, time-stamp settings, the policy of aCertificate's type. */
    Map<String, Object> parameters(ECertificate aCertificate) throws SignatureException {
        Map<String, Object> parameters = new HashMap<>();
        try {
            if (mContext != null && mContext.getData() != null) {
                try (InputStream in = mContext.getData().getContent()) {
                    parameters.put(EParameters.P_EXTERNAL_CONTENT, new SignableByteArray(in.readAllBytes()));
                }
            }
        } catch (IOException e) {
            throw new SignatureException("İmzalı içerik okunamadı: " + e.getMessage(), e);
        }
        if (mContext != null && mContext.getConfig() != null) {
            TimestampConfig ts = mContext.getConfig().getTimestampConfig();
            if (ts != null) {
                int customer = ts.getUser() == null || !ts.getUser().matches("\\d+") ? 0 : Integer.parseInt(ts.getUser());
                parameters.put(EParameters.P_TSS_INFO, new TSSettings(ts.getHost(), customer, ts.getPassword(), ts.getDigestAlg()));
            }
            CertValidationPolicies policies = mContext.getConfig().getCertificateValidationPolicies();
            if (policies != null) {
                parameters.put(EParameters.P_CERT_VALIDATION_POLICY, policies.getPolicy(aCertificate != null && aCertificate.isMaliMuhurCertificate()
                        ? CertValidationPolicies.CertificateType.MaliMuhurCertificate.name() : CertValidationPolicies.CertificateType.DEFAULT.name()));
            }
        }
        return parameters;
    }
}
