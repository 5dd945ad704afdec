/*
 * Carries three byte arrays, aid, label and path, and converts them to and from a DER-encoded
 * Asn1UygulamaNesnesi. It uses the DER buffers, where the other models shown use BER. There is no
 * no-argument constructor, so decoding requires an instance created with initial arrays, which
 * decode then replaces. toString renders each array as hex through CommonUtils.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.genel;

import com.objsys.asn1j.runtime.Asn1DerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1DerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel.Asn1UygulamaNesnesi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.IUygulamaNesnesi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.common.CommonUtils;

/**
 * {@link tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.IUygulamaNesnesi} interface nesnesinin bir implementasyonu.
 *
 *
 */
public class UygulamaNesnesi implements IUygulamaNesnesi {

    private byte[] aid;
    private byte[] label;
    private byte[] path;

    /**
     * The arrays are stored as given and are not copied, so later changes made by the caller show
     * through the getters.
     */
    public UygulamaNesnesi(byte[] aid, byte[] label, byte[] path) {
        this.aid = aid;
        this.label = label;
        this.path = path;
    }

    @Override
    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    @Override
    public byte[] getLabel() {
        return label;
    }

    public void setLabel(byte[] label) {
        this.label = label;
    }

    @Override
    public byte[] getPath() {
        return path;
    }

    public void setPath(byte[] path) {
        this.path = path;
    }

    /**
     * Modul icerisindeki nesnelerin ASN.1 DER formatindan cozulmesini saglar
     */
    @Override
    public void decode(byte[] data) throws TCKKDataModelException {

        // Both objects are created before the try, so anything thrown while constructing them
        // escapes without being wrapped.
        Asn1UygulamaNesnesi un = new Asn1UygulamaNesnesi();
        Asn1DerDecodeBuffer decBuf = new Asn1DerDecodeBuffer(data);

        try {
            un.decode(decBuf);

            // Each decoded element overwrites the matching field, replacing whatever array was
            // passed to the constructor.
            this.setAid(un.getAid().value);
            this.setLabel(un.getLabel().value);
            this.setPath(un.getPath().value);

        } catch (Exception e) {
            throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
        }
    }

    /**
     * Modul icerisindeki nesnelerin ASN.1 DER formatinda encode edilmesini saglar
     */
    @Override
    public byte[] encode() throws TCKKDataModelException {

        Asn1DerEncodeBuffer encBuf = new Asn1DerEncodeBuffer();

        try {
            // Only Asn1Exception is caught; other exceptions thrown while building or encoding
            // reach the caller unchanged.
            Asn1UygulamaNesnesi asn1UygulamaNesnesi = new Asn1UygulamaNesnesi(this.getAid(), this.getLabel(), this.getPath());
            asn1UygulamaNesnesi.encode(encBuf);
        } catch (Asn1Exception e) {
            throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
        }

        // This line is reached only after encoding succeeds, because a failure has already thrown
        // inside the try.
        return encBuf.getMsgCopy();
    }

    @Override
    public String toString() {
        // Produces three labelled lines, one per array, each ending with a newline.
        return "" +
                "AID     :" + CommonUtils.bytesToHex(this.getAid()) + "\n" +
                "LABEL   :" + CommonUtils.bytesToHex(this.getLabel()) + "\n" +
                "PATH    :" + CommonUtils.bytesToHex(this.getPath()) + "\n";
    }
}
