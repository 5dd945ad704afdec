// Replaces TrustedCertificateFinderFromECertStoreV2 of the e-signature API's certificate
// validation: the second store finder, reading the same store format as the first.
package tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate.trusted;

/**
 * Same as {@link TrustedCertificateFinderFromECertStore}: parameter "storepath", a file of
 * certificates.
 */
public class TrustedCertificateFinderFromECertStoreV2 extends TrustedCertificateFinderFromECertStore {
}
