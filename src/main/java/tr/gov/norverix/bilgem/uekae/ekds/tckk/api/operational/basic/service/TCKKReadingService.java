/*
 * Card data-reading service that takes all reading from ReadingServiceBase and only supplies
 * Bouncy Castle as its security provider.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service.ReadingServiceBase;

/**
 * TCKK kart üzerindeki veri alanlarını okumak için kullanılan servistir.
 */
public final class TCKKReadingService extends ReadingServiceBase {

    public TCKKReadingService(IServiceContainer serviceContainer) throws TCKKAPIException {
        super(serviceContainer);
    }

    @Override
    protected Provider getProvider() {
        // A new provider instance on every call; nothing is cached.
        return new BouncyCastleProvider();
    }
}
