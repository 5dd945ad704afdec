// Replacement of the ASN.1 runtime's OBJECT IDENTIFIER: arcs as int[], content in base 128 with the
// first two arcs joined (X.690 8.19); toXMLValue gives the dotted decimal form.
package com.objsys.asn1j.runtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Asn1ObjectIdentifier extends Asn1Type {

    public static final Asn1Tag TAG = new Asn1Tag(Asn1Tag.UNIV, Asn1Tag.PRIM, 6);

    public int[] value;

    public Asn1ObjectIdentifier() {
    }

    public Asn1ObjectIdentifier(int[] value) {
        this.value = value;
    }

    public String toXMLValue() {
        StringBuilder sb = new StringBuilder();
        for (int arc : value) {
            sb.append(sb.length() == 0 ? "" : ".").append(arc & 0xFFFFFFFFL);
        }
        return sb.toString();
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        byte[] content = readContent(buffer, TAG, explicit, implicitLength);
        if (content.length == 0 || (content[content.length - 1] & 0x80) != 0) {
            throw new Asn1InvalidLengthException();
        }
        int[] arcs = new int[content.length + 1];
        int n = 0;
        long sub = 0;
        for (byte b : content) {
            sub = (sub << 7) | (b & 0x7F);
            if (sub > 0xFFFFFFFFL) {
                throw new Asn1Exception("OBJECT IDENTIFIER arc too large");
            }
            if ((b & 0x80) == 0) {
                if (n == 0) {
                    int first = sub < 80 ? (int) (sub / 40) : 2;
                    arcs[n++] = first;
                    sub -= 40L * first;
                }
                arcs[n++] = (int) sub;
                sub = 0;
            }
        }
        value = Arrays.copyOf(arcs, n);
    }

    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        if (value == null || value.length < 2 || value[0] < 0 || value[0] > 2 || (value[0] < 2 && (value[1] < 0 || value[1] > 39))) {
            throw new Asn1Exception("Invalid OBJECT IDENTIFIER " + Arrays.toString(value));
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int i = 1; i < value.length; i++) {
            long sub = i == 1 ? value[0] * 40L + (value[1] & 0xFFFFFFFFL) : value[i] & 0xFFFFFFFFL;
            for (int shift = (63 - Long.numberOfLeadingZeros(sub | 1)) / 7 * 7; shift > 0; shift -= 7) {
                content.write((int) (0x80 | ((sub >>> shift) & 0x7F)));
            }
            content.write((int) (sub & 0x7F));
        }
        return writeContent(buffer, TAG, explicit, content.toByteArray());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Asn1ObjectIdentifier && Arrays.equals(value, ((Asn1ObjectIdentifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return toXMLValue();
    }
}
