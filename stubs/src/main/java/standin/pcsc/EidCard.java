// Stand-in for the Turkish e-ID card (TCKK): a card kind of the stand-in PC/SC provider that serves its file
// tree from a directory and answers the command APDUs of the e-ID card command library's replacement:
// SELECT (P1 00/01/02/08), READ BINARY, READ RECORD, UPDATE BINARY, VERIFY, CHANGE REFERENCE DATA, RESET RETRY
// COUNTER, GET DATA (P1 01 system data, P1 02 PIN counters), MSE SET (41 B6) and PSO COMPUTE DIGITAL SIGNATURE
// (RSA-PSS, SHA-256, MGF1-SHA-256, salt 32, over the hash given); anything else gets 6D00 (6E00 for a class
// other than 00). Reader keys: standin.pcsc.reader.<id>.dir (the card directory) and .pinpad (what the person
// types on the reader's PIN pad; no key = a reader without a pad). The card directory:
//   card.properties     atr=<hex> (default TokenCard.AKIS_ATR); data.<mode, 2 hex digits>=<hex>: GET DATA answers
//   3F00/               the MF; every DF is a folder named by its FID (upper-case hex), every EF a file so named
//   <DF>/pins.properties  that DF's PINs: <ref>=<value> (ASCII), <ref>.max=<try limit, default 3>,
//                       <ref>.tries=<tries left>, <ref>.uses=<unblocks left, for a PUK>; the card writes them back
//   <DF>/<ref>.key      a private RSA key (PKCS#8 DER) of that DF, e.g. 3F00/3D00/81.key
// A record EF holds its records one after the other, each behind a length byte. PIN 1 of the MF is the
// resetting code's target, PUK 2 resets it; a key signs only while PIN 1 of its nearest PIN-holding DF is verified.
package standin.pcsc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PSSSigner;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.util.encoders.Hex;

public class EidCard extends StandinCard {

    /** GET_FEATURE_REQUEST (PC/SC part 10) as pcsc-lite and Windows number it, and the pad's verify code. */
    private static final int[] GET_FEATURE_REQUEST = {0x42000D48, 0x313520};

    private static final int VERIFY_PIN_DIRECT = 0x42000D4A;

    /** The card's mechanism references (tag 80 of MSE): RSA-PSS, SHA-256. */
    private static final byte PSS = 0x02;

    private static final byte SHA_256 = 0x40;

    private final Path root;

    private final Path mf;

    private Path currentDf;

    private Path currentEf;

    private final Set<String> verified = new HashSet<>();

    private byte[] mechanism;

    private Path key;

    public EidCard(String aReaderId) throws IOException {
        super(aReaderId);
        root = Paths.get(property("dir", "."));
        mf = root.resolve("3F00");
        if (!Files.isDirectory(mf)) {
            throw new IOException("No MF (3F00) in card directory " + root.toAbsolutePath());
        }
        setATR(Hex.decode(load(root.resolve("card.properties")).getProperty("atr", TokenCard.AKIS_ATR)));
        reset();
    }

    @Override
    protected final void reset() {
        verified.clear();
        currentDf = mf;
        currentEf = null;
        mechanism = null;
        key = null;
    }

    @Override
    protected ResponseAPDU process(int aChannel, CommandAPDU c) throws CardException {
        try {
            if (c.getCLA() != 0x00) {
                return sw(0x6E00);
            }
            switch (c.getINS()) {
                case 0xA4:
                    return select(c);
                case 0xB0:
                    return readBinary(c);
                case 0xB2:
                    return readRecord(c);
                case 0xD6:
                    return updateBinary(c);
                case 0x20:
                case 0x24:
                case 0x2C:
                    return pinCommand(c);
                case 0xCA:
                    return getData(c);
                case 0x22:
                    return mse(c);
                case 0x2A:
                    return sign(c);
                default:
                    return sw(0x6D00);
            }
        } catch (IOException | CryptoException e) {
            return sw(0x6581);
        }
    }

    @Override
    public byte[] transmitControlCommand(int aControlCode, byte[] aCommand) throws CardException {
        String pad = property("pinpad", null);
        if (aControlCode == GET_FEATURE_REQUEST[0] || aControlCode == GET_FEATURE_REQUEST[1]) {
            byte[] code = {(byte) (VERIFY_PIN_DIRECT >> 24), (byte) (VERIFY_PIN_DIRECT >> 16), (byte) (VERIFY_PIN_DIRECT >> 8), (byte) VERIFY_PIN_DIRECT};
            return pad == null ? new byte[0] : concat(new byte[] {0x06, 0x04}, code);
        }
        if (aControlCode != VERIFY_PIN_DIRECT || pad == null || aCommand.length < 19) {
            throw new CardException("Control command not supported: " + Integer.toHexString(aControlCode));
        }
        // PIN_VERIFY_STRUCTURE: ulDataLength (little endian) at 15, the APDU from 19; the PIN goes in as typed
        int length = (aCommand[15] & 0xFF) | (aCommand[16] & 0xFF) << 8;
        byte[] header = Arrays.copyOfRange(aCommand, 19, 19 + Math.min(4, length));
        byte[] pin = pad.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        return transmit(0, new CommandAPDU(concat(concat(header, new byte[] {(byte) pin.length}), pin))).getBytes();
    }

    private ResponseAPDU select(CommandAPDU c) throws IOException {
        byte[] data = c.getData();
        Path target = c.getP1() == 0x08 ? mf : currentDf;
        if (c.getP1() == 0x00 && Arrays.equals(data, new byte[] {0x3F, 0x00})) {
            data = new byte[0];
            target = mf;
        } else if (c.getP1() != 0x00 && c.getP1() != 0x01 && c.getP1() != 0x02 && c.getP1() != 0x08) {
            return sw(0x6A86);
        }
        for (int i = 0; i + 1 < data.length; i += 2) {
            target = target.resolve(Hex.toHexString(data, i, 2).toUpperCase());
        }
        boolean df = Files.isDirectory(target);
        if (data.length % 2 != 0 || !Files.exists(target) || (c.getP1() == 0x01 && !df) || (c.getP1() == 0x02 && df)) {
            return sw(0x6A82);
        }
        currentDf = df ? target : target.getParent();
        currentEf = df ? null : target;
        if (c.getP2() == 0x0C) {
            return sw(0x9000);
        }
        byte[] fid = Hex.decode(target.getFileName().toString());
        byte[] fcp = df ? new byte[] {(byte) 0x82, 1, 0x38} : new byte[] {(byte) 0x80, 2, (byte) (Files.size(target) >> 8), (byte) Files.size(target), (byte) 0x82, 1, 0x01};
        fcp = concat(fcp, new byte[] {(byte) 0x83, 2, fid[0], fid[1]});
        return ok(concat(new byte[] {0x62, (byte) fcp.length}, fcp));
    }

    private ResponseAPDU readBinary(CommandAPDU c) throws IOException {
        if (currentEf == null) {
            return sw(0x6986);
        }
        byte[] content = Files.readAllBytes(currentEf);
        int offset = (c.getP1() & 0x7F) << 8 | c.getP2();
        if (offset > content.length) {
            return sw(0x6B00);
        }
        return ok(Arrays.copyOfRange(content, offset, Math.min(content.length, offset + c.getNe())));
    }

    private ResponseAPDU readRecord(CommandAPDU c) throws IOException {
        if (currentEf == null || c.getP2() != 0x04) {
            return sw(currentEf == null ? 0x6986 : 0x6A86);
        }
        byte[] content = Files.readAllBytes(currentEf);
        int at = 0;
        for (int n = 1; at < content.length; n++, at += 1 + (content[at] & 0xFF)) {
            if (n == c.getP1()) {
                return ok(Arrays.copyOfRange(content, at + 1, Math.min(content.length, at + 1 + (content[at] & 0xFF))));
            }
        }
        return sw(0x6A83);
    }

    private ResponseAPDU updateBinary(CommandAPDU c) throws IOException {
        if (currentEf == null) {
            return sw(0x6986);
        }
        byte[] content = Files.readAllBytes(currentEf);
        int offset = (c.getP1() & 0x7F) << 8 | c.getP2();
        byte[] data = c.getData();
        content = Arrays.copyOf(content, Math.max(content.length, offset + data.length));
        System.arraycopy(data, 0, content, offset, data.length);
        Files.write(currentEf, content);
        return sw(0x9000);
    }

    /** VERIFY, CHANGE REFERENCE DATA (P1 00 old and new value, 01 new value) and RESET RETRY COUNTER (P1 02). */
    private ResponseAPDU pinCommand(CommandAPDU c) throws IOException {
        int ins = c.getINS();
        Path owner = (c.getP2() & 0x80) == 0 ? mf : currentDf;
        String ref = Integer.toString(c.getP2() & 0x7F);
        Path file = owner.resolve("pins.properties");
        Properties pins = load(file);
        String value = pins.getProperty(ref);
        if (value == null) {
            return sw(0x6A88);
        }
        int max = Integer.parseInt(pins.getProperty(ref + ".max", "3"));
        int tries = Integer.parseInt(pins.getProperty(ref + ".tries", Integer.toString(max)));
        byte[] data = c.getData();
        String id = owner + "#" + ref;
        if (ins == 0x2C || (ins == 0x24 && c.getP1() == 0x01)) {
            String puk = ins == 0x2C ? owner + "#2" : id;
            int uses = Integer.parseInt(pins.getProperty("2.uses", "255"));
            if ((ins == 0x2C && c.getP1() != 0x02) || (ins == 0x24 && c.getP1() != 0x01)) {
                return sw(0x6A86);
            }
            if (!verified.contains(puk)) {
                return sw(0x6982);
            }
            if (ins == 0x2C && uses == 0) {
                return sw(0x6983);
            }
            if (ins == 0x2C && pins.getProperty("2.uses") != null) {
                pins.setProperty("2.uses", Integer.toString(uses - 1));
                verified.remove(puk);
            }
            pins.setProperty(ref, new String(data, java.nio.charset.StandardCharsets.US_ASCII));
            pins.setProperty(ref + ".tries", Integer.toString(max));
            store(pins, file);
            return sw(0x9000);
        }
        if (c.getP1() != 0x00) {
            return sw(0x6A86);
        }
        if (tries == 0) {
            return sw(0x6983);
        }
        byte[] expected = value.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] given = ins == 0x20 ? data : Arrays.copyOf(data, Math.min(data.length, expected.length));
        if (!Arrays.equals(expected, given)) {
            verified.remove(id);
            pins.setProperty(ref + ".tries", Integer.toString(tries - 1));
            store(pins, file);
            return sw(0x63C0 | (tries - 1));
        }
        verified.add(id);
        pins.setProperty(ref + ".tries", Integer.toString(max));
        if (ins == 0x24) {
            pins.setProperty(ref, new String(data, expected.length, data.length - expected.length, java.nio.charset.StandardCharsets.US_ASCII));
        }
        store(pins, file);
        return sw(0x9000);
    }

    private ResponseAPDU getData(CommandAPDU c) throws IOException {
        if (c.getP1() == 0x01) {
            String value = load(root.resolve("card.properties")).getProperty(String.format("data.%02X", c.getP2()));
            return value == null ? sw(0x6A88) : ok(Hex.decode(value));
        }
        String ref = Integer.toString(c.getP2());
        Path owner = pinOwner(currentDf, ref);
        if (c.getP1() != 0x02 || owner == null) {
            return sw(0x6A88);
        }
        Properties pins = load(owner.resolve("pins.properties"));
        String max = pins.getProperty(ref + ".max", "3");
        return ok(new byte[] {(byte) Integer.parseInt(pins.getProperty(ref + ".tries", max)),
                (byte) Integer.parseInt(pins.getProperty(ref + ".uses", "255"))});
    }

    /** MSE SET of the digital signature template: mechanism (80) and private key (84). */
    private ResponseAPDU mse(CommandAPDU c) {
        if (c.getP1() != 0x41 || c.getP2() != 0xB6) {
            return sw(0x6A81);
        }
        byte[] data = c.getData();
        mechanism = null;
        key = null;
        for (int i = 0; i + 1 < data.length; i += 2 + (data[i + 1] & 0xFF)) {
            byte[] value = Arrays.copyOfRange(data, i + 2, Math.min(data.length, i + 2 + (data[i + 1] & 0xFF)));
            if (data[i] == (byte) 0x80) {
                mechanism = value;
            } else if (data[i] == (byte) 0x84 && value.length == 1) {
                key = currentDf.resolve(Hex.toHexString(value).toUpperCase() + ".key");
            }
        }
        if (key == null || !Files.exists(key)) {
            return sw(0x6A88);
        }
        return Arrays.equals(mechanism, new byte[] {PSS, SHA_256}) ? sw(0x9000) : sw(0x6A80);
    }

    /** PSO COMPUTE DIGITAL SIGNATURE over the 32-byte SHA-256 hash given. */
    private ResponseAPDU sign(CommandAPDU c) throws IOException, CryptoException {
        if (c.getP1() != 0x9E || c.getP2() != 0x9A) {
            return sw(0x6A81);
        }
        if (key == null || !Arrays.equals(mechanism, new byte[] {PSS, SHA_256})) {
            return sw(0x6985);
        }
        Path owner = pinOwner(key.getParent(), "1");
        if (owner == null || !verified.contains(owner + "#1")) {
            return sw(0x6982);
        }
        if (c.getNc() != 32) {
            return sw(0x6700);
        }
        PSSSigner signer = PSSSigner.createRawSigner(new RSABlindedEngine(), new SHA256Digest(), new SHA256Digest(), 32, PSSSigner.TRAILER_IMPLICIT);
        signer.init(true, new ParametersWithRandom(PrivateKeyFactory.createKey(Files.readAllBytes(key)), new SecureRandom()));
        signer.update(c.getData(), 0, 32);
        return ok(signer.generateSignature());
    }

    /** The DF, from aDf up to the MF, whose pins.properties holds the reference. */
    private Path pinOwner(Path aDf, String aRef) throws IOException {
        for (Path df = aDf; df != null && df.startsWith(mf); df = df.getParent()) {
            if (load(df.resolve("pins.properties")).getProperty(aRef) != null) {
                return df;
            }
        }
        return null;
    }

    private static Properties load(Path aFile) throws IOException {
        Properties properties = new Properties();
        if (Files.exists(aFile)) {
            try (InputStream in = Files.newInputStream(aFile)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static void store(Properties aProperties, Path aFile) throws IOException {
        try (OutputStream out = Files.newOutputStream(aFile)) {
            aProperties.store(out, "PINs of this DF, kept by the stand-in e-ID card");
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(a, 0, a.length);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static ResponseAPDU ok(byte[] aData) {
        return new ResponseAPDU(concat(aData, new byte[] {(byte) 0x90, 0x00}));
    }

    private static ResponseAPDU sw(int aSw) {
        return new ResponseAPDU(new byte[] {(byte) (aSw >> 8), (byte) aSw});
    }
}
