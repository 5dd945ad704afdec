// Replaces the e-signature API's Signature: one signature of a container (the PAdES and CAdES containers implement it).
package tr.gov.norverix.uekae.esya.api.signature;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;

public interface Signature {

    ECertificate getSignerCertificate();
}
