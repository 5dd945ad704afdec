/*
 * Connects a PDF external-signature flow to NorverixCadesSigner. sign reads the whole input stream
 * into memory, wraps it as a signable byte array and asks the CAdES signer for signature bytes of
 * the configured type. modifySigningDictionary marks the PDF signature dictionary as a detached
 * PKCS#7 signature under the Adobe PPKLite filter. The constructor fixes the signature type, the
 * CAdES signer, an optional external BaseSigner with its certificate, and whether the signed
 * content is embedded.
 */
package tr.gov.quabeto.kep.signature.norverix.pdf;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import tr.gov.quabeto.kep.signature.norverix.signature.AlreadySignedDataException;
import tr.gov.quabeto.kep.signature.norverix.signature.KepSignatureException;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCadesSigner;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.StreamUtil;

/**
 * Adapts NorverixCadesSigner to the sign/modifySigningDictionary pair used for an external PDF
 * signature.
 */
public class ExternalSignatureImpl {

    private NorverixCadesSigner norverixCadesSigner;
    private BaseSigner baseSigner;
    private ECertificate certificate;
    private boolean includeData;
    private ESignatureType eSignatureType;

    public ExternalSignatureImpl(ESignatureType eSignatureType, NorverixCadesSigner norverixCadesSigner, BaseSigner baseSigner, ECertificate certificate, boolean includeData) {
        this.eSignatureType = eSignatureType;
        this.norverixCadesSigner = norverixCadesSigner;
        this.baseSigner = baseSigner;
        this.certificate = certificate;
        this.includeData = includeData;
    }

    /**
     * Every checked failure from reading or signing is rethrown as GeneralSecurityException with
     * the original as its cause, so callers handle a single exception type.
     */
    public byte[] sign(InputStream data) throws GeneralSecurityException {


        try {
            // The full content is buffered, so memory use grows with the size of the signed range.
            ISignable input = new SignableByteArray(StreamUtil.readAll(data));
            // With no external BaseSigner the shorter overload is used, and the stored certificate
            // is not passed on.
            if (null != baseSigner) {
                return norverixCadesSigner.sign(eSignatureType, input, baseSigner, certificate, includeData);
            } else {
                return norverixCadesSigner.sign(eSignatureType, input, includeData);
            }

        } catch (IOException e) {
            throw new GeneralSecurityException(e);
        } catch (KepSignatureException e) {
            throw new GeneralSecurityException(e);
        } catch (AlreadySignedDataException e) {
            throw new GeneralSecurityException(e);
        }

    }

    /**
     * put replaces any FILTER or SUBFILTER already present in the dictionary.
     */
    public void modifySigningDictionary(PdfDictionary signDic) {
        signDic.put(PdfName.FILTER, PdfName.ADOBE_PPKLITE);
        signDic.put(PdfName.SUBFILTER, PdfName.ADBE_PKCS7_DETACHED);
    }
}
