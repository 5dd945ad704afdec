/*
 * Holds one server reply: either the hash and data to sign with the transaction details, or the
 * result of sending a signature; fields are filled through setters and read by the signing screen.
 */
package tr.gov.quabeto.kep.digitalsignature.data;

/**
 * Sunucudan dönen cevabın formatı: imzalanacak veri veya imza gönderiminin sonucu.
 *
 */
public class ServerData {

  /**
   * Sunucu cevap kodu, 0 başarılı.
   */
  private int statusCode;

  /**
   * The signing screen shows this as the success text when statusCode is 0 and behind "HATA :"
   * otherwise.
   */
  private String statusMessage;
  /**
   * İmzalanacak verinin özeti (Base64).
   */
  private String hash;
  /**
   * İmzalanacak veri (Base64).
   */
  private String data;

  private String identityNumber;

  private String transactionID;

  /**
   * Sent back unchanged with the signature so the server can tie it to this transaction.
   */
  private String transactionUUID;
  /**
   * İmza tipi: C, P, S veya X.
   */
  private String signatureType;

  /**
   * Text supplied by the server for display, kept as received.
   */
  private String displayText;

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(final int statusCode) {
    this.statusCode = statusCode;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public void setStatusMessage(final String statusMessage) {
    this.statusMessage = statusMessage;
  }

  /**
   * The signing screen Base64-decodes this and wraps the bytes in a SignableHash to sign them.
   */
  public String getHash() {
    return hash;
  }

  public void setHash(final String hash) {
    this.hash = hash;
  }

  public String getData() {
    return data;
  }

  public void setData(final String data) {
    this.data = data;
  }

  public void setIdentityNumber(final String identityNumber) {
    this.identityNumber = identityNumber;
  }

  public void setTransactionID(final String transactionID) {
    this.transactionID = transactionID;
  }

  public String getTransactionUUID() {
    return transactionUUID;
  }

  public void setTransactionUUID(final String transactionUUID) {
    this.transactionUUID = transactionUUID;
  }

  /**
   * Echoed back unchanged in the request that carries the signature.
   */
  public String getSignatureType() {
    return signatureType;
  }

  public void setSignatureType(final String signatureType) {
    this.signatureType = signatureType;
  }

  public String getDisplayText() {
    return displayText;
  }

  public void setDisplayText(final String displayText) {
    this.displayText = displayText;
  }
}
