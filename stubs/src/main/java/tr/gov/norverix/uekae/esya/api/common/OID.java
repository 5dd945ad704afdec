// Replaces the e-signature API's object identifier value (api.common.OID): dotted text to arcs.
package tr.gov.norverix.uekae.esya.api.common;

public class OID {

    private final int[] value;

    public OID(int[] value) {
        this.value = value.clone();
    }

    /** Parses "1.2.840.113549..." into its arcs; a malformed text throws IllegalArgumentException. */
    public static OID parse(String dotted) {
        String[] parts = dotted.trim().split("\\.");
        int[] arcs = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            arcs[i] = Integer.parseInt(parts[i]);
        }
        if (arcs.length < 2) {
            throw new IllegalArgumentException("OID en az iki bileşenli olmalı: " + dotted);
        }
        return new OID(arcs);
    }

    public int[] getValue() {
        return value.clone();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int arc : value) {
            sb.append(sb.length() == 0 ? "" : ".").append(arc);
        }
        return sb.toString();
    }
}
