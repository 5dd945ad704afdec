/*
 * Declares four reads, each returning a typed model object: TCKimlikNumarasi, AdiVeSoyadi and
 * KartSeriNumarasi come from the kimlik model package, and RustMesaji comes from durum. Each read
 * can fail with TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.RustMesaji;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.AdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.KartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.TCKimlikNumarasi;

public interface IPersonalInfoReader {
    TCKimlikNumarasi    readTCKimlikNumarasi() throws TCKKAPIException;

    AdiVeSoyadi         readAdiVeSoyadi() throws TCKKAPIException;

    KartSeriNumarasi    readKartSeriNumarasi() throws TCKKAPIException;

    RustMesaji          readRustMesaji() throws TCKKAPIException;
}
