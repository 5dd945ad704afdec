/*
 * Extends IDeviceCommunication with one accessor for a TCKKCommander, so APDU-level callers can
 * reach the commander alongside the service getters.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.TCKKCommander;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IDeviceCommunication;

@SuppressWarnings("unused")
public interface IApduCommunication extends IDeviceCommunication {
    TCKKCommander getCommander();
}
