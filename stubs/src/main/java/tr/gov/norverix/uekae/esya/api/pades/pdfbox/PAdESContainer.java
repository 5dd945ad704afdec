// Replaces the e-signature API's pades.pdfbox.PAdESContainer: a PDF and its signatures, on PDFBox. Every change (a
// signature, a document time stamp, validation data) is an incremental update of the PDF held here, so earlier
// signatures stay intact; write() gives the PDF as it now is.
package tr.gov.norverix.uekae.esya.api.pades.pdfbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSClient;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;
import tr.gov.norverix.uekae.esya.api.signature.ContainerValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

public class PAdESContainer implements SignatureContainer {

    static final COSName SUBFILTER_RFC3161 = COSName.getPDFName("ETSI.RFC3161");
    /** Bytes reserved for a CMS signature or a time-stamp token in /Contents. */
    static final int RESERVED_SIZE = 16384;

    private final PAdESContext mContext;
    private byte[] mPdf;
    private final List<Signature> mSignatures = new ArrayList<>();

    public PAdESContainer(InputStream aIn, PAdESContext aContext) throws SignatureException {
        mContext = aContext;
        try (InputStream in = aIn) {
            mPdf = in.readAllBytes();
        } catch (IOException e) {
            throw new SignatureException("PDF okunamadı: " + e.getMessage(), e);
        }
        for (Entry entry : entries()) {
            if (!entry.isDocumentTimestamp()) {
                mSignatures.add(new PAdESSignature(this, entry.byteRange, entry.contents));
            }
        }
    }

    @Override
    public List<Signature> getSignatures() {
        return mSignatures;
    }

    @Override
    public Signature createSignature(ECertificate aSigningCert) throws SignatureException {
        return new PAdESSignature(this, aSigningCert);
    }

    @Override
    public ContainerValidationResult verifyAll() throws SignatureException {
        ContainerValidationResult result = new ContainerValidationResult();
        for (Signature signature : mSignatures) {
            StringBuilder checks = new StringBuilder();
            result.addResult(signature, ((PAdESSignature) signature).verify(checks), checks.toString());
        }
        return result;
    }

    @Override
    public void write(OutputStream aOut) throws SignatureException {
        try {
            aOut.write(mPdf);
        } catch (IOException e) {
            throw new SignatureException("PDF yazılamadı: " + e.getMessage(), e);
        }
    }

    PAdESContext getContext() {
        return mContext;
    }

    byte[] getPdf() {
        return mPdf;
    }

    /** Loads the PDF as it now is. */
    PDDocument load() throws SignatureException {
        try {
            return Loader.loadPDF(mPdf);
        } catch (IOException e) {
            throw new SignatureException("PDF açılamadı: " + e.getMessage(), e);
        }
    }

    /** Adds aSig (with options) in an incremental update and fills its /Contents with what aContents makes of the signed bytes. */
    void sign(PDDocument aDoc, PDSignature aSig, SignatureOptions aOptions, ContentMaker aContents) throws SignatureException {
        try (PDDocument doc = aDoc; SignatureOptions options = aOptions != null ? aOptions : new SignatureOptions()) {
            options.setPreferredSignatureSize(RESERVED_SIZE);
            doc.addSignature(aSig, options);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ExternalSigningSupport external = doc.saveIncrementalForExternalSigning(out);
            external.setSignature(aContents.make(external.getContent().readAllBytes()));
            mPdf = out.toByteArray();
        } catch (SignatureException e) {
            throw e;
        } catch (Exception e) {
            throw new SignatureException("PDF imzalanamadı: " + e.getMessage(), e);
        }
    }

    /** Adds a document time stamp (/SubFilter ETSI.RFC3161) over the whole PDF. */
    void addDocumentTimestamp() throws SignatureException {
        PDDocument doc = load();
        PDSignature sig = new PDSignature();
        sig.setType(COSName.DOC_TIME_STAMP);
        sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        sig.setSubFilter(SUBFILTER_RFC3161);
        sign(doc, sig, null, this::timestamp);
    }

    /**
     * Adds the certificates, CRLs and OCSP responses to the document security store (/DSS) in an incremental
     * update, leaving out those already there.
     */
    void addValidationData(List<byte[]> aCerts, List<byte[]> aCrls, List<byte[]> aOcsps) throws SignatureException {
        try (PDDocument doc = load()) {
            COSDictionary catalog = doc.getDocumentCatalog().getCOSObject();
            COSDictionary dss = catalog.getCOSDictionary(COSName.getPDFName("DSS"));
            if (dss == null) {
                dss = new COSDictionary();
                catalog.setItem(COSName.getPDFName("DSS"), dss);
            }
            addStreams(doc, dss, "Certs", aCerts);
            addStreams(doc, dss, "CRLs", aCrls);
            addStreams(doc, dss, "OCSPs", aOcsps);
            catalog.setNeedToBeUpdated(true);
            dss.setNeedToBeUpdated(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.saveIncremental(out);
            mPdf = out.toByteArray();
        } catch (IOException e) {
            throw new SignatureException("Doğrulama verisi PDF'e eklenemedi: " + e.getMessage(), e);
        }
    }

    private static void addStreams(PDDocument aDoc, COSDictionary aDss, String aKey, List<byte[]> aValues) throws IOException {
        COSArray array = aDss.getCOSArray(COSName.getPDFName(aKey));
        if (array == null) {
            array = new COSArray();
            aDss.setItem(COSName.getPDFName(aKey), array);
        }
        List<byte[]> present = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            if (array.getObject(i) instanceof COSStream) {
                try (InputStream in = ((COSStream) array.getObject(i)).createInputStream()) {
                    present.add(in.readAllBytes());
                }
            }
        }
        for (byte[] value : aValues) {
            if (present.stream().noneMatch(p -> MessageDigest.isEqual(p, value))) {
                COSStream stream = aDoc.getDocument().createCOSStream();
                try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
                    out.write(value);
                }
                array.add(stream);
                present.add(value);
            }
        }
        array.setNeedToBeUpdated(true);
    }

    /** The signature dictionaries of the PDF in the order of the revisions they sign. */
    List<Entry> entries() throws SignatureException {
        List<Entry> entries = new ArrayList<>();
        try (PDDocument doc = load()) {
            for (PDSignature sig : doc.getSignatureDictionaries()) {
                int[] range = sig.getByteRange();
                if (range == null || range.length != 4) {
                    continue;
                }
                entries.add(new Entry(SUBFILTER_RFC3161.getName().equals(sig.getSubFilter()), range, sig.getContents(mPdf)));
            }
        } catch (IOException e) {
            throw new SignatureException("PDF imzaları okunamadı: " + e.getMessage(), e);
        }
        entries.sort(Comparator.comparingLong(Entry::end));
        return entries;
    }

    /** The bytes a signature dictionary's /ByteRange covers. */
    byte[] signedBytes(int[] aRange) throws SignatureException {
        if (aRange[0] != 0 || aRange[1] < 0 || aRange[2] < aRange[1] || aRange[3] < 0 || (long) aRange[2] + aRange[3] > mPdf.length) {
            throw new SignatureException("İmzanın ByteRange değeri dosyaya uymuyor.");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mPdf, 0, aRange[1]);
        out.write(mPdf, aRange[2], aRange[3]);
        return out.toByteArray();
    }

    /** A time-stamp token of aData's digest from the context's time-stamp server. */
    byte[] timestamp(byte[] aData) throws SignatureException {
        TSSettings settings = timestampSettings();
        try {
            byte[] digest = MessageDigest.getInstance(settings.getDigestAlg().getName()).digest(aData);
            TSClient client = new TSClient();
            return client.timestamp(digest, settings).getContentInfo().getEncoded();
        } catch (ESYAException | java.security.GeneralSecurityException e) {
            throw new SignatureException("Zaman damgası alınamadı: " + e.getMessage(), e);
        }
    }

    static TimeStampToken parseToken(byte[] aToken) throws SignatureException {
        try {
            return new TimeStampToken(new CMSSignedData(aToken));
        } catch (Exception e) {
            throw new SignatureException("Zaman damgası çözülemedi: " + e.getMessage(), e);
        }
    }

    private TSSettings timestampSettings() throws SignatureException {
        TimestampConfig ts = mContext == null || mContext.getConfig() == null ? null : mContext.getConfig().getTimestampConfig();
        if (ts == null) {
            throw new SignatureException("Zaman damgası sunucusu ayarlanmamış.");
        }
        int customer;
        try {
            customer = ts.getUser() == null || ts.getUser().isEmpty() ? 0 : Integer.parseInt(ts.getUser());
        } catch (NumberFormatException e) {
            throw new SignatureException("Zaman damgası müşteri numarası sayı değil: " + ts.getUser(), e);
        }
        return new TSSettings(ts.getHost(), customer, ts.getPassword(), ts.getDigestAlg());
    }

    /** Makes /Contents from the bytes a new signature dictionary covers. */
    interface ContentMaker {
        byte[] make(byte[] aSignedBytes) throws SignatureException;
    }

    /** One signature dictionary: a signature or a document time stamp. */
    static final class Entry {
        private final boolean mDocumentTimestamp;
        final int[] byteRange;
        final byte[] contents;

        Entry(boolean aDocumentTimestamp, int[] aByteRange, byte[] aContents) {
            mDocumentTimestamp = aDocumentTimestamp;
            byteRange = aByteRange;
            contents = withoutPadding(aContents);
        }

        /** The DER value at the start of /Contents, without the zeros that fill the reserved space. */
        private static byte[] withoutPadding(byte[] aContents) {
            if (aContents.length < 2) {
                return aContents;
            }
            if ((aContents[1] & 0xff) == 0x80) {
                try (ASN1InputStream in = new ASN1InputStream(aContents)) {
                    return in.readObject().getEncoded();
                } catch (IOException | RuntimeException e) {
                    return aContents;
                }
            }
            int first = aContents[1] & 0xff;
            long length = first;
            int header = 2;
            if (first > 0x80) {
                length = 0;
                for (int i = 0; i < (first & 0x7f) && header < aContents.length; i++) {
                    length = (length << 8) | (aContents[header++] & 0xff);
                }
            }
            return header + length <= aContents.length ? Arrays.copyOf(aContents, (int) (header + length)) : aContents;
        }

        boolean isDocumentTimestamp() {
            return mDocumentTimestamp;
        }

        long end() {
            return (long) byteRange[2] + byteRange[3];
        }
    }
}
