/*
 * Runs the card API's services against the shared EidCardFixture card, inserted once with PIN as
 * its pad PIN. Every test opens a fresh TCKKServiceContainer on slot 1 after resetPins, so PIN
 * counters and values start as new, and destroys it afterwards. Later tests go below the services
 * to the communication interface and, through helper, to package-private PIN commands. They check
 * the effects both through the API and by reading the card's files directly.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.EidCardFixture.PIN;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.EidCardFixture.PUK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.List;

import javax.smartcardio.TerminalFactory;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.CommandTransmitterPCSC;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKPinVerificationService;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKSignatureService;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKSystemService;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.BiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.KisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.iface.IApduCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemDataReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemUpdater;

/**
 * T1-T3, T8, T9 of the e-ID card API against the stand-in e-ID card, and the PIN's error paths.
 */
class TCKKCardTest {

    static EidCardFixture card;

    TCKKServiceContainer container;

    @BeforeAll
    static void makeCard() throws Exception {
        card = EidCardFixture.shared();
        // The pad PIN equals PIN, so the no-argument verify and sign calls below succeed.
        card.insert(PIN);
    }

    @BeforeEach
    void open() throws Exception {
        card.resetPins();
        // Slot 1 is the reader the fixture inserted.
        container = new TCKKServiceContainer(1);
    }

    @AfterEach
    void close() throws Exception {
        container.destroy();
    }

    @Test
    void t1OpenBySlotReaderNameOrTransmitter() throws Exception {
        assertTrue(container.isCardReaderPresent());
        assertTrue(container.isCardPresent());
        assertEquals(EidCardFixture.TCKN, container.getReadingService().getTCKimlikNumarasi().getTcKimlikNumarasi());

        // Opening by reader name finds the same card; the first name is expected back in upper
        // case.
        TCKKServiceContainer byName = new TCKKServiceContainer(EidCardFixture.READER);
        assertEquals("AHMET", byName.getReadingService().getAdiVeSoyadi().getAd());
        byName.destroy();

        CommandTransmitterPCSC transmitter = new CommandTransmitterPCSC(
                TerminalFactory.getDefault().terminals().getTerminal(EidCardFixture.READER), true);
        TCKKServiceContainer byTransmitter = new TCKKServiceContainer(transmitter);
        assertEquals("A01B23456", byTransmitter.getReadingService().getKartSeriNumarasi().getKartSeriNumarasi());
        // A container built on a caller's transmitter does not support the card-presence query.
        // The test closes that transmitter itself after destroying the container.
        TCKKAPIException e = assertThrows(TCKKAPIException.class, byTransmitter::isCardPresent);
        assertEquals(TCKKAPIError.UnsupportedOperationException.getErrorCode(), e.getErrorCode());
        byTransmitter.destroy();
        transmitter.closeCardTerminal();

        // An unknown reader name fails in the constructor with the CardException code.
        e = assertThrows(TCKKAPIException.class, () -> new TCKKServiceContainer("Yok Okuyucu"));
        assertEquals(TCKKAPIError.CardException.getErrorCode(), e.getErrorCode());
    }

    @Test
    void t2SystemData() throws Exception {
        TCKKSystemService system = container.getSystemService();
        // Three tries, as written by resetPins before this test.
        assertEquals(3, system.getKimlikPinRemainingTryCount());
        // Text items are compared as strings and hex items as bytes, matching how the fixture
        // stored each DATA entry; indexes 2, 5, 6 and 8 are not checked.
        assertEquals(EidCardFixture.DATA[0], system.getCardSerialNumber());
        assertEquals(EidCardFixture.DATA[1], system.getCopyright());
        assertEquals(EidCardFixture.DATA[11], system.getCompany());
        assertArrayEquals(Hex.decode(EidCardFixture.DATA[3]), system.getAtr());
        assertArrayEquals(Hex.decode(EidCardFixture.DATA[4]), system.getMemory());
        assertArrayEquals(Hex.decode(EidCardFixture.DATA[7]), system.getRomChecksum());
        assertArrayEquals(Hex.decode(EidCardFixture.DATA[9]), system.getVersionInfo());
        assertArrayEquals(Hex.decode(EidCardFixture.DATA[10]), system.getChipSerialNumber());
    }

    @Test
    void t3VerifyPinPenPinPadAndPuk() throws Exception {
        TCKKPinVerificationService pins = container.getPinVerificationService();
        assertTrue(pins.verifyKimlikPin(PIN));
        // The two-argument form is given "3456" and "12", the PIN cut at index 2, and still
        // succeeds.
        assertTrue(pins.verifyKimlikPin(PIN.substring(2), PIN.substring(0, 2)));
        assertTrue(pins.verifyKimlikPin());
        assertTrue(pins.verifyKimlikPuk(PUK));
    }

    @Test
    void wrongPinLowersTheTriesAndBlocks() throws Exception {
        TCKKPinVerificationService pins = container.getPinVerificationService();
        TCKKSystemService system = container.getSystemService();
        // The service returns false on a wrong PIN, while the communication interface below throws
        // with the card's message.
        assertFalse(pins.verifyKimlikPin("000000"));
        assertEquals(2, system.getKimlikPinRemainingTryCount());
        // A correct PIN restores the count to 3.
        assertTrue(pins.verifyKimlikPin(PIN));
        assertEquals(3, system.getKimlikPinRemainingTryCount());
        // the card's status words come back with their messages (63C2, 63C1, 63C0), then blocked (6983)
        String[] messages = {"PIN ya da PUK hatalı.", "PIN ya da PUK hatalı; son deneme hakkı kaldı.", "PIN hatalı."};
        for (String message : messages) {
            TCKKAPIException e = assertThrows(TCKKAPIException.class,
                    () -> container.getCommunicationInterface().getPinVerification().verifyKimlikPin("000000"));
            assertEquals(message, e.getMessage());
        }
        // After three more failures the PIN is blocked: both the correct PIN and the pad PIN now
        // return false, and signing throws.
        assertEquals(0, system.getKimlikPinRemainingTryCount());
        assertFalse(pins.verifyKimlikPin(PIN));
        assertFalse(pins.verifyKimlikPin());
        assertThrows(TCKKAPIException.class, () -> container.getSignatureService().signWithPSSOnKimlikDogrulama(new byte[1], PIN));
    }

    @Test
    void t8SignWithPssAndVerify() throws Exception {
        byte[] data = "Kimlik doğrulama verisi".getBytes(StandardCharsets.UTF_8);
        TCKKSignatureService signer = container.getSignatureService();
        X509Certificate certificate = container.getCertificateService().getKimlikDogrulamaCertificate();
        byte[] signature = signer.signWithPSSOnKimlikDogrulama(data, PIN);
        // The same certificate verifies signatures made with the PIN, with the split PIN and with
        // the pad PIN, and it rejects other data.
        assertTrue(TCKKSignatureService.verifyPSSSignature(signature, data, certificate));
        assertTrue(TCKKSignatureService.verifyPSSSignature(signer.signWithPSSOnKimlikDogrulama(data, PIN.substring(2), PIN.substring(0, 2)), data, certificate));
        assertTrue(TCKKSignatureService.verifyPSSSignature(signer.signWithPSSOnKimlikDogrulama(data), data, certificate));
        assertFalse(TCKKSignatureService.verifyPSSSignature(signature, "başka veri".getBytes(StandardCharsets.UTF_8), certificate));
        // the parameters TcckSigner reports
        Signature pss = Signature.getInstance("RSASSA-PSS");
        pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        pss.initVerify(certificate);
        pss.update(data);
        assertTrue(pss.verify(signature));
        assertEquals(32, TCKKSignatureService.getNonce().length);

        TCKKAPIException e = assertThrows(TCKKAPIException.class, () -> signer.signWithPSSOnKimlikDogrulama(data, "000000"));
        // A wrong PIN during signing surfaces as an exception with the GeneralException code, not
        // as a false return.
        assertEquals(TCKKAPIError.GeneralException.getErrorCode(), e.getErrorCode());
    }

    @Test
    void t9BelowTheServices() throws Exception {
        IApduCommunication comm = (IApduCommunication) container.getCommunicationInterface();
        Path db = card.mf.resolve("3D10/3D30");
        // The update is read back from file 2F24 on disk, not through the API, and is expected in
        // upper case with the Turkish dotted İ.
        comm.getStatusUpdater().updateKisiselMesaj("Yeni mesaj");
        KisiselMesaj message = new KisiselMesaj();
        message.decode(Files.readAllBytes(db.resolve("2F24")));
        assertEquals("YENİ MESAJ", message.getKisiselMesaj());
        // The fixture wrote the counter as 2; after the reset the file holds 0.
        comm.getStatusUpdater().resetBiyometrikHataSayaci();
        BiyometrikHataSayaci counter = new BiyometrikHataSayaci();
        counter.decode(Files.readAllBytes(db.resolve("2F26")));
        assertEquals(0, counter.getSayac());

        assertEquals(Rust.COCUK, comm.getPersonalInfoReader().readRustMesaji().getRustMesaji());
        List<byte[]> certificates = comm.getCertificateReader().readEImzaSignatureCertificates();
        assertEquals(5, certificates.size());
        assertArrayEquals(card.cert("rsa").getEncoded(), certificates.get(0));

        ISystemUpdater updater = comm.getSystemUpdater();
        ISystemDataReader counters = comm.getSystemDataReader();
        // The PIN becomes 654321, so the three calls with the old PIN all fail and block it.
        updater.changeKimlikPin(PIN, "654321");
        assertTrue(container.getPinVerificationService().verifyKimlikPin("654321"));
        for (int i = 0; i < 3; i++) {
            container.getPinVerificationService().verifyKimlikPin(PIN);
        }
        assertEquals(0, counters.getKimlikPinRemainingTryCount());
        // A wrong PUK is refused with the AkisException code.
        TCKKAPIException e = assertThrows(TCKKAPIException.class, () -> updater.changeKimlikPinWithPuk("00000000", PIN));
        assertEquals(TCKKAPIError.AkisException.getErrorCode(), e.getErrorCode());
        // The PUK unblocks and sets the PIN back to PIN: tries return to 3 and the PUK's usage
        // count drops from 10 to 9.
        updater.changeKimlikPinWithPuk(PUK, PIN);
        assertEquals(3, counters.getKimlikPinRemainingTryCount());
        assertEquals(9, counters.getKimlikPukRemainingUsageCount());
        assertTrue(container.getPinVerificationService().verifyKimlikPin(PIN));
        updater.changeKimlikPuk(PUK, "11223344");
        assertTrue(container.getPinVerificationService().verifyKimlikPuk("11223344"));
        // The one-argument form, given PUK, leaves PUK valid, so the verify below passes with it.
        updater.changeKimlikPuk(PUK);
        assertTrue(container.getPinVerificationService().verifyKimlikPuk(PUK));
        // The PUK try count is 10 again, and the e-signature folder's PIN and PUK counts are 3 and
        // 10.
        assertEquals(10, counters.getKimlikPukRemainingTryCount());
        assertEquals(3, counters.getEImzaPinRemainingTryCount());
        assertEquals(10, counters.getEImzaPukRemainingTryCount());
    }

    @Test
    void pinHelpersTakeTheReferenceAndScopeGiven() throws Throwable {
        IApduCommunication comm = (IApduCommunication) container.getCommunicationInterface();
        ISystemDataReader counters = comm.getSystemDataReader();
        // the MF's PIN 1 has no usage limit on the stand-in card (255), its PUK 10 unblocks
        assertEquals(255, helper(counters, "getRemainingUsageCount", (byte) 1));
        // the pad gives the PIN, so as the PUK (2) it is wrong
        assertThrows(TCKKAPIException.class, () -> helper(comm.getPinVerification(), "verifyPin", (byte) 2, true));
        // The failed PUK check took one of its 10 tries; resetPins restored them before this test.
        assertEquals(9, counters.getKimlikPukRemainingTryCount());
        // the e-signature DF's own PIN, changed, then reset by its own PUK
        assertEquals(3, counters.getEImzaPinRemainingTryCount());
        // Reference 1 of the e-signature folder changes from 654321, as the fixture wrote it, to
        // 112233. The unlock with PUK 87654321 then sets it back to 654321, which resetPins would
        // not do.
        helper(comm.getSystemUpdater(), "changePin", (byte) 1, "654321".getBytes(), "112233".getBytes(), false);
        helper(comm.getSystemUpdater(), "unlockPin", (byte) 2, "87654321".getBytes(), (byte) 1, "654321".getBytes(), false);
    }

    /** Calls a package-private PIN helper of the card command classes (the API calls them for the MF's PIN and PUK). */
    private static Object helper(Object aTarget, String aName, Object... aArgs) throws Throwable {
        // Searches from the runtime class up through its superclasses and invokes the first
        // declared method with that name and argument count; setAccessible opens the
        // package-private ones.
        for (Class<?> type = aTarget.getClass(); ; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(aName) && method.getParameterCount() == aArgs.length) {
                    method.setAccessible(true);
                    try {
                        return method.invoke(aTarget, aArgs);
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause lets assertThrows see the TCKKAPIException itself
                        // rather than the reflection wrapper.
                        throw e.getCause();
                    }
                }
            }
        }
    }
}
