// Replaces the e-ID card command library's command set: builds the ISO 7816-4 command APDUs (SELECT,
// READ BINARY, READ RECORD, UPDATE BINARY, VERIFY, CHANGE REFERENCE DATA, RESET RETRY COUNTER, GET DATA,
// MANAGE SECURITY ENVIRONMENT, PERFORM SECURITY OPERATION, ...), sends them through the ICommandTransmitter
// and turns every status word other than 9000 into an AkisException carrying it.
// Card-specific choices: GET DATA P1 01 with the GetDataModes byte as P2 gives a system datum; GET DATA
// P1 02 with a PIN reference as P2 gives that PIN's counters (tries left, uses left: one byte each).
// Secure messaging is not offered (no caller of the API sets it up).
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import java.io.ByteArrayOutputStream;

import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.Algorithm;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.AuthenticationType;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.FCI;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.PinHeader;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.PinObject;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;

public abstract class AbstractAkisCommands {

    /** PC/SC part 10 GET_FEATURE_REQUEST, SCARD_CTL_CODE(3400) as Windows and pcsc-lite number it. */
    public static final int GET_FEATURE_REQUEST =
            System.getProperty("os.name", "").startsWith("Windows") ? 0x313520 : 0x42000D48;

    /** PC/SC part 10 feature tag of a reader that verifies a PIN typed on its own pad. */
    public static final byte FEATURE_VERIFY_PIN_DIRECT = 0x06;

    /** A status word of the library itself: the reader or the library cannot do what was asked. */
    public static final int NOT_SUPPORTED = 0x6A81;

    private static final int MAX_READ = 256;

    private static final int MAX_WRITE = 255;

    private final ICommandTransmitter transmitter;

    protected AbstractAkisCommands(ICommandTransmitter transmitter) {
        this.transmitter = transmitter;
    }

    // ---------------------------------------------------------------- files

    public void selectMF() throws CardException {
        send(0x00, 0xA4, 0x00, 0x0C, new byte[] {0x3F, 0x00}, 0);
    }

    /** SELECT by path from the MF. */
    public FCI selectFileUnderMF(byte[] fid) throws CardException {
        return new FCI(send(0x00, 0xA4, 0x08, 0x04, fid, MAX_READ));
    }

    public void selectChildDF(byte[] fid) throws CardException {
        send(0x00, 0xA4, 0x01, 0x0C, fid, 0);
    }

    public FCI selectEFUnderDF(byte[] fid) throws CardException {
        return new FCI(send(0x00, 0xA4, 0x02, 0x04, fid, MAX_READ));
    }

    public byte[] readFileBySelectingUnderActiveDF(byte[] fid) throws CardException {
        return readBinaryFile(selectEFUnderDF(fid).getFileLength());
    }

    /** READ BINARY of the current EF from offset 0, in pieces of at most 256 bytes. */
    public byte[] readBinaryFile(int length) throws CardException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        while (out.size() < length) {
            int offset = out.size();
            byte[] part = send(0x00, 0xB0, offset >> 8, offset, null, Math.min(MAX_READ, length - offset));
            if (part.length == 0) {
                break;
            }
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** READ RECORD of the current EF, record number recNo (1 = first). */
    public byte[] readRecordFile(byte recNo) throws CardException {
        return send(0x00, 0xB2, recNo, 0x04, null, MAX_READ);
    }

    /** UPDATE BINARY of the current EF from offset 0, in pieces of at most 255 bytes. */
    public void updateBinaryFile(byte[] data) throws CardException {
        for (int offset = 0; offset < data.length; offset += MAX_WRITE) {
            byte[] part = java.util.Arrays.copyOfRange(data, offset, Math.min(data.length, offset + MAX_WRITE));
            send(0x00, 0xD6, offset >> 8, offset, part, 0);
        }
    }

    // ---------------------------------------------------------------- PIN and PUK

    /** VERIFY; global names a PIN of the MF, otherwise one of the current DF. */
    public void verify(byte pinId, byte[] pin, boolean global) throws CardException {
        send(0x00, 0x20, 0x00, reference(pinId, global), pin, 0);
    }

    /** VERIFY with the PIN typed on the reader's pad (PC/SC part 10 FEATURE_VERIFY_PIN_DIRECT). */
    public void verifyWithPinPad(byte pinId, boolean global) throws CardException {
        byte[] features = transmitter.transmitControlCommand(GET_FEATURE_REQUEST, new byte[0]);
        int controlCode = -1;
        for (int i = 0; i + 1 < features.length; i += 2 + (features[i + 1] & 0xFF)) {
            if (features[i] == FEATURE_VERIFY_PIN_DIRECT && features[i + 1] == 4 && i + 5 < features.length) {
                controlCode = ((features[i + 2] & 0xFF) << 24) | ((features[i + 3] & 0xFF) << 16)
                        | ((features[i + 4] & 0xFF) << 8) | (features[i + 5] & 0xFF);
            }
        }
        if (controlCode == -1) {
            throw new AkisException(NOT_SUPPORTED, "Kart okuyucuda PIN girme tuş takımı yok");
        }
        byte[] apdu = {0x00, 0x20, 0x00, reference(pinId, global)};
        // PIN_VERIFY_STRUCTURE: time-outs, ASCII PIN in bytes at data offset 0 as typed, 4..8 digits,
        // ended with the OK key, one message, language tr, no T=1 prologue, then the APDU the reader completes.
        byte[] structure = {0x00, 0x00, (byte) 0x82, 0x00, 0x00, 0x08, 0x04, 0x02, 0x01, 0x1F, 0x04, 0x00,
                0x00, 0x00, 0x00, (byte) apdu.length, 0x00, 0x00, 0x00};
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write(structure, 0, structure.length);
        command.write(apdu, 0, apdu.length);
        byte[] response = transmitter.transmitControlCommand(controlCode, command.toByteArray());
        check(new ResponseAPDU(response));
    }

    public void changeMFPIN(byte pinId, byte[] oldPin, byte[] newPin) throws CardException {
        changePin(pinId, oldPin, newPin, true);
    }

    public void changeDFPIN(byte pinId, byte[] oldPin, byte[] newPin) throws CardException {
        changePin(pinId, oldPin, newPin, false);
    }

    /** VERIFY of the PUK, then RESET RETRY COUNTER of the PIN with its new value. */
    public void unlockMFPIN(byte pukId, byte[] puk, byte pinId, byte[] newPin) throws CardException {
        unlockPin(pukId, puk, pinId, newPin, true);
    }

    public void unlockDFPIN(byte pukId, byte[] puk, byte pinId, byte[] newPin) throws CardException {
        unlockPin(pukId, puk, pinId, newPin, false);
    }

    public PinObject readPIN(byte pinId) throws CardException {
        byte[] counters = send(0x00, 0xCA, 0x02, pinId, null, MAX_READ);
        if (counters.length < 2) {
            throw new AkisException(0x6A80, "PIN sayaçları okunamadı");
        }
        return new PinObject(new PinHeader(counters[0] & 0xFF, counters[1] & 0xFF));
    }

    // ---------------------------------------------------------------- security environment

    /** The control reference template: mechanism (80), public key reference (83), private key (84), usage (95). */
    public byte[] generateMseData(Algorithm signatureAlg, Algorithm hashAlg, byte[] chr, byte keyRef,
                                  AuthenticationType type) {
        byte[] data = concat(mechanism(signatureAlg, hashAlg), tlv(0x83, chr));
        data = concat(data, tlv(0x84, new byte[] {keyRef}));
        return concat(data, tlv(0x95, new byte[] {type.usageQualifier}));
    }

    public void mseSet(byte p1, byte p2, byte[] data) throws CardException {
        send(0x00, 0x22, p1, p2, data, 0);
    }

    /** PSO COMPUTE DIGITAL SIGNATURE over a hash made with hashAlg, by the key keyId. */
    public byte[] sign(Algorithm signatureAlg, Algorithm hashAlg, byte keyId, byte[] hash) throws CardException {
        mseSet((byte) 0x41, (byte) 0xB6, concat(mechanism(signatureAlg, hashAlg), tlv(0x84, new byte[] {keyId})));
        return send(0x00, 0x2A, 0x9E, 0x9A, hash, 65536);
    }

    /** PSO VERIFY CERTIFICATE of a card verifiable certificate with the card's root key. */
    public void verifyCertificate(Algorithm signatureAlg, Algorithm hashAlg, byte[] cert) throws CardException {
        mseSet((byte) 0x81, (byte) 0xB6, mechanism(signatureAlg, hashAlg));
        send(0x00, 0x2A, 0x00, 0xBE, cert, 0);
    }

    /** PSO VERIFY CERTIFICATE with the public key keyRef names. */
    public void verifyCertificate(Algorithm signatureAlg, Algorithm hashAlg, byte[] keyRef, byte[] cert)
            throws CardException {
        mseSet((byte) 0x81, (byte) 0xB6, concat(mechanism(signatureAlg, hashAlg), tlv(0x83, keyRef)));
        send(0x00, 0x2A, 0x00, 0xBE, cert, 0);
    }

    /** EXTERNAL AUTHENTICATE alone, in the environment an earlier mseSet set. */
    public void externalAuthenticatePure(Algorithm signatureAlg, Algorithm hashAlg, byte[] chr, byte keyRef,
                                         byte[] signature) throws CardException {
        send(0x00, 0x82, 0x00, 0x00, signature, 0);
    }

    public void externalAuthenticate(Algorithm signatureAlg, Algorithm hashAlg, byte[] chr, byte[] signature)
            throws CardException {
        mseSet((byte) 0x81, (byte) 0xA4, concat(mechanism(signatureAlg, hashAlg), tlv(0x83, chr)));
        send(0x00, 0x82, 0x00, 0x00, signature, 0);
    }

    public void externalAuthenticate(Algorithm signatureAlg, Algorithm hashAlg, byte[] chr, byte keyRef,
                                     byte[] signature) throws CardException {
        byte[] data = concat(mechanism(signatureAlg, hashAlg), tlv(0x83, chr));
        mseSet((byte) 0x81, (byte) 0xA4, concat(data, tlv(0x84, new byte[] {keyRef})));
        send(0x00, 0x82, 0x00, 0x00, signature, 0);
    }

    public byte[] internalAuthenticate(Algorithm signatureAlg, Algorithm hashAlg, byte keyRef, byte[] data)
            throws CardException {
        return internalAuthenticate(signatureAlg, hashAlg, null, keyRef, data);
    }

    public byte[] internalAuthenticate(Algorithm signatureAlg, Algorithm hashAlg, byte[] chr, byte keyRef,
                                       byte[] data) throws CardException {
        byte[] crt = concat(mechanism(signatureAlg, hashAlg), tlv(0x83, chr));
        mseSet((byte) 0x41, (byte) 0xA4, concat(crt, tlv(0x84, new byte[] {keyRef})));
        return send(0x00, 0x88, 0x00, 0x00, data, MAX_READ);
    }

    public byte[] getChallenge(int length) throws CardException {
        return send(0x00, 0x84, 0x00, 0x00, null, length);
    }

    public void activateSecureMsgingDeviceAuth(byte[] kIcc, byte[] rIcc, byte[] kIfd, byte[] rIfd)
            throws CardException {
        throw new AkisException(NOT_SUPPORTED, "Güvenli mesajlaşma desteklenmiyor");
    }

    /** No secure messaging session is ever opened here, so there is none to end. */
    public void deactivateSecureMsging() {
        // nothing to end
    }

    // ---------------------------------------------------------------- card objects

    /** GET DATA of a card system datum (P1 01, P2 the GetDataModes byte). */
    public byte[] getData(byte mode) throws CardException {
        return send(0x00, 0xCA, 0x01, mode, null, MAX_READ);
    }

    /** Whether the card holds the object (GET DATA P1 type, P2 id): 9000 yes, 6A88 no. */
    public boolean queryObject(int type, byte id) throws CardException {
        ResponseAPDU response = transmitter.transmit(new CommandAPDU(0x00, 0xCA, type, id, MAX_READ));
        if (response.getSW() == 0x6A88) {
            return false;
        }
        check(response);
        return true;
    }

    /** Deletes a key object (proprietary class 80, DELETE FILE instruction, P1 key type, P2 key id). */
    public void deleteKey(int keyType, byte keyId) throws CardException {
        send(0x80, 0xE4, keyType, keyId, null, 0);
    }

    /** TERMINATE CARD USAGE (ISO 7816-9): the card refuses every command afterwards. */
    public void terminateCardUsage() throws CardException {
        send(0x00, 0xFE, 0x00, 0x00, null, 0);
    }

    // ---------------------------------------------------------------- helpers

    private void changePin(byte pinId, byte[] oldPin, byte[] newPin, boolean global) throws CardException {
        // P1 00: the current value followed by the new one; P1 01: the new one alone (reference verified before)
        send(0x00, 0x24, oldPin == null ? 0x01 : 0x00, reference(pinId, global), concat(oldPin, newPin), 0);
    }

    private void unlockPin(byte pukId, byte[] puk, byte pinId, byte[] newPin, boolean global) throws CardException {
        verify(pukId, puk, global);
        send(0x00, 0x2C, 0x02, reference(pinId, global), newPin, 0);
    }

    private static byte reference(byte id, boolean global) {
        return (byte) (global ? id : (id | 0x80));
    }

    private static byte[] mechanism(Algorithm signatureAlg, Algorithm hashAlg) {
        return tlv(0x80, new byte[] {signatureAlg.reference, hashAlg.reference});
    }

    private static byte[] tlv(int tag, byte[] value) {
        if (value == null) {
            return new byte[0];
        }
        return concat(new byte[] {(byte) tag, (byte) value.length}, value);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] first = a == null ? new byte[0] : a;
        byte[] second = b == null ? new byte[0] : b;
        byte[] all = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    private byte[] send(int cla, int ins, int p1, int p2, byte[] data, int ne) throws CardException {
        ResponseAPDU response = transmitter.transmit(new CommandAPDU(cla, ins, p1 & 0xFF, p2 & 0xFF, data, ne));
        check(response);
        return response.getData();
    }

    private static void check(ResponseAPDU response) throws AkisException {
        if (response.getSW() != 0x9000) {
            throw new AkisException(response.getSW(), "Kart komutu başarısız");
        }
    }
}
