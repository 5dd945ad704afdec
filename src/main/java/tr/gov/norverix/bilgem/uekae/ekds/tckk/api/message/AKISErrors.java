package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.message;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps AKIS card status codes to their message keys.
 */
public enum AKISErrors {

	/**
	 * Codes are four hex digits. A lookup pads the code given to four digits and ignores case, so
	 * "6a82" and "d" find "6A82" and "000D".
	 */
	PIN_HATALI("63C0", "AKIS_PIN_HATALI"),	// Gecersiz (hatali) PIN
	PIN_GIRILMEDI("6406", "AKIS_PIN_GIRILMEDI"), // PIN'in girilmedigi durum
	ANAHTAR_YOK("6419", "AKIS_ANAHTAR_YOK"), // Anahtar bulunamadı/yok
	PIN_YOK("641A", "AKIS_PIN_YOK"), // PIN bulunamadı/yok
	YASAM_EVRESI_HATALI("641B", "AKIS_YASAM_EVRESI_HATALI"), // Yasam evresi hatali
	KART_HATALI("6420", "AKIS_KART_HATALI"), // Akıllı kart için geçersiz veri
	LC_HATASI_LE_HATASI("6700", "AKIS_LC_HATASI_LE_HATASI"), // Hatalı uzunluk
	GUVENLIK_KOSULU_SAGLANAMADI("6982", "AKIS_GUVENLIK_KOSULU_SAGLANAMADI"), // Güvenlik koşulu sağlanmadı
	KULLANIM_KOSULLARI_SAGLANMIYOR("6985", "AKIS_KULLANIM_KOSULLARI_SAGLANMIYOR"), // Kullanım koşulları sağlanmıyor
	ISTENILEN_ANAHTAR_YUKLU_DEGIL("6987", "AKIS_ISTENILEN_ANAHTAR_YUKLU_DEGIL"), // İstenilen anahtar yüklü değil
	FONKSIYON_DESTEKLENMIYOR("6A81", "AKIS_FONKSIYON_DESTEKLENMIYOR"), // Fonksiyon desteklenmiyor
	DOSYA_YOK_HATASI("6A82", "AKIS_DOSYA_YOK_HATASI"), // Dosya bulunamadı
	BASVURULAN_VERI_YOK("6A88", "AKIS_BASVURULAN_VERI_YOK"), // Başvurulan veri bulunamadı
	LE_DAHA_UZUN("6CC0", "AKIS_LE_DAHA_UZUN"), // LE çok uzun
	NOT_AKIS("000D", "AKIS_NOT_AKIS"), // Token AKIS kart değil
	CARD_DISABLED("000E", "AKIS_CARD_DISABLED"),
	PIN_PUK_HATALI("63c2", "AKIS_PIN_PUK_HATALI"),	// Gecersiz (hatali) PIN, PUK
	PIN_PUK_HATALI_SON_DENEME("63c1", "AKIS_PIN_PUK_HATALI_SON_DENEME");	// Gecersiz PIN, PUK; son deneme hakkı

	private String code;
	private String messageKey;

	AKISErrors(String code, String messageKey) {
		this.code = code;
		this.messageKey = messageKey;
	}

	/**
	 * A null code gets its own message. An unmatched code is passed as the first format argument
	 * of AKIS_GENEL_HATA.
	 */
	public static String getErrorMessage(String errorCode) {
		if (errorCode == null) {
			return Messages.getString("AKIS_HATA_KODU_NULL");
		}
		
		AKISErrors[] akisErrors = AKISErrors.values();
		String code = StringUtils.leftPad(errorCode, 4, '0');

		for (AKISErrors akisError : akisErrors) {
			if (code.equalsIgnoreCase(akisError.code)) {
				return Messages.getString(akisError.messageKey);
			}
		}

		return Messages.getString("AKIS_GENEL_HATA", errorCode);
	}
	
}
