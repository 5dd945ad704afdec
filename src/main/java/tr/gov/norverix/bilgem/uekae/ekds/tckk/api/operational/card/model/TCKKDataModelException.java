package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/**
 * Veri modellemesinde bir problem oluşursa bu exception fırlatılır.
 *
 *
 */
public class TCKKDataModelException extends TCKKAPIException {

    /**
     * Every model failure maps to the Asn1Exception error code; the message and the cause are kept.
     */
    public TCKKDataModelException(String message, Throwable t) {
        super(TCKKAPIError.Asn1Exception, message, t);
    }
}
