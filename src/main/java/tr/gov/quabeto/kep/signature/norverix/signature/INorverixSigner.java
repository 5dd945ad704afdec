/*
 * Contract for producing signature bytes of a given ESignatureType, either with the
 * implementation's own signing setup or with a supplied BaseSigner and certificate, and for
 * exposing the archive timestamp certificate and a base signature.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;

public interface INorverixSigner {

    byte[] sign(ESignatureType signatureType, ISignable data, Boolean includeData) throws KepSignatureException, AlreadySignedDataException;

    /**
     * ExternalSignatureImpl calls this overload only when it holds a non-null BaseSigner.
     */
    byte[] sign(ESignatureType signatureType, ISignable data, BaseSigner baseSigner, ECertificate ecert, Boolean includeData) throws KepSignatureException, AlreadySignedDataException;

    ECertificate getArchiveTimestampCertificate();

    byte[] getBaseSignature();
}
