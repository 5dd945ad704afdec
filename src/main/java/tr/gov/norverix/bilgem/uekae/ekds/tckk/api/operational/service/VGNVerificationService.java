/*
 * Checks card data against SHA-256 hashes in two steps: verifyVgn matches the hash of the VGN's
 * own encoding against a value held in a certificate extension, or against a hash the caller
 * supplies, and each field method hashes one encoded card field and compares it with the matching
 * hash slot of a VGN. The field checks only compare against the VGN they are given, so they show
 * integrity once that VGN has passed verifyVgn. Every check returns normally on a match and throws
 * TCKKAPIException on a mismatch. One lazily created, static MessageDigest is shared by all checks
 * and used only under the class lock.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IAdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IAnaAdiVeBabaAdi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IDini;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IDogumTarihi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IDogumYeri;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IKartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IMrz;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IOncekiSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.ISayisalYuzResmi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.ITCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IVerilisTarihi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IGDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IVGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.VGN;

public final class VGNVerificationService
{
	/**
	 * Byte length of a SHA-256 digest, used to cut the expected VGN hash from the end of the
	 * certificate extension value.
	 */
	public static final int HASH_LENGTH = 32;

	private VGNVerificationService()
	{

	}

	/**
	 * Shared digest, created on first use by getDigest and touched only from the synchronized
	 * verifyHash, since a MessageDigest instance must not be used by two threads at once.
	 */
	private static MessageDigest messageDigest = null;

	/**
	 * getExtensionValue returns the DER-wrapped extension bytes, so only the trailing HASH_LENGTH
	 * bytes are kept as the expected hash.
	 */
	public static void verifyVgn(IVGN vgn, X509Certificate certificate) throws TCKKAPIException
	{
		byte[] rawSdoHash =
				certificate.getExtensionValue("2.16.792.1.2.1.1.5.2.200.1");

		// For example, a 36-byte extension value gives copyOfRange(4, 36), the last 32 bytes,
		// which are then compared with the SHA-256 of the VGN encoding.
		verifyVgn(Arrays.copyOfRange(rawSdoHash, rawSdoHash.length - HASH_LENGTH, rawSdoHash.length), vgn);
	}

	/**
	 * The IVGN is cast to the concrete VGN class because getEncoded, whose bytes are hashed, lives
	 * there, so vgn must be a VGN instance; encoding errors are rethrown as GeneralException.
	 */
	public static void verifyVgn(byte[] sdoHash, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(sdoHash, ((VGN)vgn).getEncoded(), "VGN");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	/**
	 * Same pattern as the other field methods: encode the field, hash it, compare it with one VGN
	 * slot, here getHashVG1, and wrap data model errors as GeneralException.
	 */
	public static void verifyTCKimlikNumarasi(ITCKimlikNumarasi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG1(), data.encode(), "TCKimlikNumarasi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyAdiVeSoyadi(IAdiVeSoyadi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG2(), data.encode(), "AdiVeSoyadi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyAnaAdiVeBabaAdi(IAnaAdiVeBabaAdi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG3(), data.encode(), "AnaAdiVeBabaAdi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyDogumYeri(IDogumYeri data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG4(), data.encode(), "DogumYeri");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyDogumTarihi(IDogumTarihi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG5(), data.encode(), "DogumTarihi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyOncekiSoyadi(IOncekiSoyadi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG8(), data.encode(), "OncekiSoyadi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyDini(IDini data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG9(), data.encode(), "Dini");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyVerilisTarihi(IVerilisTarihi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG10(), data.encode(), "VerilisTarihi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyKartSeriNumarasi(IKartSeriNumarasi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG11(), data.encode(), "KartSeriNumarasi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifySayisalYuzResmi(ISayisalYuzResmi data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG12(), data.encode(), "SayisalYuzResmi");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyMrz(IMrz data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashVG16(), data.encode(), "MRZ");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	public static void verifyGdo(IGDO data, IVGN vgn) throws TCKKAPIException
	{
		try
		{
			verifyHash(vgn.getHashGDO(), data.encode(), "GDO");
		}
		catch (final TCKKDataModelException e)
		{
			throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
		}
	}

	/**
	 * Creates the SHA-256 instance once and reuses it; a missing algorithm is reported as
	 * NoSuchAlgorithmException with a Turkish message.
	 */
	private static MessageDigest getDigest() throws TCKKAPIException
	{
		if (VGNVerificationService.messageDigest == null)
		{
			try
			{
				VGNVerificationService.messageDigest = MessageDigest.getInstance("SHA-256");
			}
			catch (final NoSuchAlgorithmException ex)
			{
				throw new TCKKAPIException(TCKKAPIError.NoSuchAlgorithmException, "SHA-256 algoritması bulunamadı.");
			}
		}

		return VGNVerificationService.messageDigest;
	}

	/**
	 * Synchronized so the shared digest is never updated by two threads at once; digest() resets
	 * it after hashing, so each call starts from a clean state.
	 */
	private static synchronized boolean verifyHash(byte[] expectedHash,
									 byte[] encoded,
									 String msgData) throws TCKKAPIException {

		final MessageDigest mDigest = VGNVerificationService.getDigest();

		encoded = mDigest.digest(encoded);

		// Arrays.equals also returns false when only one side is null, so a missing VGN slot is
		// reported as a mismatch.
		if (!Arrays.equals(expectedHash, encoded))
		{
			// msgData names the field in the message, such as "MRZ" or "GDO", so the caller can
			// tell which check failed.
			throw new TCKKAPIException(TCKKAPIError.GeneralException, msgData + " verisinin bütünlüğü bozulmuş!");

		}

		// Returns only true; a mismatch leaves by the exception instead, and no caller here reads
		// the value.
		return true;
	}
}
