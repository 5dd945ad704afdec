// Replaces the e-ID card command library's GET DATA modes: the byte the library sends as P2 of
// GET DATA (P1 = 01, the proprietary data objects 0100-01FF of ISO 7816-4) for each card system datum.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public final class GetDataModes {

    public static final byte cardSerialNumber = 0x01;
    public static final byte copyright = 0x02;
    public static final byte chip = 0x03;
    public static final byte atr = 0x04;
    public static final byte memory = 0x05;
    public static final byte cardType = 0x06;
    public static final byte system = 0x07;
    public static final byte romCheckSum = 0x08;
    public static final byte userInfo = 0x09;
    public static final byte versionInfo = 0x0A;
    public static final byte serialNumber = 0x0B;
    public static final byte company = 0x0C;

    private GetDataModes() {
    }
}
