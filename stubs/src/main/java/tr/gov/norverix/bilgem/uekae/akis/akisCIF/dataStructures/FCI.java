// Replaces the e-ID card command library's file control information: what a SELECT answers (an FCP
// template 62 or FCI template 6F, ISO 7816-4), of which the file size (tag 80, else 81) is used.
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public class FCI {

    private int fileLength;

    public FCI(byte[] aResponse) {
        if (aResponse.length < 2) {
            return;
        }
        int end = Math.min(aResponse.length, 2 + (aResponse[1] & 0xFF));
        for (int i = 2; i + 1 < end; i += 2 + (aResponse[i + 1] & 0xFF)) {
            int tag = aResponse[i] & 0xFF;
            if (tag == 0x80 || (tag == 0x81 && fileLength == 0)) {
                fileLength = 0;
                for (int j = 0; j < (aResponse[i + 1] & 0xFF); j++) {
                    fileLength = (fileLength << 8) | (aResponse[i + 2 + j] & 0xFF);
                }
            }
        }
    }

    /** The size of the EF in bytes; 0 for a DF or when the card told none. */
    public int getFileLength() {
        return fileLength;
    }
}
