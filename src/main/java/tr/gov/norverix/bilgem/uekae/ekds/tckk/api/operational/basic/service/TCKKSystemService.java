/*
 * System service for the basic TCKK container that takes all behaviour from SystemServiceBase and
 * only passes the container up.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service.SystemServiceBase;

/**
 * TCKK kartın sistem servislerini yönetmek için kullanılan servistir.
 */
public class TCKKSystemService extends SystemServiceBase {

    public TCKKSystemService(IServiceContainer serviceContainer) throws TCKKAPIException {
        super(serviceContainer);
    }

}
