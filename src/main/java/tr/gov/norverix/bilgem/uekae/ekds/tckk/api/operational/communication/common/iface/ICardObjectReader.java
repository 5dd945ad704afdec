/*
 * Declares card object reads. readDIR, readGDO and readVGN return typed model objects, while
 * readCVC, readCACVC and readKartYayinciSertifikasi return raw byte arrays; every read can fail
 * with TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.DIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.GDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.VGN;

public interface ICardObjectReader {
    DIR         readDIR() throws TCKKAPIException;
    
    GDO         readGDO() throws TCKKAPIException;

    byte[]      readCVC() throws TCKKAPIException;

    byte[]      readKartYayinciSertifikasi() throws TCKKAPIException;

    VGN         readVGN() throws TCKKAPIException;

    byte[]      readCACVC() throws TCKKAPIException;
}
