// Replaces the e-signature API's card application kind (api.smartcard.pkcs11.Application).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11;

public enum Application {
    /** Electronic signature (e-imza) tokens. */
    ESIGN
}
