// Replaces the e-signature API's generated ASN.1 class Name (X.501 distinguished name), as BouncyCastle's X500Name.
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.x500.X500Name;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class Name extends BcAsn1Type {

    public Name(X500Name name) {
        super(name);
    }
}
