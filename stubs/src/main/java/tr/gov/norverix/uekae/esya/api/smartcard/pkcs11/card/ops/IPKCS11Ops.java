// Replaces the e-signature API's card-specific PKCS#11 operations interface (api.smartcard.pkcs11.card.ops.IPKCS11Ops);
// the project calls none of its members.
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.ops;

public interface IPKCS11Ops {
}
