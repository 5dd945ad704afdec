// Replacement of the ASN.1 runtime's BER writer. It encodes backwards: the content is written
// first and each identifier and definite length is put in front of it afterwards.
package com.objsys.asn1j.runtime;

public class Asn1BerEncodeBuffer {

    private byte[] data = new byte[256];
    /** Start of the message; the bytes from here to the end of data are written. */
    private int offset = data.length;

    public Asn1BerEncodeBuffer() {
    }

    /** Puts raw bytes (content octets or a whole encoding) in front of what is written. */
    public void copy(byte[] bytes) {
        ensure(bytes.length);
        offset -= bytes.length;
        System.arraycopy(bytes, 0, data, offset, bytes.length);
    }

    public void copy(byte b) {
        ensure(1);
        data[--offset] = b;
    }

    /** Puts an identifier and a definite length in front of the content; returns the header size. */
    public int encodeTagAndLength(short tagClass, short form, int idCode, int length) throws Asn1Exception {
        if (length < 0) {
            throw new Asn1InvalidLengthException();
        }
        int before = offset;
        if (length < 0x80) {
            copy((byte) length);
        } else {
            int n = 0;
            for (int l = length; l != 0; l >>>= 8, n++) {
                copy((byte) l);
            }
            copy((byte) (0x80 | n));
        }
        int head = tagClass | form;
        if (idCode < 0x1F) {
            copy((byte) (head | idCode));
        } else {
            copy((byte) (idCode & 0x7F));
            for (int v = idCode >>> 7; v != 0; v >>>= 7) {
                copy((byte) (0x80 | (v & 0x7F)));
            }
            copy((byte) (head | 0x1F));
        }
        return before - offset;
    }

    public int encodeTagAndLength(Asn1Tag tag, int length) throws Asn1Exception {
        return encodeTagAndLength(tag.tagClass, tag.form, tag.idCode, length);
    }

    /** The message in forward order, as a new array. */
    public byte[] getMsgCopy() {
        byte[] msg = new byte[data.length - offset];
        System.arraycopy(data, offset, msg, 0, msg.length);
        return msg;
    }

    private void ensure(int n) {
        if (offset < n) {
            int used = data.length - offset;
            byte[] bigger = new byte[Math.max(data.length * 2, used + n)];
            System.arraycopy(data, offset, bigger, bigger.length - used, used);
            offset = bigger.length - used;
            data = bigger;
        }
    }
}
