// Replaces the e-signature API's OCSP BasicOCSPResponse wrapper (api.asn.ocsp.EBasicOCSPResponse), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.ocsp;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class EBasicOCSPResponse {

    private final BasicOCSPResponse response;

    public EBasicOCSPResponse(byte[] encoded) throws ESYAException {
        try {
            response = BasicOCSPResponse.getInstance(encoded);
        } catch (RuntimeException e) {
            throw new ESYAException("OCSP yanıtı çözülemedi: " + e.getMessage(), e);
        }
    }

    public byte[] getEncoded() {
        try {
            return response.getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
