/*
 * Adapts a signature computed elsewhere to the BaseSigner interface: sign hands back the bytes
 * given at construction, and the algorithm name is whatever the caller supplied.
 */
package tr.gov.quabeto.kep.signature.norverix.signer;

import java.security.spec.AlgorithmParameterSpec;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public class ExternalSigner implements BaseSigner {
    private byte[] externalSignature;
    private String signatureAlgorithmStr;

    public ExternalSigner(byte[] externalSignature, String signatureAlgorithmStr) {
        // The array is stored by reference, so later changes the caller makes to it show up in
        // what sign returns.
        this.externalSignature = externalSignature;
        this.signatureAlgorithmStr = signatureAlgorithmStr;
    }

    @Override
    public byte[] sign(byte[] bytes) throws ESYAException {
        return externalSignature;
    }

    @Override
    public String getSignatureAlgorithmStr() {
        return signatureAlgorithmStr;
    }

    @Override
    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        return null;
    }
}
