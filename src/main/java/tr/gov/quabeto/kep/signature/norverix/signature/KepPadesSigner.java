/*
 * Produces signed PDFs by reserving a signature slot in a copy of the input PDF and filling it
 * with a detached CMS built through a shared NorverixCadesSigner. preparePdf sets reason,
 * location, contact, the sign date, an optional image and an optional visible field from the PDF
 * config. sign then attaches the signature dictionary, reserves Contents with preClose, signs the
 * range stream and closes the stamper into an in-memory buffer. getToBeSignedPdfData stops after
 * preClose and returns only the bytes that would be signed. The same CAdES signer supplies the
 * timestamp context used to upgrade existing signatures and the archive timestamp certificate.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.pdf.ExternalSignatureImpl;
import tr.gov.quabeto.kep.signature.norverix.pdf.NorverixPosition;
import tr.gov.quabeto.kep.signature.utility.ResourceUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.StreamUtil;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public class KepPadesSigner implements INorverixSigner {

	/**
	 * Byte capacity of the Contents placeholder; every CMS encoding is zero-padded to exactly this
	 * length before it is written.
	 */
	private static final int ESTIMATED_SIZE = 8192;

	/**
	 * Holds the signature, API, timestamp and PDF configs and takes part in producing the CMS for
	 * each signature; it is shared by all calls on this instance.
	 */
	private NorverixCadesSigner norverixCadesSigner;

	protected byte[] baseSignature;

	/**
	 * Any failure while building the CAdES signer from the four configs is thrown from here, so no
	 * half-built instance exists.
	 */
	public KepPadesSigner(KepSignatureConfig kepSignatureConfig, KepNorverixApiConfig kepNorverixApiConfig, KepSignatureTimestampConfig kepSignatureTimestampConfig, KepPdfSignatureConfig kepPdfSignatureConfig)
		throws FileNotFoundException, ESYAException {
		norverixCadesSigner = new NorverixCadesSigner(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
	}

	@Override
	public byte[] sign(final ESignatureType eSignatureType, final ISignable dataToBeSigned, final Boolean includeData) throws KepSignatureException {
		try {
			// Passes null for signer and certificate, leaving their choice to
			// ExternalSignatureImpl.
			return sign(eSignatureType, dataToBeSigned, null, null, includeData);
		}
		catch (final Exception e) {
			// The overload already throws KepSignatureException, so this produces a second wrapper
			// around it.
			throw new KepSignatureException(e.getMessage(), e);
		}
	}

	@Override
	public byte[] sign(final ESignatureType eSignatureType, final ISignable dataToBeSigned, final BaseSigner signer, final ECertificate certificate, final Boolean includeData)
		throws KepSignatureException {
		try {
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

			// The appearance writes into dataStream, which holds the finished PDF only after close
			// runs.
			final PdfSignatureAppearance signatureAppearence = preparePdf(dataToBeSigned, dataStream, norverixCadesSigner.getKepPdfSignatureConfig());

			final ExternalSignatureImpl externalSignature = new ExternalSignatureImpl(eSignatureType, norverixCadesSigner, signer, certificate, false);
			// The signature dictionary and the reserved Contents must be in place (preClose) before the
			// range stream exists; the detached CMS over it comes from the CAdES signer.
			final PdfSignature dic = new PdfSignature(null, null);
			dic.setReason(signatureAppearence.getReason());
			dic.setLocation(signatureAppearence.getLocation());
			dic.setContact(signatureAppearence.getContact());
			dic.setDate(new PdfDate(signatureAppearence.getSignDate()));
			// Lets the external signature add its own entries before the dictionary is attached,
			// since nothing can change it after preClose.
			externalSignature.modifySigningDictionary(dic);
			signatureAppearence.setCryptoDictionary(dic);
			final HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
			// 8192 bytes written as hex take 16384 characters, plus 2 for the angle-bracket
			// delimiters, giving 16386.
			exc.put(PdfName.CONTENTS, Integer.valueOf(ESTIMATED_SIZE * 2 + 2));
			signatureAppearence.preClose(exc);
			// The range stream covers the whole output except the Contents placeholder, so the
			// signature excludes itself.
			final byte[] encodedPKCS7 = externalSignature.sign(signatureAppearence.getRangeStream());
			// The placeholder size was fixed at preClose, so the value must fill it exactly; an
			// encoding longer than 8192 bytes makes arraycopy throw, which surfaces as
			// KepSignatureException.
			final byte[] paddedSig = new byte[ESTIMATED_SIZE];
			System.arraycopy(encodedPKCS7, 0, paddedSig, 0, encodedPKCS7.length);
			final PdfDictionary dictionary = new PdfDictionary();
			dictionary.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
			// Writes the padded hex Contents into the reserved slot and finishes the output;
			// skipping this leaves dataStream incomplete.
			signatureAppearence.close(dictionary);

			return dataStream.toByteArray();
		}
		catch (final Exception e) {
			throw new KepSignatureException(e);
		}
	}

	@Override
	public ECertificate getArchiveTimestampCertificate() {
		return norverixCadesSigner.getArchiveTimestampCertificate();
	}

	/**
	 * Every call builds a new stamper and stamps the current time as the sign date, so two calls
	 * on the same input yield different bytes.
	 */
	private static PdfSignatureAppearance preparePdf(ISignable dataToBeSigned, ByteArrayOutputStream outputStream, KepPdfSignatureConfig kepPdfSignatureConfig)
		throws KepSignatureException {

		try {
			final PdfReader pdfReader = new PdfReader(dataToBeSigned.getContentData());

			// The null character as version keeps the input PDF's own version.
			final PdfStamper stamper = PdfStamper.createSignature(pdfReader, outputStream, '\0');
			final PdfSignatureAppearance signatureAppearence = stamper.getSignatureAppearance();

			signatureAppearence.setReason(kepPdfSignatureConfig.reason());

			signatureAppearence.setLocation(kepPdfSignatureConfig.location());

			String imageLink = kepPdfSignatureConfig.image();

			// An empty or null image setting means no image is loaded.
			if (imageLink != null && !"".equals(imageLink)) {
				final Image image = Image.getInstance(ResourceUtils.getURL(imageLink));
				signatureAppearence.setImage(image);
			}

			signatureAppearence.setLayer2Font(FontFactory.getFont("Helvetica", "WINDOWS-1254"));

			signatureAppearence.setSignDate(Calendar.getInstance());

			signatureAppearence.setContact(kepPdfSignatureConfig.contact());

			// Without visibleSignature no rectangle or layer-2 text is set, so the signature field
			// has no visible appearance.
			if (kepPdfSignatureConfig.visibleSignature()) {
				final NorverixPosition position = new NorverixPosition(kepPdfSignatureConfig.page(), kepPdfSignatureConfig.x(), kepPdfSignatureConfig.y(), kepPdfSignatureConfig.width(),
					kepPdfSignatureConfig.height());
				// The four position values go straight into the Rectangle constructor.
				final Rectangle rectangle = new Rectangle(position.getX(), position.getY(), position.getWidth(), position.getHeight());
				signatureAppearence.setVisibleSignature(rectangle, position.getPage(), kepPdfSignatureConfig.location());
				signatureAppearence.setLayer2Text(kepPdfSignatureConfig.text());
			}
			return signatureAppearence;

		}
		catch (final Exception e) {
			throw new KepSignatureException(e);
		}
	}

	/**
	 * Returns the range-stream bytes a detached signature would cover; the stamper stays open
	 * after preClose and its output buffer is discarded.
	 */
	public static byte[] getToBeSignedPdfData(ISignable signable, KepPdfSignatureConfig kepPdfSignatureConfig) throws KepSignatureException, IOException, DocumentException {

		final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		final PdfSignatureAppearance sap = preparePdf(signable, dataStream, kepPdfSignatureConfig);
		final PdfSignature dic = new PdfSignature(null, null);
		dic.setReason(sap.getReason());
		dic.setLocation(sap.getLocation());
		dic.setContact(sap.getContact());
		dic.setDate(new PdfDate(sap.getSignDate()));
		// Unlike sign, the filter and subfilter are set here directly rather than by an external
		// signature.
		dic.put(PdfName.FILTER, PdfName.ADOBE_PPKLITE);
		dic.put(PdfName.SUBFILTER, PdfName.ADBE_PKCS7_DETACHED);
		sap.setCryptoDictionary(dic);
		// Reserved space for the hex-encoded signature plus its delimiters
		final HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
		exc.put(PdfName.CONTENTS, Integer.valueOf(ESTIMATED_SIZE * 2 + 2));
		sap.preClose(exc);
		final InputStream data = sap.getRangeStream();
		return StreamUtil.readAll(data);
	}

	/**
	 * Reads the input as a signature container using the timestamp config's context and upgrades
	 * each signature found to ES_T, returning the rewritten container.
	 */
	protected byte[] addDocumentTimestamp(ISignable dataToBeSigned) throws IOException, DocumentException, GeneralSecurityException, SignatureException, KepSignatureException {

		final SignatureContainer signatureContainer = SignatureFactory.readContainer(dataToBeSigned.getAsInputStream(), norverixCadesSigner.getSignatureContext(norverixCadesSigner
			.getKepSignatureTimestampConfig()));

		if (signatureContainer.getSignatures() == null || signatureContainer.getSignatures().isEmpty()) {
			// An absent or empty signature list stops the upgrade before anything is written.
			throw new KepSignatureException("İşlem yapılabilecek imza konteyneri bulunamadı!");
		}

		for (final Signature signature : signatureContainer.getSignatures()) {
			signature.upgrade(SignatureType.ES_T);
		}
		final ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
		signatureContainer.write(signatureOut);
		signatureOut.flush();
		signatureOut.close();

		return signatureOut.toByteArray();
	}

	@Override
	public byte[] getBaseSignature() {
		return baseSignature;
	}

	/**
	 * SHA256withRSA digests its input again, so hashToSign is treated as the message and hashed
	 * once more before the RSA operation.
	 */
	public byte[] addDigitalSignatureToHash(byte[] hashToSign, PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeyException, java.security.SignatureException {
		final java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
		signature.initSign(privateKey);
		signature.update(hashToSign);
		return signature.sign();
	}

	/**
	 * Builds a signer from the SignatureModule singleton configs, signs one PDF as BES without
	 * embedding data and writes the result to a second file.
	 */
	public static void main(String args[]) throws KepSignatureException, IOException, ESYAException, GeneralSecurityException, DocumentException {
		final KepPadesSigner signer = new KepPadesSigner(SignatureModule.getInstance().getKepSignatureConfig(), SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule
			.getInstance().getTimestampConfig(), SignatureModule.getInstance().getKepPdfSignatureConfig());
		byte[] data = signer.sign(ESignatureType.TYPE_BES, new SignableFile(new File("D:/ArsivZarfiKapakBos.pdf")), false);
		FileUtils.writeByteArrayToFile(new File("D:/ArsivZarfiKapakBos_signed.pdf"), data);

	}
}
