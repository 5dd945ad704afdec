/*
 * Wraps one AKIS card command object, created from a transmitter, and exposes smart-card
 * operations on it: selecting MF, application, DF and EF, reading and writing files and records,
 * verifying certificates, PIN handling, external and internal authentication, key and object
 * queries, secure messaging and signing. Almost every method makes one or two library calls and
 * translates failures the same way: a TCKKAPIException is rethrown unchanged, an AkisException
 * becomes a TCKKAPIException carrying a message looked up from its hex error code, and anything
 * else is wrapped with the same error kind. readFile is the exception and catches only
 * CardException. selectApplication and selectSubApplication record the last FIDs chosen. Methods
 * that take an EF FID work relative to whatever DF is current on the card, so an application and
 * sub-application are normally selected first.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import java.util.Arrays;

import javax.smartcardio.CardException;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands.AbstractAkisCommands;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands.CIFFactory;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.Algorithm;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.AuthenticationType;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.FCI;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.GetDataModes;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.message.AKISErrors;

/**
 * This class provides core actions that can be defined as command. It holds the information of current
 * dedicated file and files selected. So, you do not have to pass the whole path, it is automatically managed.
 */
public final class TCKKCommander {
    /**
     * The real selection state lives on the card. fidApp and fidSubApp only mirror what was last
     * selected through this instance. They are plain fields with no synchronization, so concurrent
     * selections from several threads would leave them out of step with the card.
     */
    private AbstractAkisCommands akisCommands;
    /**
     * Null until selectApplication succeeds. Afterwards it holds either the shared
     * TCKKAddress.FID_MF reference or a private copy of the caller's FID. getCurrentApplication
     * hands this array out without copying it.
     */
    private byte[] fidApp;
    /**
     * Null until selectSubApplication succeeds. selectApplication never resets it, so after
     * switching applications it still names the DF chosen under the previous one until another
     * sub-application is selected.
     */
    private byte[] fidSubApp;

    /**
     * If the factory fails, the failure is translated like any other command error and no
     * commander is created. The transmitter is used only here, and all later traffic goes through
     * akisCommands.
     */
    public TCKKCommander(ICommandTransmitter transmitter) throws TCKKAPIException {
        try {
            this.akisCommands = CIFFactory.getAkisCIFInstance(transmitter);
        } catch (Exception ex) {
            // Rethrowing unchanged keeps an already-translated error from being wrapped a second
            // time with a different message.
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                // The lookup key is the error code in lowercase hex with no prefix or leading
                // zeros: 0x6A82 gives "6a82" and 0x0B gives "b". A negative int gives eight
                // digits, so -1 gives "ffffffff". AKISErrors pads and ignores case when it looks the
                // key up.
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            // Covers every other exception, unchecked ones included. They keep the same error kind
            // and cause but get no looked-up message.
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The comparison uses Arrays.equals, so any array with the same bytes as FID_MF takes the
     * dedicated MF branch, not just the constant itself. The field changes only after the card
     * command succeeds, so on failure getCurrentApplication still reports the previous
     * application.
     */
    public void selectApplication(byte[] fidApp) throws TCKKAPIException {

        try {
            if (Arrays.equals(fidApp, TCKKAddress.FID_MF)) {
                akisCommands.selectMF();
                // The shared constant is stored rather than a copy, which is why
                // getCurrentApplication may return the very FID_MF array.
                this.fidApp = TCKKAddress.FID_MF;
            } else {
                akisCommands.selectFileUnderMF(fidApp);
                // Copying means later changes to the caller's array cannot alter the recorded
                // application.
                this.fidApp = Arrays.copyOf(fidApp, fidApp.length);
            }
        } catch (Exception ex) {
            // Same three-way translation as in the constructor.
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The DF is selected relative to the card's current selection, not relative to fidApp. The
     * tracked value is assigned only after the command succeeds.
     */
    public void selectSubApplication(byte[] fidSubApp) throws TCKKAPIException {

        try {
            akisCommands.selectChildDF(fidSubApp);
            // Stored as a copy for the same reason as in selectApplication. If selectChildDF
            // throws, this line is skipped.
            this.fidSubApp = Arrays.copyOf(fidSubApp, fidSubApp.length);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Returns the FCI the card reports for the EF and records nothing in this object. The EF stays
     * selected on the card, so later EF-level commands act on it.
     */
    public FCI selectFile(byte[] fidEf) throws TCKKAPIException {
        try {
            return akisCommands.selectEFUnderDF(fidEf);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Returns the internal array itself, or null before any successful selection. Writing into the
     * result changes what this object reports.
     */
    public byte[] getCurrentApplication() {
        return this.fidApp;
    }

    /**
     * Same as getCurrentApplication: the internal array, or null before selectSubApplication has
     * succeeded.
     */
    public byte[] getCurrentSubApp() {
        return this.fidSubApp;
    }

    /**
     * Only CardException is caught here, and it is wrapped without a looked-up message. Unchecked
     * exceptions from the call reach the caller untranslated, unlike in the other methods.
     */
    public byte[] readFile(byte[] fidEF) throws TCKKAPIException {
        try {
            return this.akisCommands.readFileBySelectingUnderActiveDF(fidEF);
        } catch (CardException e) {
            throw new TCKKAPIException(TCKKAPIError.AkisException, e);
        }
    }

    /**
     * Two commands in order: the EF is selected under the current DF, then the record at
     * recordIndex is read from it. If selection fails, no read is sent. On success the EF remains
     * the card's current file.
     */
    public byte[] readRecord(byte[] fidEF, byte recordIndex) throws TCKKAPIException {
        try {
            akisCommands.selectEFUnderDF(fidEF);
            return akisCommands.readRecordFile(recordIndex);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Selects an EF directly under the MF and reads exactly the length its FCI reports; a length
     * of 0 is passed on as is. The card's current file moves, but fidApp and fidSubApp are not
     * updated.
     */
    public byte[] readFileUnderMf(byte[] fidEF) throws TCKKAPIException {
        try {
            // The FCI returned by the selection supplies the byte count, so the read asks for
            // exactly the file's declared size.
            int length = akisCommands.selectFileUnderMF(fidEF).getFileLength();
            return akisCommands.readBinaryFile(length);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The selection must succeed before the write is sent. If it fails, no data is written. The
     * whole of data goes in a single updateBinaryFile call.
     */
    public void updateBinary(byte[] fidEf, byte[] data) throws TCKKAPIException {
        try {
            akisCommands.selectEFUnderDF(fidEf);
            akisCommands.updateBinaryFile(data);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The algorithm pair is fixed to ISO 9796-2 scheme 1 with SHA-256. Unlike verifyCvCertificate,
     * no key reference is passed, so the library decides which key checks the certificate.
     */
    public void verifyByRootCertificate(byte[] cert) throws TCKKAPIException {
        try {
            akisCommands.verifyCertificate(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, cert);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Same fixed algorithm pair as verifyByRootCertificate. Here keyRef names the key the card
     * uses to check cert.
     */
    public void verifyCvCertificate(byte[] keyRef, byte[] cert) throws TCKKAPIException {
        try {
            akisCommands.verifyCertificate(Algorithm.ISO_9796_2_S_1, Algorithm.SHA_256, keyRef, cert);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * pin and isGlobal are passed through untouched. No length or format check happens in this
     * class.
     */
    public void verifyPin(byte pinId, byte[] pin, boolean isGlobal) throws TCKKAPIException {
        try {
            akisCommands.verify(pinId, pin, isGlobal);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * No PIN bytes are supplied: the library reads the PIN from the reader's pin pad. isGlobal has
     * the same meaning as in verifyPin.
     */
    public void verifyPinWithPinPad(byte pinId, boolean isGlobal) throws TCKKAPIException {
        try {
            akisCommands.verifyWithPinPad(pinId, isGlobal);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * isGlobal chooses the command: true sends the MF-level change, false the DF-level one, so the
     * PIN is looked up at that level.
     */
    public void changePin(byte pinId, byte[] oldPin, byte[] newPin, boolean isGlobal) throws TCKKAPIException {

        try {
            if (!isGlobal) {
                akisCommands.changeDFPIN(pinId, oldPin, newPin);
            } else {
                akisCommands.changeMFPIN(pinId, oldPin, newPin);
            }
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Uses the same isGlobal split as changePin. pukId and puk authenticate the reset of pinId to
     * newPin.
     */
    public void unlockPin(byte pukId, byte[] puk, byte pinId, byte[] newPin, boolean isGlobal) throws TCKKAPIException {

        try {
            if (!isGlobal) {
                akisCommands.unlockDFPIN(pukId, puk, pinId, newPin);
            } else {
                akisCommands.unlockMFPIN(pukId, puk, pinId, newPin);
            }
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Only sets the security environment and sends no authenticate command itself. The library
     * builds the MSE data from the algorithms, key reference and authentication type, and it is
     * sent with P1 0x81 and P2 0xA4. In ISO 7816-4 terms these mean SET for verification,
     * encipherment or external authentication, using the authentication template.
     */
    public void externalAuthenticateforRoleI(Algorithm signAlg, Algorithm hashAlg, byte[] cvcPubKeyChr, byte privateKeyICC,
                                             AuthenticationType authenticationType) throws TCKKAPIException {

        try {

            byte[] data = akisCommands.generateMseData(signAlg, hashAlg, cvcPubKeyChr, privateKeyICC, authenticationType);
            // Both parameter bytes are fixed here, so callers can vary only the template data, not
            // which environment is set.
            akisCommands.mseSet((byte) 0x81, (byte) 0xA4, data);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Passes straight to the library's externalAuthenticatePure, supplying the card-side key
     * reference privateKeyRef together with the signature.
     */
    public void externalAuthenticateforRoleII (Algorithm signAlg, Algorithm hashAlg, byte[] cvcPubKeyChr, byte privateKeyRef,
                                               byte[] signature) throws TCKKAPIException {
        try {
            akisCommands.externalAuthenticatePure(signAlg, hashAlg, cvcPubKeyChr, privateKeyRef, signature);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }


    /**
     * Overload without a card-side key reference. The chr and signature pair goes straight to the
     * library.
     */
    public void externalAuthenticate(Algorithm signAlg, Algorithm hashAlg, byte[] chr, byte[] signature) throws TCKKAPIException {
        try {
            akisCommands.externalAuthenticate(signAlg, hashAlg, chr, signature);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }


    /**
     * Same as the overload above, but also gives privateKeyRef to the library.
     */
    public void externalAuthenticate(Algorithm signAlg, Algorithm hashAlg, byte[] chr, byte privateKeyRef, byte[] signature) throws TCKKAPIException {
        try {
            akisCommands.externalAuthenticate(signAlg, hashAlg, chr, privateKeyRef, signature);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Returns the card's response to data exactly as the library delivers it, produced with the
     * key referenced by privateKeyICC.
     */
    public byte[] internalAuthenticate(Algorithm signAlg, Algorithm hashAlg, byte privateKeyICC, byte[] data) throws TCKKAPIException {

        try {
            return akisCommands.internalAuthenticate(signAlg, hashAlg, privateKeyICC, data);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Same as the overload above, with chr added and passed through to the library.
     */
    public byte[] internalAuthenticate(Algorithm signAlg, Algorithm hashAlg, byte[] chr, byte privateKeyICC, byte[] data) throws TCKKAPIException {

        try {
            return akisCommands.internalAuthenticate(signAlg, hashAlg, chr, privateKeyICC, data);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * keyType and keyId are forwarded unchanged. This class neither checks them nor tracks deleted
     * keys.
     */
    public void deleteKey(int keyType, byte keyId) throws TCKKAPIException {

        try {
            akisCommands.deleteKey(keyType, keyId);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The boolean comes straight from the library. A failed command surfaces as a
     * TCKKAPIException, not as false.
     */
    public boolean queryObject(int objectType, byte objectID) throws TCKKAPIException {

        try {
            return akisCommands.queryObject(objectType, objectID);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * param picks the data object to return and is forwarded as is. getSerialNumber is this call
     * with a fixed mode.
     */
    public byte[] getData(byte param) throws TCKKAPIException {

        try {
            return akisCommands.getData(param);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Equivalent to getData(GetDataModes.cardSerialNumber), including the same error translation.
     */
    public byte[] getSerialNumber() throws TCKKAPIException {

        try {
            return akisCommands.getData(GetDataModes.cardSerialNumber);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The argument is fixed at 8, so callers cannot change what is requested. A new challenge is
     * fetched from the card on every call.
     */
    public byte[] getChallenge() throws TCKKAPIException {

        try {
            return akisCommands.getChallenge(8);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The four arrays go to the library in this order, kIcc, rIcc, kIfd, rIfd, to start
     * device-authenticated secure messaging. Later commands through akisCommands then run inside
     * that session until deactivateSecureCommunication is called.
     */
    public void activateSecureCommunication(byte[] kIcc, byte[] rIcc, byte[] kIfd, byte[] rIfd) throws TCKKAPIException {

        try {
            akisCommands.activateSecureMsgingDeviceAuth(kIcc, rIcc, kIfd, rIfd);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Ends the secure messaging started by activateSecureCommunication. No state in this class
     * records whether a session is active.
     */
    public void deactivateSecureCommunication() throws TCKKAPIException {

        try {
            akisCommands.deactivateSecureMsging();
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Forwards to the library's terminateCardUsage with no argument and no extra checks.
     */
    public void terminateCard() throws TCKKAPIException {

        try {
            akisCommands.terminateCardUsage();
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The number of tries left for authentication for the pinId.
     */
    public int getRemainingTryCount(byte pinId) throws TCKKAPIException {

        try {
            // Each call reads the whole PIN object from the card and keeps only the header's try
            // counter, so calling both counter methods sends two reads.
            return akisCommands.readPIN(pinId).header.remTryCount;
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * The number of usage left for authentication for the pinId.
     */
    public int getRemainingUsageCount(byte pinId) throws TCKKAPIException {

        try {
            // Reads the PIN object again, as in getRemainingTryCount, and returns only the
            // header's usage counter.
            return akisCommands.readPIN(pinId).header.remUsageCount;
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    /**
     * Sign the data using the signature algorithm and hash algorithm with the key that is represented by the keyId.
     *
     * @param signatureAlgorithm the signature algorithm to be used.
     * @param hashAlgorithm      the hash algorithm to be used.
     * @param keyId              the id of the key.
     * @param dataHash           the data that is calculated its hash with the hashAlgorithm.
     * @return the signature.
     */
    public byte[] sign(Algorithm signatureAlgorithm, Algorithm hashAlgorithm, byte keyId, byte[] dataHash) throws TCKKAPIException {

        try {
            // dataHash is forwarded as given. This class does no hashing of its own, so the caller
            // must already have applied hashAlgorithm.
            return akisCommands.sign(signatureAlgorithm, hashAlgorithm, keyId, dataHash);
        } catch (Exception ex) {
            if (ex instanceof TCKKAPIException) {
                throw (TCKKAPIException) ex;
            } else if (ex instanceof AkisException) {
                String akisErrorCode = Integer.toHexString(((AkisException) ex).mAkisErrorCode);
                throw new TCKKAPIException(TCKKAPIError.AkisException, AKISErrors.getErrorMessage(akisErrorCode), ex);
            }
            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }
}
