// Replaces the e-signature API's CMS CertificateSet wrapper (api.asn.cms.ECertificateSet), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.cms;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DLSet;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.asn.cms.CertificateSet;

public class ECertificateSet {

    private final List<ECertificateChoices> choices = new ArrayList<>();

    /** Starts with the certificates of the given set (none when it has no value). */
    public ECertificateSet(CertificateSet set) {
        if (set.toASN1() != null) {
            for (ASN1Encodable choice : ASN1Set.getInstance(set.toASN1())) {
                choices.add(new ECertificateChoices(choice));
            }
        }
    }

    public void addCertificateChoices(ECertificateChoices choice) {
        choices.add(choice);
    }

    /** The certificates (not the other choices), in set order. */
    public List<ECertificate> getCertificates() {
        List<ECertificate> certificates = new ArrayList<>();
        for (ECertificateChoices choice : choices) {
            if (choice.toASN1().toASN1Primitive() instanceof ASN1Sequence) {
                try {
                    certificates.add(new ECertificate(choice.toASN1().toASN1Primitive().getEncoded()));
                } catch (ESYAException | java.io.IOException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        return certificates;
    }

    /** The BouncyCastle value; the order of addition is kept. */
    public ASN1Set toASN1() {
        ASN1Encodable[] elements = new ASN1Encodable[choices.size()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = choices.get(i).toASN1();
        }
        return new DLSet(elements);
    }
}
