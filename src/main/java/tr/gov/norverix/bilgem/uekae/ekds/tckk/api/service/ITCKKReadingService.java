package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service;

import java.security.cert.X509Certificate;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IAdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IKartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.ITCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IDIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IGDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IVGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/**
 * Pairs reads of card fields with verify overloads that take the field and an IVGN, so a field is
 * read first and then checked against the hash slots of a VGN from getVgn. verifyVGN checks the
 * VGN itself against a certificate. Unlike VGNVerificationService, these verify methods declare no
 * checked exception, so an implementation can report a mismatch only through the boolean or an
 * unchecked exception. getDir, getCvc, getCaCvc and getKartYayinciSertifikasi have no verify
 * counterpart here.
 */
public interface ITCKKReadingService
{
	public ITCKimlikNumarasi getTCKimlikNumarasi() throws TCKKAPIException;
	public boolean verify(ITCKimlikNumarasi tckn, IVGN vgn);

	public IAdiVeSoyadi getAdiVeSoyadi() throws TCKKAPIException;
	public boolean verify(IAdiVeSoyadi adiVeSoyadi, IVGN vgn);

	public IKartSeriNumarasi getKartSeriNumarasi() throws TCKKAPIException;
	public boolean verify(IKartSeriNumarasi seriNo, IVGN vgn);

	public IDIR getDir() throws TCKKAPIException;

	public IGDO getGdo() throws TCKKAPIException;
	public boolean verify(IGDO gdo, IVGN vgn);

	public byte[] getCvc() throws TCKKAPIException;

	public X509Certificate getKartYayinciSertifikasi() throws TCKKAPIException;

	public IVGN getVgn() throws TCKKAPIException;
	public boolean verifyVGN(IVGN vgn, X509Certificate certificate);
	public byte[] getCaCvc() throws TCKKAPIException;
}
