/*
 * Signs data through a TCKK signature service using a PIN held for the object's lifetime, and
 * tells the calling library that the result is RSA-PSS with SHA-256. The library reads
 * getSignatureAlgorithmStr and getAlgorithmParameterSpec to describe the signature and calls sign
 * with the data, which is passed to the service's PSS signing call.
 */
package tr.gov.quabeto.kep.signature.norverix.signer;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKSignatureService;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;

public class TcckSigner implements BaseSigner{
    private String pin;
    private TCKKSignatureService signatureService;

    public TcckSigner(TCKKSignatureService signatureService, String pin) {
        this.pin = pin;
        this.signatureService = signatureService;
    }

    @Override
    public byte[] sign(byte[] bytes) throws ESYAException {
        try{
            // The PIN goes to the service on every call; a TCKKAPIException is wrapped in
            // ESYAException so callers see only the exception type BaseSigner declares.
            return signatureService.signWithPSSOnKimlikDogrulama(bytes,pin);
        }
        catch (TCKKAPIException e){
            throw new ESYAException(e);
        }
    }

    @Override
    public String getSignatureAlgorithmStr() {
        return SignatureAlg.RSA_PSS.getName();
    }

    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        // These must agree with what the service produces: SHA-256 digest, MGF1 also over SHA-256,
        // a 32-byte salt (the SHA-256 output length) and trailer field 1.
        return new PSSParameterSpec("SHA-256", "MGF1",new MGF1ParameterSpec("SHA-256"),32,1);
    }
}
