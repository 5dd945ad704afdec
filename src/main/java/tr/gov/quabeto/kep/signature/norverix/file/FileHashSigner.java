/*
 * Command-line tool that, depending on its first argument, verifies a CAdES signature file, signs
 * a test file or a given hash with a certificate held on an HSM, or lists the HSM's slots and
 * certificates. The signing paths all follow one order: find the slot whose token label matches
 * the configured label, open a session, pick the certificate whose serial matches the configured
 * serial, log in with the configured PIN, select a signer, create a BES signature, convert it to
 * ESAv2, verify it, and write it next to the input as a .p7s file. All configuration comes from
 * the SignatureModule singleton. Listing mode can also sign fixed test content per certificate
 * through imzala, which repeats the same session, login and signing order for a chosen slot.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.signable.SignableHash;
import tr.gov.quabeto.kep.signature.norverix.signature.AlreadySignedDataException;
import tr.gov.quabeto.kep.signature.norverix.signature.KepSignatureException;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCadesSigner;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.verification.CadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.KepVerificationException;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;
import tr.gov.quabeto.kep.signature.utility.TimeUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public final class FileHashSigner {
    private static final Logger LOGGER = Logger.getLogger(FileHashSigner.class);

    /**
     * Private, so instances are created only inside this class, as the listing mode does to call
     * imzala.
     */
    private FileHashSigner() {

    }

    private static void printUsage() {
        System.out.println("İmzalama: java -jar file-hash-signer.jar [FILE_PATH] [FILE_HASH_HEX] [VERIFY]");
        System.out.println("Doğrulama: java -jar file-hash-signer.jar verify Path");
        System.out.println("Slot Liste ve Test: java -jar file-hash-signer.jar slotList/slotListAktif/slotListTest/test");
        System.out.println("---------------");

    }

    /**
     * Dispatches on args[0]: "verify", "test", anything containing "slotList", or otherwise a file
     * path followed by a hex hash.
     */
    public static void main(String args[]) {
        try {
            System.out.println(Arrays.toString(args));
            System.out.println("log4j.configuration: " + System.getProperty("log4j.configuration"));


            // Usage text is printed on every run, before any argument is checked.
            printUsage();

            AbstractNorverixConfig abstractNorverixConfig = new AbstractNorverixConfig(SignatureModule.getInstance().getKepNorverixApiConfig());
            // With no arguments this throws, and the final catch prints the trace and exits with
            // status 1.
            String argOne = args[0];

            // Verify mode is handled before the HSM is opened, so it needs only the signature file
            // and no card or slot.
            if (argOne.equals("verify")) {
                if (args.length != 2) {
                    System.out.println("2. parametrede pathi veriniz");
                    return;
                }
                String filepath = args[1];
                byte[] signature = Files.readAllBytes(Paths.get(filepath));


                // Only the signature bytes are passed, so no separate content is supplied to the
                // verifier here.
                CadesSignatureVerifier cadesSignatureVerifier = new CadesSignatureVerifier(signature);
                SignatureVerificationResult signatureVerificationResult = cadesSignatureVerifier.verify();
                System.out.println(signatureVerificationResult.getMessage() + " " + signatureVerificationResult.getLogMessage());

                return;
            }

            // The HSM type is looked up by its configured name; the slot list below serves all
            // remaining modes.
            CardType selectedHSM = CardType.getCardTypeFromName(SignatureModule.getInstance().getKepHsmConfig().hsmType());

            NorverixSmartCard norverixSmartCard = new NorverixSmartCard(selectedHSM);
            long[] slotList = norverixSmartCard.getSmartCard().getSlotList();

            // The check is case-sensitive, so "slotListTest" and "slotListAktif" also take the
            // listing branch at the end, while a differently cased argument such as "SLOTLIST"
            // falls through to the file-path mode.
            if (!argOne.contains("slotList")) {

                if (argOne.equals("test")) {

                    // Relative path, so the file is looked up and created in the working
                    // directory.
                    String filePath = "testfile";
                    File toBeSignedFile = new File(filePath);
                    // The file is written only when absent, so existing content is signed
                    // unchanged.
                    if (!toBeSignedFile.exists()) {
                        FileWriter yazici = new FileWriter(filePath);
                        yazici.write("Test");
                        yazici.close();
                        System.out.println("Dosya yoktu oluşturuldu");
                    }
                    // Both the configured label and each token label are trimmed before
                    // comparison, so padding in the token's label field does not prevent a match.
                    String currentSlotLabel = SignatureModule.getInstance().getKepHsmConfig().slotLabel();
                    currentSlotLabel = currentSlotLabel.trim();
                    long slotID = -1;
                    // The first slot whose label matches wins; -1 stays as the "not found" marker
                    // when none does.
                    for (long slot : slotList) {

                        CK_TOKEN_INFO tokeInfo = norverixSmartCard.getSmartCard().getTokenInfo(slot);
                        String slotLabel = String.valueOf(tokeInfo.label).trim();
                        if (currentSlotLabel.equals(slotLabel)) {
                            slotID = slot;
                            System.out.println("SlotID: " + slotID);
                            break;
                        }
                    }
                    if (slotID == -1) {
                        throw new SmartCardException("Invalid slot id value.");
                    }

                    String hsmPin = SignatureModule.getInstance().getKepHsmConfig().pin();
                    // The session must be open before the certificates can be read from the token.
                    norverixSmartCard.openSession(slotID);

                    List<ECertificate> eCertificateList = norverixSmartCard.getSignatureECertificates();
                    System.out.println("Certificate Count\t" + ":" + eCertificateList.size());


                    ECertificate certificate = null;
                    if (eCertificateList.size() > 0) {
                        // Serials are compared case-insensitively, so "0A1B" in configuration
                        // matches "0a1b" on the card; the first match is used.
                        for (ECertificate cert : eCertificateList) {

                            if (cert.getSerialNumberHex().equalsIgnoreCase(SignatureModule.getInstance().getKepHsmConfig().certificateSerial())) {
                                certificate = cert;
                                break;
                            }
                        }

                        if (certificate != null) {
                            // Validity dates print as day.month.four-digit year.
                            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                            System.out.println("Serial: " + certificate.getSerialNumberHex());
                            System.out.println("CN    : " + certificate.getSubject().stringValue());
                            System.out.println("Alg   : " + certificate.asX509Certificate().getSigAlgName() + " Pub: " + certificate.asX509Certificate().getPublicKey().getAlgorithm());
                            System.out.println("Date  : " + dateFormat.format(certificate.getNotBefore().getTime()) + " - " + dateFormat.format(certificate.getNotAfter().getTime()));


                            // Login comes before getSigner. sign() then takes the signer and
                            // certificate back from norverixSmartCard, so this call must run first.
                            norverixSmartCard.login(hsmPin);
                            norverixSmartCard.getSigner(certificate, SignatureModule
                                    .getInstance()
                                    .getKepSignatureConfig()
                                    .signatureAlg());


                            // The file content itself is what gets signed in test mode.
                            ISignable signable = new SignableFile(toBeSignedFile);
                            NorverixCadesSigner norverixCadesSigner = new NorverixCadesSigner(
                                    SignatureModule.getInstance().getKepSignatureConfig(),
                                    SignatureModule.getInstance().getKepNorverixApiConfig(),
                                    SignatureModule.getInstance().getTimestampConfig(),
                                    SignatureModule.getInstance().getKepPdfSignatureConfig()
                            );

                            byte[] signature = norverixCadesSigner.sign(
                                    ESignatureType.TYPE_BES,
                                    signable,
                                    norverixSmartCard.getSelectedSigner(),
                                    norverixSmartCard.getSelectedCertificate(),
                                    false
                            );

                            // The BES signature is upgraded to ESAv2 before it is verified and
                            // saved.
                            signature = norverixCadesSigner.convert(ESignatureType.TYPE_ESAv2,signature , "testfile");

                            // Verification is done against the same file that was signed.
                            SignableFile signableFile = new SignableFile(toBeSignedFile, 2048);
                            CadesSignatureVerifier signatureVerifier = new CadesSignatureVerifier(signature,signableFile);
                            SignatureVerificationResult signatureVerificationResult = signatureVerifier.verify();

                            System.out.println("Dogrulama Sonuç\t" + ":" + signatureVerificationResult.isVerified());
                            if (!signatureVerificationResult.isVerified()) {
                                System.out.println("Dogrulama Sonuc\t" + ":" + signatureVerificationResult.getMessage());
                                System.out.println("Dogrulama Detay\t" + ":" + signatureVerificationResult.getLogMessage());
                            }
                            // Output is always "testfile.p7s", replacing any earlier run's file.
                            File signedFile          = new File(filePath + ".p7s");
                            FileUtils.writeByteArrayToFile(signedFile, signature);


                        } else {
                            throw new ESYAException("Serial numarasına ait HSM'de sertifika bulunamadı. Serial: " + SignatureModule.getInstance().getKepHsmConfig().certificateSerial());
                        }

                    } else {
                        throw new ESYAException("HSM'de sertifika bulunamadı.");
                    }
                    return;
                }
                // Any other first argument is taken as the path of the file whose hash is passed
                // in args[1].
                String filePath = argOne;

                // Same slot lookup as in test mode: trimmed labels, first match, -1 when none
                // matches.
                String currentSlotLabel = SignatureModule.getInstance().getKepHsmConfig().slotLabel();
                currentSlotLabel = currentSlotLabel.trim();
                long slotID = -1;
                for (long slot : slotList) {

                    CK_TOKEN_INFO tokeInfo = norverixSmartCard.getSmartCard().getTokenInfo(slot);
                    String slotLabel = String.valueOf(tokeInfo.label).trim();
                    if (currentSlotLabel.equals(slotLabel)) {
                        slotID = slot;
                        System.out.println("SlotID: " + slotID);
                        break;
                    }
                }
                if (slotID == -1) {
                    throw new SmartCardException("Invalid slot id value.");
                }

                String hsmPin = SignatureModule.getInstance().getKepHsmConfig().pin();
                norverixSmartCard.openSession(slotID);

                List<ECertificate> eCertificateList = norverixSmartCard.getSignatureECertificates();
                System.out.println("Certificate Count\t" + ":" + eCertificateList.size());


                ECertificate certificate = null;
                if (eCertificateList.size() > 0) {
                    for (ECertificate cert : eCertificateList) {

                        if (cert.getSerialNumberHex().equalsIgnoreCase(SignatureModule.getInstance().getKepHsmConfig().certificateSerial())) {
                            certificate = cert;
                            break;
                        }
                    }

                    if (certificate != null) {
                        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                        System.out.println("Serial: " + certificate.getSerialNumberHex());
                        System.out.println("CN    : " + certificate.getSubject().stringValue());
                        System.out.println("Alg   : " + certificate.asX509Certificate().getSigAlgName() + " Pub: " + certificate.asX509Certificate().getPublicKey().getAlgorithm());
                        System.out.println("Date  : " + dateFormat.format(certificate.getNotBefore().getTime()) + " - " + dateFormat.format(certificate.getNotAfter().getTime()));


                        norverixSmartCard.login(hsmPin);
                        norverixSmartCard.getSigner(certificate, SignatureModule
                                .getInstance()
                                .getKepSignatureConfig()
                                .signatureAlg());

                        // A second argument is required here; without it this throws and the run
                        // ends with status 1.
                        String argTwo = args[1];

                        // Decodes two hex characters per byte, so "0a1b" becomes the two bytes
                        // 0x0a and 0x1b; odd length or non-hex characters throw DecoderException.
                        byte[] hash = Hex.decodeHex(argTwo.toCharArray());

                        // The supplied digest is signed instead of the file content.
                        ISignable signable = new SignableHash(hash);

                        NorverixCadesSigner norverixCadesSigner = new NorverixCadesSigner(
                                SignatureModule.getInstance().getKepSignatureConfig(),
                                SignatureModule.getInstance().getKepNorverixApiConfig(),
                                SignatureModule.getInstance().getTimestampConfig(),
                                SignatureModule.getInstance().getKepPdfSignatureConfig()
                        );

                        byte[] signature = norverixCadesSigner.sign(
                                ESignatureType.TYPE_BES,
                                signable,
                                norverixSmartCard.getSelectedSigner(),
                                norverixSmartCard.getSelectedCertificate(),
                                false
                        );

                        // The file path is passed to the conversion along with the signature.
                        signature = norverixCadesSigner.convert(ESignatureType.TYPE_ESAv2,signature , filePath);

                        // Verification reads the file at filePath, so the signature made over the
                        // supplied hash is checked against the actual file content.
                        ISignable signableVerify = new SignableFile(new File(filePath));
                        CadesSignatureVerifier signatureVerifier = new CadesSignatureVerifier(signature,signableVerify);
                        SignatureVerificationResult signatureVerificationResult = signatureVerifier.verify();

                        System.out.println("Dogrulama Sonuç\t" + ":" + signatureVerificationResult.isVerified());
                        if (!signatureVerificationResult.isVerified()) {
                            System.out.println("Dogrulama Sonuc\t" + ":" + signatureVerificationResult.getMessage());
                            System.out.println("Dogrulama Detay\t" + ":" + signatureVerificationResult.getLogMessage());
                        }
                        // The signature is saved beside the input, so "report.xml" produces
                        // "report.xml.p7s", overwriting any existing one.
                        File signedFile          = new File(filePath + ".p7s");
                        FileUtils.writeByteArrayToFile(signedFile, signature);


                    } else {
                        throw new ESYAException("Serial numarasına ait HSM'de sertifika bulunamadı. Serial: " + SignatureModule.getInstance().getKepHsmConfig().certificateSerial());
                    }

                } else {
                    throw new ESYAException("HSM'de sertifika bulunamadı.");
                }
                return;
            }

            // Listing mode: every slot is visited whether or not its label matches the configured
            // one.
            for (long slot : slotList) {

                // Each slot has its own try, so a slot whose token info, session or certificates
                // fail only prints the error and the loop moves on.
                try {
                    CK_TOKEN_INFO tokeInfo = norverixSmartCard.getSmartCard().getTokenInfo(slot);
                    // Strips whitespace from both ends of the token label.
                    String slotLabel = StringUtils.strip(String.valueOf(tokeInfo.label), null);


                    norverixSmartCard.openSession(slot);

                    List<ECertificate> eCertificateList = norverixSmartCard.getSignatureECertificates();

                    // Read once per slot and used for the expiry check of every certificate in it.
                    Calendar now = TimeUtils.getCurrentTime();


                    if (eCertificateList.size() > 0) {

                        for (ECertificate certificate : eCertificateList) {
                            // Only "slotListAktif" (any case) hides certificates whose notAfter is
                            // already past.
                            if (argOne.equalsIgnoreCase("slotListAktif")) {

                                // The comparison is strict, so a certificate whose notAfter equals
                                // the current millisecond is still listed.
                                if (now.getTimeInMillis() > certificate.getNotAfter().getTimeInMillis()) {
                                    continue;
                                }
                            }

                            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                            System.out.println("SId   : " + slot + " SLabel: " + slotLabel);

                            System.out.println("Serial: " + certificate.getSerialNumberHex());
                            System.out.println("CN    : " + certificate.getSubject().stringValue());
                            System.out.println("Alg   : " + certificate.asX509Certificate().getSigAlgName() + " Pub: " + certificate.asX509Certificate().getPublicKey().getAlgorithm());
                            System.out.println("Date  : " + dateFormat.format(certificate.getNotBefore().getTime()) + " - " + dateFormat.format(certificate.getNotAfter().getTime()));
                            // In test listing mode each listed certificate waits for console input
                            // before the next one.
                            if (argOne.contains("slotListTest")) {
                                Scanner scanner = new Scanner(System.in);
                                System.out.print("Pin:  Atlamak için 0 Çıkış için 1 Enter\n");
                                // Reads one whitespace-delimited token, so a PIN cannot contain
                                // spaces.
                                String pin = scanner.next();

                                if (pin.equals("0")) {
                                    // "0" skips to the next certificate without printing the
                                    // separator line.
                                    continue;
                                } else if (pin.equals("1")) {
                                    System.exit(0);
                                }

                                FileHashSigner fileHashSigner = new FileHashSigner();
                                // Any exception from imzala reaches the per-slot catch, so the
                                // remaining certificates of that slot are skipped and the next
                                // slot is listed.
                                fileHashSigner.imzala(norverixSmartCard, slot, pin, certificate.getSerialNumberHex(), slotLabel);
                            }
                            System.out.println("--------------------------------------------------------");
                        }


                        // The INSERT lines cover every certificate of the slot, including any that
                        // the "slotListAktif" filter hid above.
                        if (argOne.contains("INSERT")) {
                            System.out.println("DB INSERT");

                            for (ECertificate certificate : eCertificateList) {

                                System.out.println("INSERT INTO KEPHS_HSM_BILGILERI(USER_TC_NO, USER_EMAIL, USER_PASSWORD, SLOT_ID, SLOT_LABEL, PIN, SESSION_NUMBER, CERTIFICATE_SERIAL, HSM_TYPE, ACTIVE) VALUES ('" + certificate.getSubject().getSerialNumberAttribute() + "', '" + certificate.getSubject().getCommonNameAttribute() + "', 'a665a45920422f9d417e4867efdc4fb8a04a1f3fff1fa07e998e86f7f7a27ae3', '" + slot + "', '" + slotLabel + "', 'sifre', 500, '" + certificate.getSerialNumberHex() + "', 'NCIPHER', 0);");
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    continue;
                }

            }
            // Listing ends the process with status 0 once every slot has been visited.
            System.exit(0);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ESYAException e) {
            e.printStackTrace();
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        } catch (KepSignatureException e) {
            e.printStackTrace();
        } catch (AlreadySignedDataException e) {
            e.printStackTrace();
        } catch (KepVerificationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every mode that succeeds returns or exits above, so only a failure reaches this.
        System.exit(1);
    }


    // Signs a fixed test content with the given certificate and writes the signature under out/.
    public String imzala(NorverixSmartCard norverixSmartCard, long slotID, String pin, String certificateSerial, String currentSlotLabel) throws ESYAException, DecoderException, IOException, KepSignatureException, AlreadySignedDataException, KepVerificationException, PKCS11Exception {

        // Only leading whitespace is removed here, while token labels are stripped at both ends,
        // so " HSM1" matches a token label "HSM1" but "HSM1 " does not.
        currentSlotLabel = StringUtils.stripStart(currentSlotLabel, null);
        long[] slotList = norverixSmartCard.getSmartCard().getSlotList();
        // When no label matches, the slotID argument passed by the caller is used unchanged.
        for (long slot : slotList) {
            CK_TOKEN_INFO tokeInfo = norverixSmartCard.getSmartCard().getTokenInfo(slot);
            String slotLabel = StringUtils.strip(String.valueOf(tokeInfo.label), null);

            if(currentSlotLabel.equals(slotLabel)) {
                slotID = slot;
                System.out.println("SlotID Bulundu imza atılacak: " + slotID);
                break;
            }
        }
        // The session is opened on the resolved slot before certificates are read and before
        // login.
        norverixSmartCard.openSession(slotID);
        List<ECertificate> eCertificateList = norverixSmartCard.getSignatureECertificates();
        System.out.println("Certificate Count\t" + ":" + eCertificateList.size());

        ECertificate certificate = null;
        if (eCertificateList.size() > 0) {
            for (ECertificate cert : eCertificateList) {

                // Matches the caller's serial case-insensitively and takes the first hit.
                if (cert.getSerialNumberHex().equalsIgnoreCase(certificateSerial)) {
                    certificate = cert;
                    break;
                }
            }

            if (certificate != null) {

                System.out.println("Certificate SUBJECT\t" + ":" + certificate.getSubject().stringValue());
                // Login comes before getSigner so the selected signer and certificate used below
                // are available.
                norverixSmartCard.login(pin);
                norverixSmartCard.getSigner(certificate, SignatureModule
                        .getInstance()
                        .getKepSignatureConfig()
                        .signatureAlg());


                NorverixCadesSigner norverixCadesSigner = new NorverixCadesSigner(
                        SignatureModule.getInstance().getKepSignatureConfig(),
                        SignatureModule.getInstance().getKepNorverixApiConfig(),
                        SignatureModule.getInstance().getTimestampConfig(),
                        SignatureModule.getInstance().getKepPdfSignatureConfig()
                );

                // getBytes() uses the platform default charset, so the bytes signed for "İ" and
                // "ç" depend on the JVM's encoding.
                ISignable signable = new SignableByteArray("Testİçerik".getBytes());

                byte[] signature = norverixCadesSigner.sign(
                        ESignatureType.TYPE_BES,
                        signable,
                        norverixSmartCard.getSelectedSigner(),
                        norverixSmartCard.getSelectedCertificate(),
                        true
                );

                // Conversion gets the same content bytes produced by the same getBytes() call.
                signature = norverixCadesSigner.convert(ESignatureType.TYPE_ESAv2,signature , "Testİçerik".getBytes());


                // Verification is given only the signature bytes, with no separate content.
                CadesSignatureVerifier signatureVerifier = new CadesSignatureVerifier(signature);
                SignatureVerificationResult signatureVerificationResult = signatureVerifier.verify();

                if (signatureVerificationResult.isVerified()) {
                    System.out.println(signatureVerificationResult.getMessage());
                } else {
                    // On failure the signer's subject is printed with the log message so the
                    // failing certificate can be identified.
                    System.out.println(signatureVerifier.getSignerCertificate().getSubject()+ "\r" + signatureVerificationResult.getLogMessage());
                }
                // One file per slot, for example slot 3 gives "out/3.p7s"; commons-io creates the
                // "out" directory if needed and overwrites an existing file.
                String outPath = "out/"+slotID+ ".p7s";
                File signedFile          = new File(outPath);

                FileUtils.writeByteArrayToFile(signedFile, signature);
                System.out.println("İmzalı dosya "+outPath+" dizinine kaydedildi");
                // Success always returns an empty string; failures are reported only by
                // exceptions.
                return "";

            } else {
                throw new ESYAException("Serial numarasına ait HSM'de sertifika bulunamadı. Serial: " + SignatureModule.getInstance().getKepHsmConfig().certificateSerial());
            }
        } else {
            throw new ESYAException("HSM'de sertifika bulunamadı.");
        }

    }

}
