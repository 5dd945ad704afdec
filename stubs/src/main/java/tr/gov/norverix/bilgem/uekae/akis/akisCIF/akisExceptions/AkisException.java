// Replaces the e-ID card command library's exception: a card command that failed, with its error code
// (the card's status word, e.g. 0x6A82, or a code of the library itself). A CardException, so every
// command's caller may catch it as one.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions;

import javax.smartcardio.CardException;

public class AkisException extends CardException {

    private static final long serialVersionUID = 1L;

    public final int mAkisErrorCode;

    public AkisException(int errorCode, String message) {
        super(message + " (" + String.format("%04X", errorCode) + ")");
        mAkisErrorCode = errorCode;
    }
}
