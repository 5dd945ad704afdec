/*
 * Card PIN service for the basic TCKK container; it adds nothing to PinVerificationServiceBase and
 * only passes the container up.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service.PinVerificationServiceBase;

/**
 * TCKK kart üzerindeki PIN işlemleri için kullanılan servistir.
 */
public final class TCKKPinVerificationService extends PinVerificationServiceBase {

    public TCKKPinVerificationService(IServiceContainer serviceContainer) throws TCKKAPIException {
        super(serviceContainer);
    }
}
