package tr.gov.quabeto.kep.signature.norverix.mime;

import java.io.InputStream;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;

/**
 * MimeMessage whose header update never adds a Message-ID, so any Message-ID the caller sets is
 * left as is.
 */
public class NorverixMimeMessage extends MimeMessage {

    /**
     * Create an empty message.
     */
    public NorverixMimeMessage(Session session) {
        super(session);
    }

    /**
     * Create a MimeMessage by reading a stream.
     */
    public NorverixMimeMessage(Session session, InputStream is)
            throws MessagingException {
        // The stream is parsed into headers and content at construction.
        super(session, is);
    }

    /**
     * Create an new MimeMessage, with contents initialized from the source
     * MimeMessage.
     */
    public NorverixMimeMessage(MimeMessage source) throws MessagingException {
        super(source);
    }

    protected NorverixMimeMessage(Folder folder, int msgnum) {
        super(folder, msgnum);
    }

    protected NorverixMimeMessage(Folder folder, InputStream is, int msgnum)
            throws MessagingException {
        super(folder, is, msgnum);
    }

    protected NorverixMimeMessage(Folder folder, InternetHeaders headers,
                                 byte[] content, int msgnum) throws MessagingException {
        super(folder, headers, content, msgnum);
    }

    // Left empty so that no default "Message-ID" header is generated.
    protected void updateMessageID() {
    }

    @Override
    protected synchronized void updateHeaders() throws MessagingException {
        super.updateHeaders();
    }

    /**
     * Same sequence as MimeMessage: modified forces the content to be serialized again, and saved
     * stops writeTo from calling saveChanges a second time.
     */
    @Override
    public void saveChanges() throws MessagingException {
        modified = true;
        saved = true;
        updateHeaders();
    }
}
