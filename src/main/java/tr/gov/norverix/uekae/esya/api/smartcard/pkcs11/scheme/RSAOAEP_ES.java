/*
 * Implements RSA-OAEP for PKCS#11 tokens in one of two ways. getMechanism chooses the token's own
 * OAEP mechanism when the supported list contains it, filled with hash, MGF and label parameters;
 * otherwise it falls back to raw RSA (CKM_RSA_X_509). getResult then either passes data through
 * for the token to pad, or does OAEP encoding before encryption and decoding after decryption in
 * Java. The digest, MGF1 digest and label it uses are taken from the OAEPParameterSpec once, in
 * the constructor. init must be called before getResult to set the direction; the static
 * getMechanism builds an OAEP mechanism from a digest alone.
 */
package tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.scheme;

import static sun.security.pkcs11.wrapper.PKCS11Constants.CKM_RSA_PKCS_OAEP;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKM_RSA_X_509;
import static sun.security.pkcs11.wrapper.PKCS11Constants.CKZ_DATA_SPECIFIED;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.CK_RSA_PKCS_OAEP_PARAMS;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.Algorithms;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;
import tr.gov.norverix.uekae.esya.api.smartcard.util.ConstantsUtil;

public class RSAOAEP_ES implements IEncryptionScheme {

    /**
     * Source of all OAEP settings; it must be non-null, because initParams and getMechanism call
     * its getters directly.
     */
    OAEPParameterSpec spec;

    //key length in bytes
    int blockSize;

    /**
     * Set by init and read only by getResult on the raw RSA path. It defaults to false, so without
     * a prior init(true) raw-RSA results are decoded rather than encoded.
     */
    boolean encryption;

    /**
     * Java digest name used for the label hash and for the hash length h in every size
     * calculation. It falls back to the SHA-1 constant when the spec gives none.
     */
    String digestAlg;
    String mgfAlg;
    /**
     * Digest that drives MGF1 mask generation, which can differ from digestAlg; it defaults to
     * SHA-1 when the spec has no MGF parameters.
     */
    String mgfDigestAlg;
    /**
     * Label bytes (P), empty when the spec has no PSource. encode and verifyHash hash them to get
     * lHash.
     */
    byte[] pSourceBytes;

    /**
     * Mechanism list reported by the token; getMechanism checks it for OAEP first and raw RSA
     * second.
     */
    long[] supportedMechs;

    private static String NAME;

    /**
     * Exception texts, indexed by number throughout the class and filled once by the static block
     * below.
     */
    private static String[] MESSAGES;

    // decodes the string table used for messages
    static {
        String[] strings = new String[18];
        int slotIndex = 0;
        String buffer = "";
        int index = 17;
        decoding:
        while (true) {
            char[] chars = buffer.toCharArray();
            int length = chars.length;
            int count = 0;
            // A buffer of two or more chars starts in the bound-check branch; a shorter one starts
            // directly in the XOR branch.
            int code = length <= 1 ? 0 : 1;
            while (true) {
                if (code == 0) {
                    int slot = count;
                    while (true) {
                        char c = chars[slot];
                        int key;
                        // The XOR key for a char depends only on its running position modulo 5, so
                        // the keys repeat in a cycle of five.
                        int position = count % 5;
                        if (position == 0) {
                            key = 18;
                        } else if (position == 1) {
                            key = 66;
                        } else if (position == 2) {
                            key = 24;
                        } else {
                            if (position != 3) {
                                key = 42;
                            } else {
                                key = 111;
                            }
                        }
                        chars[slot] = (char) (c ^ key);
                        count++;
                        if (length == 0) {
                            slot = length;
                        } else {
                            break;
                        }
                    }
                    code = 1;
                } else {
                    if (length <= count) {
                        break;
                    }
                    code = 0;
                }
            }
            String buffer2 = new String(chars).intern();
            // The index sequence is 17, -1, 0, 1 … 16, so NAME is set first and then array slots 0
            // through 17 are filled in order. MESSAGES is assigned only after slot 17, so it is
            // never seen partly filled.
            switch (index) {
                case 0:
                    strings[slotIndex] = buffer2;
                    slotIndex = 2;
                    buffer = "";
                    index = 1;
                    break;
                case 1:
                    strings[slotIndex] = buffer2;
                    slotIndex = 3;
                    buffer = "";
                    index = 2;
                    break;
                case 2:
                    strings[slotIndex] = buffer2;
                    slotIndex = 4;
                    buffer = "";
                    index = 3;
                    break;
                case 3:
                    strings[slotIndex] = buffer2;
                    slotIndex = 5;
                    buffer = "";
                    index = 4;
                    break;
                case 4:
                    strings[slotIndex] = buffer2;
                    slotIndex = 6;
                    buffer = "";
                    index = 5;
                    break;
                case 5:
                    strings[slotIndex] = buffer2;
                    slotIndex = 7;
                    buffer = "";
                    index = 6;
                    break;
                case 6:
                    strings[slotIndex] = buffer2;
                    slotIndex = 8;
                    buffer = "";
                    index = 7;
                    break;
                case 7:
                    strings[slotIndex] = buffer2;
                    slotIndex = 9;
                    buffer = "";
                    index = 8;
                    break;
                case 8:
                    strings[slotIndex] = buffer2;
                    slotIndex = 10;
                    buffer = "";
                    index = 9;
                    break;
                case 9:
                    strings[slotIndex] = buffer2;
                    slotIndex = 11;
                    buffer = "";
                    index = 10;
                    break;
                case 10:
                    strings[slotIndex] = buffer2;
                    slotIndex = 12;
                    buffer = "";
                    index = 11;
                    break;
                case 11:
                    strings[slotIndex] = buffer2;
                    slotIndex = 13;
                    buffer = "";
                    index = 12;
                    break;
                case 12:
                    strings[slotIndex] = buffer2;
                    slotIndex = 14;
                    buffer = "";
                    index = 13;
                    break;
                case 13:
                    strings[slotIndex] = buffer2;
                    slotIndex = 15;
                    buffer = "";
                    index = 14;
                    break;
                case 14:
                    strings[slotIndex] = buffer2;
                    slotIndex = 16;
                    buffer = "";
                    index = 15;
                    break;
                case 15:
                    strings[slotIndex] = buffer2;
                    slotIndex = 17;
                    buffer = "";
                    index = 16;
                    break;
                case 16:
                    strings[slotIndex] = buffer2;
                    MESSAGES = strings;
                    break decoding;
                case 17:
                    NAME = buffer2;
                    buffer = "";
                    index = -1;
                    break;
                default:
                    strings[slotIndex] = buffer2;
                    slotIndex = 1;
                    buffer = "";
                    index = 0;
                    break;
            }
        }
    }

    public RSAOAEP_ES(OAEPParameterSpec aParams, int aModulusBits, long[] aSupportedMechs) throws SmartCardException {
        spec = aParams;
        // Rounds the modulus bit length up to whole bytes, e.g. 2047 or 2048 bits both give 256.
        // Every OAEP length below is derived from this value k.
        blockSize = ((aModulusBits + 7)/8);
        supportedMechs = aSupportedMechs;
        // Must run after spec is stored, because it reads everything from spec.
        initParams();
    }

    /**
     * Builds EM = 0x00 || maskedSeed || maskedDB, where DB = lHash || zero padding || 0x01 ||
     * message and the seed is h random bytes.
     */
    public byte[] encode(byte[] aMessage) throws SmartCardException {
        byte[] pSrcDigest;
        byte[] dataBlock = null;
        byte[] encodedMessage = null;

        // The largest message is k - 2h - 2 bytes: with k = 256 and SHA-1 (h = 20) that is 214.
        // When k < 2h + 2 the limit is negative, so even an empty message is rejected here.
        if(aMessage.length > blockSize - 2*Algorithms.getLengthofDigestAlg(digestAlg) - 2)
            throw new SmartCardException(MESSAGES[10]);

        //pad message
        pSrcDigest = digestPSource();

        // DB is k - h - 1 bytes long, 235 for k = 256 and h = 20. The new array is zero-filled,
        // and those zeros form the padding between lHash and the 0x01 marker.
        dataBlock = new byte[blockSize - Algorithms.getLengthofDigestAlg(digestAlg) - 1];
        System.arraycopy(pSrcDigest, 0, dataBlock, 0, Algorithms.getLengthofDigestAlg(digestAlg));

        // The 0x01 marker goes just before the message, which is right-aligned at the end of DB.
        // For a 16-byte message in a 235-byte DB, the marker is at index 218 and the message fills
        // 219..234.
        dataBlock[blockSize - Algorithms.getLengthofDigestAlg(digestAlg) - aMessage.length - 2] = (byte) 0x01;
        System.arraycopy(aMessage, 0, dataBlock, blockSize - Algorithms.getLengthofDigestAlg(digestAlg) - 1 - aMessage.length, aMessage.length);


        byte[] randomSeed = new byte[Algorithms.getLengthofDigestAlg(digestAlg)];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(randomSeed);
        
        byte[] dbMask = null;
        byte[] seedMask = null;
        int i;

        try {
            
            MessageDigest digestProvider = MessageDigest.getInstance(mgfDigestAlg);
            MGF1 mgf = new MGF1(digestProvider);

            // DB is masked with MGF1(seed). Every mask byte up to the DB length is read, so
            // generateMask must return at least that many.
            dbMask = mgf.generateMask(randomSeed, blockSize - Algorithms.getLengthofDigestAlg(digestAlg) - 1);

            for(i= 0; i < dataBlock.length; i++)
                dataBlock[i] ^= dbMask[i];

            // Clears any state left in the digest shared by both mask generations before the
            // second use.
            digestProvider.reset();

            // The seed is masked with MGF1 of the already masked DB, so this order is required and
            // must be reversed in decode.
            seedMask = mgf.generateMask(dataBlock, Algorithms.getLengthofDigestAlg(digestAlg));
            for(i= 0; i < randomSeed.length; i++)
                randomSeed[i] ^= seedMask[i];
        } catch (Exception e) {
            throw new SmartCardException(MESSAGES[12], e);
        }

        encodedMessage = new byte[blockSize];
        // The leading zero byte keeps EM numerically below the modulus, which raw RSA needs.
        encodedMessage[0] = 0;
        System.arraycopy(randomSeed, 0, encodedMessage, 1, randomSeed.length);
        System.arraycopy(dataBlock, 0, encodedMessage, randomSeed.length + 1, dataBlock.length);

        return encodedMessage;
    }

    /**
     * Reverses encode: it normalises the length to k, unmasks the seed and then DB, checks lHash
     * and the leading byte, and returns the bytes after the 0x01 marker.
     */
    public byte[] decode(byte[] aEncodedMessage) throws SmartCardException {
        //blocksize check

        byte[] message = fitToBlockSize(aEncodedMessage);


        // Rejects keys too small for the chosen hash before any array is sized from k - h - 1,
        // which would otherwise be negative or too short.
        if(blockSize < 2*Algorithms.getLengthofDigestAlg(digestAlg) + 2)
            throw new SmartCardException(MESSAGES[3]);

        // The leading byte is only recorded here and checked together with the hash after
        // unmasking.
        boolean leadingByteError = message[0] != 0;

        byte[] seedMask = null;
        byte[] dbMask = null;
        byte[] randomSeed = new byte[Algorithms.getLengthofDigestAlg(digestAlg)];
        byte[] dataBlock = new byte[blockSize - Algorithms.getLengthofDigestAlg(digestAlg) - 1];

        System.arraycopy(message, 1, randomSeed, 0, randomSeed.length);
        System.arraycopy(message, randomSeed.length + 1, dataBlock, 0, dataBlock.length);

        try {          
            MessageDigest digestProvider = MessageDigest.getInstance(mgfDigestAlg);
            MGF1 mgf = new MGF1(digestProvider);

            // Unmasking runs in the opposite order to encode: the seed mask comes from the
            // still-masked DB, and only then can DB be unmasked with the recovered seed.
            seedMask = mgf.generateMask(dataBlock, Algorithms.getLengthofDigestAlg(digestAlg));
            for(int i= 0; i < randomSeed.length; i++)
                randomSeed[i] ^= seedMask[i];

            digestProvider.reset();

            dbMask = mgf.generateMask(randomSeed, blockSize - Algorithms.getLengthofDigestAlg(digestAlg) - 1);
            for(int i= 0; i < dataBlock.length; i++)
                dataBlock[i] ^= dbMask[i];
        } catch (Exception e) {
            throw new SmartCardException(MESSAGES[1], e);
        }

        // The non-short-circuit | means verifyHash runs even when the leading byte is already
        // wrong, and both failures raise the same exception.
        if(leadingByteError | !verifyHash(Arrays.copyOfRange(dataBlock, 0, Algorithms.getLengthofDigestAlg(digestAlg))))
            throw new SmartCardException(MESSAGES[4]);
        
        int i;
    	// Scans from just past lHash for the first 0x01 byte. Everything before it is treated as
    	// padding, and everything after it is the message.
    	for (i = Algorithms.getLengthofDigestAlg(digestAlg); i < dataBlock.length; i++) {
            if (dataBlock[i] == 1)
            	break;
        }

        // The scan reaching the end means no marker was found, e.g. a DB of lHash followed only by
        // zeros.
        if(i >= dataBlock.length || dataBlock[i] != 0x01)
            throw new SmartCardException(MESSAGES[2]);

        int msgStartIndex = i+1;

        // An empty array is returned when the marker is the last DB byte, i.e. an empty message.
        byte[] messageData = new byte[dataBlock.length - msgStartIndex];
        System.arraycopy(dataBlock, msgStartIndex, messageData, 0, dataBlock.length - msgStartIndex);

        return messageData;
    }
    
    /**
     * Validates the spec and copies its settings into fields. Only MGF1 with a MGF1ParameterSpec
     * (or none) and a PSpecified label (or none) are accepted; anything else throws.
     */
    private void initParams() throws SmartCardException{
        digestAlg = spec.getDigestAlgorithm();
        if(digestAlg == null)
            digestAlg = Algorithms.DIGEST_SHA1;
        
        mgfAlg = spec.getMGFAlgorithm();
        // A null MGF name or one equal to MESSAGES[5] is accepted and normalised to MESSAGES[6];
        // any other name throws.
        if(mgfAlg == null || mgfAlg.equalsIgnoreCase(MESSAGES[5]))
            mgfAlg = MESSAGES[6];
        else
            throw new SmartCardException(MESSAGES[7]);

        AlgorithmParameterSpec mgfSpec = spec.getMGFParameters();
        if (mgfSpec == null)
            mgfDigestAlg = Algorithms.DIGEST_SHA1;
        else
            if(mgfSpec instanceof MGF1ParameterSpec)
                mgfDigestAlg = ((MGF1ParameterSpec)mgfSpec).getDigestAlgorithm();
            else
                throw new SmartCardException(MESSAGES[8]);

        PSource pSrc = spec.getPSource();
        if(pSrc == null)
            pSourceBytes = new byte[0];
        else{
            if (pSrc instanceof PSource.PSpecified)
                pSourceBytes = ((PSource.PSpecified)pSrc).getValue();
            else
                throw new SmartCardException(MESSAGES[9]);
        }
    }

    /**
     * Computes lHash, the digest of the label, which is also hLen bytes long; an empty label still
     * yields a full digest.
     */
    private byte[] digestPSource() throws SmartCardException {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(digestAlg);
            result = md.digest(pSourceBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new SmartCardException(MESSAGES[15], e);
        }

        return result;
    }

    /**
     * Recomputes lHash and compares it with the first h bytes of the unmasked DB. Arrays.equals
     * also fails on a length mismatch.
     */
    private boolean verifyHash(byte[] hashToCheck) throws SmartCardException {
        byte[] calculatedSegment;
        try{
            MessageDigest md = MessageDigest.getInstance(digestAlg);
            calculatedSegment = md.digest(pSourceBytes);
        } catch (Exception e) {
            throw new SmartCardException(MESSAGES[16], e);
        }
        return Arrays.equals(calculatedSegment, hashToCheck);
    }

    /**
     * Brings token output to exactly k bytes. Shorter input is left-padded with zeros, e.g. 255
     * bytes for k = 256 gains one leading zero. Longer input may only have extra leading zero
     * bytes, which are dropped; any non-zero byte there throws. Input of exactly k bytes is
     * returned as the same array.
     */
    private byte[] fitToBlockSize(byte[] data) throws SmartCardException{
        int i;
        if(data.length < blockSize){
            byte[] message = new byte[blockSize];
            System.arraycopy(data, 0, message, blockSize - data.length, data.length);
            return message;
        }
        else if(data.length > blockSize){
            byte[] message = new byte[blockSize];
            for(i = 0; i < (data.length - blockSize); i++)
                if (data[i] != 0)
                    throw new SmartCardException(MESSAGES[13]);

            System.arraycopy(data, data.length - blockSize, message, 0, blockSize);
            return message;
        }else{
            return data;
        }
    }

    @Override
    public void init(boolean aEncryption) {
        encryption = aEncryption;
    }

    @Override
    public byte[] getResult(byte[] aData) throws SmartCardException {
        //with raw RSA the OAEP padding is done here;
        //with CKM_RSA_PKCS_OAEP the token pads, so data is returned as is
        if (getMechanism().mechanism == CKM_RSA_X_509)
        {
            if(encryption)
                return encode(aData);
            else
                return decode(aData);
        } else {
            // Any mechanism other than raw RSA must be OAEP, which the token pads itself, so data
            // passes through unchanged.
            if (getMechanism().mechanism != CKM_RSA_PKCS_OAEP)
                throw new SmartCardException(MESSAGES[14] +
                    Arrays.toString(supportedMechs));
            return aData;
        }
    }

    /**
     * Creates a new mechanism on every call, preferring token-side OAEP over raw RSA and throwing
     * when the token lists neither.
     */
    @Override
    public CK_MECHANISM getMechanism() throws SmartCardException {
        CK_MECHANISM mechanism = new CK_MECHANISM(0);
        if (SmartOp._in(CKM_RSA_PKCS_OAEP, supportedMechs))
        {
            mechanism.mechanism = CKM_RSA_PKCS_OAEP;
            CK_RSA_PKCS_OAEP_PARAMS oaepParams = new CK_RSA_PKCS_OAEP_PARAMS();
            try {
                // The hash is converted from the spec's own digest name, not from the SHA-1
                // default that initParams stores in digestAlg.
                oaepParams.hashAlg = ConstantsUtil.convertHashAlgToPKCS11Constant(spec.getDigestAlgorithm());
                oaepParams.mgf = ConstantsUtil.getMGFAlgorithm(ConstantsUtil.convertHashAlgToPKCS11Constant(mgfDigestAlg));
                oaepParams.source = CKZ_DATA_SPECIFIED;
                // An empty label is passed as null source data rather than as a zero-length array.
                oaepParams.pSourceData = pSourceBytes.length == 0 ? null : pSourceBytes;
            } catch (ESYAException e) {
                throw new SmartCardException(e);
            }
            mechanism.pParameter = oaepParams;            
        }
        else
        {
            if (SmartOp._in(CKM_RSA_X_509, supportedMechs))
            {
                mechanism.mechanism = CKM_RSA_X_509;
            }
            else{
                throw new SmartCardException(MESSAGES[17] +
                    Arrays.toString(supportedMechs));
            }                
        }
        return mechanism;
    }

    @Override
    public byte[] finalize(byte[] aData) {
        return aData;
    }

    /**
     * Always builds a token OAEP mechanism without checking supported mechanisms. The MGF is
     * derived from the same hash as the message digest, and no label is set.
     */
    public static CK_MECHANISM getMechanism(DigestAlg digestAlg) throws ESYAException {
        CK_MECHANISM mechanism = new CK_MECHANISM(0);
        mechanism.mechanism = CKM_RSA_PKCS_OAEP;
        CK_RSA_PKCS_OAEP_PARAMS oaepParams = new CK_RSA_PKCS_OAEP_PARAMS();
        oaepParams.hashAlg = ConstantsUtil.convertHashAlgToPKCS11Constant(digestAlg.getName());
        oaepParams.mgf = ConstantsUtil.getMGFAlgorithm(oaepParams.hashAlg);
        oaepParams.source = CKZ_DATA_SPECIFIED;
        oaepParams.pSourceData = null;
        mechanism.pParameter = oaepParams;
        return mechanism;
    }
}
