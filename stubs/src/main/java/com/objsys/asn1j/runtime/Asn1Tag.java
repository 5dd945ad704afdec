// Replacement of the ASN.1 runtime's tag: an X.690 identifier made of class, form and tag number.
package com.objsys.asn1j.runtime;

public class Asn1Tag {

    public static final short UNIV = 0;
    public static final short APPL = 64;
    public static final short CTXT = 128;
    public static final short PRIV = 192;
    public static final short PRIM = 0;
    public static final short CONS = 32;

    public static final Asn1Tag EOC = new Asn1Tag(UNIV, PRIM, 0);
    public static final Asn1Tag SEQUENCE = new Asn1Tag(UNIV, CONS, 16);

    final short tagClass;
    final short form;
    final int idCode;

    public Asn1Tag(short tagClass, short form, int idCode) {
        this.tagClass = tagClass;
        this.form = form;
        this.idCode = idCode;
    }

    public boolean equals(short tagClass, short form, int idCode) {
        return this.tagClass == tagClass && this.form == form && this.idCode == idCode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Asn1Tag && ((Asn1Tag) o).equals(tagClass, form, idCode);
    }

    @Override
    public int hashCode() {
        return (tagClass | form) * 31 + idCode;
    }

    @Override
    public String toString() {
        String[] classes = {"UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE"};
        return "[" + classes[tagClass >> 6] + " " + idCode + (form == CONS ? "] constructed" : "] primitive");
    }
}
