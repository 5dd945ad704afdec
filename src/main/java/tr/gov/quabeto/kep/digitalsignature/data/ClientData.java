/*
 * Mutable holder for one signing result going back to the server: identity number, transaction
 * UUID, Base64 signature value, signature type and a return code.
 * ServerConnectionManager.sendSignedDataToServer copies four of these fields into a JSON body, and
 * returnCode is not one of them. Fields stay null or zero until their setters run.
 */
package tr.gov.quabeto.kep.digitalsignature.data;

/**
 * Sunucuya gönderilecek imzalı verinin formatı.
 *
 */
public class ClientData {

  /**
   * Sertifikanın TCKN değeri
   */
  private String identityNumber;
  /**
   * İmzalanacak veriyi içeren nesneye ait benzesiz tanitici deger.
   */
  private String transactionUUID;
  /**
   * İstemci tarafından üretilen imzalı hashlenmiş verinin Base64 ile kodlanmış değeri.
   */
  private String signatureValue;

  /**
   * Sent unchanged as the JSON signatureType field; if never set it stays null and the key is left
   * out.
   */
  private String signatureType;

  /**
   * Not part of the JSON request; stays 0 until setReturnCode is called.
   */
  private int returnCode;

  /**
   * @return İmza isleminin dönüş kodu.
   */
  public int getReturnCode() {
    return returnCode;
  }

  public void setReturnCode(final int returnCode) {
    this.returnCode = returnCode;
  }

  /**
   * @return İmzayi atan kişiye ait TCKN degeri.
   */
  public String getIdentityNumber() {
    return identityNumber;
  }

  public void setIdentityNumber(final String identityNumber) {
    this.identityNumber = identityNumber;
  }

  /**
   * @return Islem UUID degeri
   */
  public String getTransactionUUID() {
    return transactionUUID;
  }

  public void setTransactionUUID(final String transactionUUID) {
    this.transactionUUID = transactionUUID;
  }

  /**
   * @return İmza degeri
   */
  public String getSignatureValue() {
    return signatureValue;
  }

  public void setSignatureValue(final String signatureValue) {
    this.signatureValue = signatureValue;
  }

  /**
   * @return İmza tipi 
   */
  public String getSignatureType() {
    return signatureType;
  }

  public void setSignatureType(final String signatureType) {
    this.signatureType = signatureType;
  }

}
