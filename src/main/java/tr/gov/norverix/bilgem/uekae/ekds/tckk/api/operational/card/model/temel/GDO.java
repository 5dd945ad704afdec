/*
 * Holds one GDO record in memory and converts it to and from BER bytes through the generated
 * Asn1GDO class. The record has five string components, eight VarYok components and a salt byte
 * array. decode parses the bytes into an Asn1GDO and copies each component into the fields through
 * the setters. encode goes the other way: it builds an Asn1GDO from the current fields and returns
 * the encoded bytes. The fields are plain mutable state, filled by the constructor, the setters or
 * decode. Failures from the ASN.1 layer reach callers as TCKKDataModelException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel.Asn1VarYok;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.temel.Asn1GDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.VarYok;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IGDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;

public class GDO implements IGDO {
    private String kartTipi;
    private String sablonAdi;
    private String sablonMajorVersiyon;
    private String sablonMinorVersiyon;
    private String surum;
    /**
     * Each VarYok field holds one enumerated component; encode calls getId on every one of the
     * eight, so none may be null when encode runs.
     */
    private VarYok parmakIziOnEk1;
    private VarYok parmakIziOnEk2;
    private VarYok damarIziOnEk1;
    private VarYok damarIziOnEk2;
    private VarYok avucDamarIziOnEk1;
    private VarYok avucDamarIziOnEk2;
    private VarYok yuzResmiOnEk;
    private VarYok islakImzaOnEk;
    /**
     * Filled only by setSalt or decode; neither constructor sets it, so it stays null until one of
     * those runs.
     */
    private byte[] salt;

    /**
     * Leaves every field null, so decode or the setters must fill at least the eight VarYok fields
     * before encode can succeed.
     */
    public GDO() {
    }

    /**
     * The parameter order differs from the field order: yuzResmiOnEk and islakImzaOnEk come before
     * the two avucDamarIzi values. Callers must pass arguments by position accordingly; salt is
     * not a parameter and stays null.
     */
    public GDO(String kartTipi, String sablonAdi, String sablonMajorVersiyon, String sablonMinorVersiyon, String surum,
               VarYok parmakIziOnEk1, VarYok parmakIziOnEk2, VarYok damarIziOnEk1, VarYok damarIziOnEk2,
               VarYok yuzResmiOnEk, VarYok islakImzaOnEk, VarYok avucDamarIziOnEk1, VarYok avucDamarIziOnEk2) {
        this.kartTipi = kartTipi;
        this.sablonAdi = sablonAdi;
        this.sablonMajorVersiyon = sablonMajorVersiyon;
        this.sablonMinorVersiyon = sablonMinorVersiyon;
        this.surum = surum;
        this.parmakIziOnEk1 = parmakIziOnEk1;
        this.parmakIziOnEk2 = parmakIziOnEk2;
        this.damarIziOnEk1 = damarIziOnEk1;
        this.damarIziOnEk2 = damarIziOnEk2;
        this.avucDamarIziOnEk1 = avucDamarIziOnEk1;
        this.avucDamarIziOnEk2 = avucDamarIziOnEk2;
        this.yuzResmiOnEk = yuzResmiOnEk;
        this.islakImzaOnEk = islakImzaOnEk;
    }

    @Override
    public String getKartTipi() {
        return kartTipi;
    }

    public void setKartTipi(String kartTipi) {
        this.kartTipi = kartTipi;
    }

    @Override
    public String getSablonAdi() {
        return sablonAdi;
    }

    public void setSablonAdi(String sablonAdi) {
        this.sablonAdi = sablonAdi;
    }

    @Override
    public String getSablonMajorVersiyon() {
        return sablonMajorVersiyon;
    }

    public void setSablonMajorVersiyon(String sablonMajorVersiyon) {
        this.sablonMajorVersiyon = sablonMajorVersiyon;
    }

    @Override
    public String getSablonMinorVersiyon() {
        return sablonMinorVersiyon;
    }

    public void setSablonMinorVersiyon(String sablonMinorVersiyon) {
        this.sablonMinorVersiyon = sablonMinorVersiyon;
    }

    @Override
    public String getSurum() {
        return surum;
    }

    public void setSurum(String surum) {
        this.surum = surum;
    }

    @Override
    public VarYok getParmakIziOnEk1() {
        return this.parmakIziOnEk1;
    }

    public void setParmakIziOnEk1(VarYok parmakIziOnEk1) {
        this.parmakIziOnEk1 = parmakIziOnEk1;
    }

    @Override
    public VarYok getParmakIziOnEk2() {
        return this.parmakIziOnEk2;
    }

    public void setParmakIziOnEk2(VarYok parmakIziOnEk2) {
        this.parmakIziOnEk2 = parmakIziOnEk2;
    }

    @Override
    public VarYok getDamarIziOnEk1() {
        return this.damarIziOnEk1;
    }

    public void setDamarIziOnEk1(VarYok damarIziOnEk1) {
        this.damarIziOnEk1 = damarIziOnEk1;
    }

    @Override
    public VarYok getDamarIziOnEk2() {
        return this.damarIziOnEk2;
    }

    public void setDamarIziOnEk2(VarYok damarIziOnEk2) {
        this.damarIziOnEk2 = damarIziOnEk2;
    }

    @Override
    public VarYok getAvucDamarIziOnEk1() {
        return this.avucDamarIziOnEk1;
    }

    public void setAvucDamarIziOnEk1(VarYok avucDamarIziOnEk1) {
        this.avucDamarIziOnEk1 = avucDamarIziOnEk1;
    }

    @Override
    public VarYok getAvucDamarIziOnEk2() {
        return this.avucDamarIziOnEk2;
    }

    public void setAvucDamarIziOnEk2(VarYok avucDamarIziOnEk2) {
        this.avucDamarIziOnEk2 = avucDamarIziOnEk2;
    }

    @Override
    public VarYok getYuzResmiOnEk() {
        return this.yuzResmiOnEk;
    }

    public void setYuzResmiOnEk(VarYok yuzResmiOnEk) {
        this.yuzResmiOnEk = yuzResmiOnEk;
    }

    public VarYok getIslakImzaOnEk() {
        return this.islakImzaOnEk;
    }

    public void setIslakImzaOnEk(VarYok islakImzaOnEk) {
        this.islakImzaOnEk = islakImzaOnEk;
    }

    @Override
    public byte[] getSalt() {
        return salt;
    }

    /**
     * Keeps the caller's array itself, so later writes to that array by the caller change this
     * record's salt and its next encoding.
     */
    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    @Override
    public void decode(byte[] data) throws TCKKDataModelException {

        try {
            // The whole input must parse as one Asn1GDO; bytes that do not match its BER structure
            // make gdo.decode throw, and that is reported below.
            Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(data);
            Asn1GDO gdo = new Asn1GDO();
            gdo.decode(decBuf);

            // Fields are overwritten one at a time through the setters. If a later step throws,
            // the fields set before it keep their new values while the rest keep their old ones.
            setKartTipi(gdo.getKartTipi().value);
            setSablonAdi(gdo.getSablonAdi().value);
            setSablonMajorVersiyon(gdo.getSablonMajorVersiyon().value);
            setSablonMinorVersiyon(gdo.getSablonMinorVersiyon().value);
            setSurum(gdo.getSurum().value);
            // VarYok.get maps the decoded enumerated value back to the model's VarYok, the reverse
            // of the Asn1VarYok.valueOf(getId()) mapping used in encode.
            setParmakIziOnEk1(VarYok.get(gdo.getParmakIziOnEk1().getValue()));
            setParmakIziOnEk2(VarYok.get(gdo.getParmakIziOnEk2().getValue()));
            setDamarIziOnEk1(VarYok.get(gdo.getDamarIziOnEk1().getValue()));
            setDamarIziOnEk2(VarYok.get(gdo.getDamarIziOnEk2().getValue()));
            setAvucDamarIziOnEk1(VarYok.get(gdo.getAvucDamarIziOnEk1().getValue()));
            setAvucDamarIziOnEk2(VarYok.get(gdo.getAvucDamarIziOnEk2().getValue()));
            setIslakImzaOnEk(VarYok.get(gdo.getIslakImzaOnEk().getValue()));
            setYuzResmiOnEk(VarYok.get(gdo.getYuzResmiOnEk().getValue()));
            setSalt(gdo.getSalt().value);

        } catch (Exception e) {
            // Catches every Exception, runtime ones included, so any failure while reading
            // components also becomes a TCKKDataModelException with the cause attached.
            throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
        }

    }

    @Override
    public byte[] encode() throws TCKKDataModelException {

        Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();
        try {
            // The argument order must follow Asn1GDO's constructor: islakImzaOnEk precedes
            // yuzResmiOnEk here, unlike this class's constructor. A null VarYok field throws
            // NullPointerException at getId, and the catch below does not handle it.
            Asn1GDO gdo = new Asn1GDO(kartTipi, sablonAdi, sablonMajorVersiyon, sablonMinorVersiyon, surum,
                    Asn1VarYok.valueOf(parmakIziOnEk1.getId()), Asn1VarYok.valueOf(parmakIziOnEk2.getId()),
                    Asn1VarYok.valueOf(damarIziOnEk1.getId()), Asn1VarYok.valueOf(damarIziOnEk2.getId()),
                    Asn1VarYok.valueOf(islakImzaOnEk.getId()), Asn1VarYok.valueOf(yuzResmiOnEk.getId()),
                    Asn1VarYok.valueOf(avucDamarIziOnEk1.getId()), Asn1VarYok.valueOf(avucDamarIziOnEk2.getId()), salt);

            gdo.encode(encBuf);
            // Only called after gdo.encode returns without error, so the returned array holds one
            // complete encoding of the current fields.
            return encBuf.getMsgCopy();
        } catch (Asn1Exception e) {
            // Only Asn1Exception is turned into TCKKDataModelException; runtime exceptions leave
            // encode unwrapped.
            throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
        }
    }

    @Override
    public String toString() {

        // Prints one "name :value" line per field, with VarYok values shown through their own
        // toString; salt is left out.
        return "SablonAdi           :" + sablonAdi + "\n" + "SablonMajorVersiyon :" + sablonMajorVersiyon + "\n"
                + "SablonMinorVersiyon :" + sablonMinorVersiyon + "\n" + "KartTipi            :" + kartTipi + "\n" +
                "Surum               :" + surum + "\n" + "IslakImzaOnEk       :" + islakImzaOnEk + "\n"
                + "YuzResmiOnEk        :" + yuzResmiOnEk + "\n" + "ParmakIziOnEk1      :" + parmakIziOnEk1 + "\n"
                + "ParmakIziOnEk2      :" + parmakIziOnEk2 + "\n" + "DamarIziOnEk1       :" + damarIziOnEk1 + "\n"
                + "DamarIziOnEk2       :" + damarIziOnEk2 + "\n" + "AvucDamarIziOnEk1     :" + avucDamarIziOnEk1 + "\n"
                + "AvucDamarIziOnEk2     :" + avucDamarIziOnEk2 + "\n";

    }
}
