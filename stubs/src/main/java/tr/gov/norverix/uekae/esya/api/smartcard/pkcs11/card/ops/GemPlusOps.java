// Replaces the e-signature API's GemPlus card operations (api.smartcard.pkcs11.card.ops.GemPlusOps); the
// project only creates it (GemPlusTemplate).
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.card.ops;

public class GemPlusOps implements IPKCS11Ops {
}
