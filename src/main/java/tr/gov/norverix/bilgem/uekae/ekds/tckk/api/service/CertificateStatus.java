/*
 * Lists the result codes of a certificate check, each with a numeric id and a name equal to the
 * constant's own name. Lookups by either key fall back to UNKNOWN_ERROR when nothing matches.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service;

public enum CertificateStatus
{
	VALID (0, "VALID"),
	CERTIFICATE_SELF_CHECK_FAILURE(1, "CERTIFICATE_SELF_CHECK_FAILURE"),
	NO_TRUSTED_CERT_FOUND(2,  "NO_TRUSTED_CERT_FOUND"),
	NOT_CHECKED(3 , "NOT_CHECKED"),
	PATH_VALIDATION_FAILURE(4, "PATH_VALIDATION_FAILURE"),
	EXPIRED(5, "EXPIRED"),
	REVOCATION_CHECK_FAILURE(6, "REVOCATION_CHECK_FAILURE"),
	UNKNOWN_HOST_FAILURE(7, "UNKNOWN_HOST_FAILURE"),
	UNKNOWN_ERROR(8, "UNKNOWN_ERROR"),
	;

	private final int id;
	private final String ad;

	private CertificateStatus(int id, String ad)
	{
		this.id = id;
		this.ad = ad;
	}

	/**
	 * Matching ignores case, so get("expired") gives EXPIRED; a null name gives null, not
	 * UNKNOWN_ERROR.
	 */
	public static CertificateStatus get(String ad)
	{
		if (ad == null)
		{
			return null;
		}

		for (final CertificateStatus ka : values())
		{
			if (ka.ad.equalsIgnoreCase(ad))
			{
				return ka;
			}
		}

		return CertificateStatus.UNKNOWN_ERROR;
	}

	/**
	 * Ids run from 0 to 8; any other value, such as 9 or -1, gives UNKNOWN_ERROR.
	 */
	public static CertificateStatus get(int id)
	{
		for (final CertificateStatus ka : values())
		{
			if (ka.id == id)
			{
				return ka;
			}
		}
		return CertificateStatus.UNKNOWN_ERROR;
	}

	public int getId()
	{
		return id;
	}
	public String getAd()
	{
		return ad;
	}

	/**
	 * Returns the name, so get(status.toString()) gives back the same constant.
	 */
	@Override
	public String toString()
	{
		return ad;
	}
}
