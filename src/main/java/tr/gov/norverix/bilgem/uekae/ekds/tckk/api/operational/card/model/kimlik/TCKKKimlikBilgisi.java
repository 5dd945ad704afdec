package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik;

/**
 * Akıllı kart üzerindeki kişi bilgilerini sarmalayan sınıf.  Bu sınıfla alınan bilgilerin hepsi decode edilmiş ve kullanıma hazır bulunmaktadır.
 *
 */

public class TCKKKimlikBilgisi {
	/**
	 * Plain holder for the three decoded parts. Each stays null until its setter is called, and
	 * nothing here decodes or checks them.
	 */
	private AdiVeSoyadi adiVeSoyadi;
	private KartSeriNumarasi kartSeriNumarasi;
	private TCKimlikNumarasi tcKimlikNumarasi;

	public AdiVeSoyadi getAdiVeSoyadi() {
		return adiVeSoyadi;
	}

	public void setAdiVeSoyadi(AdiVeSoyadi adiVeSoyadi) {
		this.adiVeSoyadi = adiVeSoyadi;
	}

	public KartSeriNumarasi getKartSeriNumarasi() {
		return kartSeriNumarasi;
	}

	public void setKartSeriNumarasi(KartSeriNumarasi kartSeriNumarasi) {
		this.kartSeriNumarasi = kartSeriNumarasi;
	}

	public TCKimlikNumarasi getTcKimlikNumarasi() {
		return tcKimlikNumarasi;
	}

	public void setTcKimlikNumarasi(TCKimlikNumarasi tcKimlikNumarasi) {
		this.tcKimlikNumarasi = tcKimlikNumarasi;
	}

}
