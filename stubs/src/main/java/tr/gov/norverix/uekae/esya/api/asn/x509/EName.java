// Replaces the e-signature API's distinguished-name wrapper (api.asn.x509.EName), over BouncyCastle's X500Name.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import tr.gov.norverix.uekae.esya.asn.x509.Name;

public class EName {

    private final X500Name name;

    public EName(X500Name name) {
        this.name = name;
    }

    /** The whole name, "C=TR,O=...,CN=..." in encoded order, attribute values unescaped where plain text. */
    public String stringValue() {
        return name.toString();
    }

    public String getCommonNameAttribute() {
        return attribute(BCStyle.CN);
    }

    /** The serialNumber attribute (2.5.4.5): the Turkish identity number for persons; null when absent. */
    public String getSerialNumberAttribute() {
        return attribute(BCStyle.SERIALNUMBER);
    }

    public Name getObject() {
        return new Name(name);
    }

    /** The BouncyCastle value. */
    public X500Name toASN1() {
        return name;
    }

    private String attribute(ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable value = rdns[0].getFirst().getValue();
        return value instanceof ASN1String ? ((ASN1String) value).getString() : IETFUtils.valueToString(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EName && name.equals(((EName) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return stringValue();
    }
}
