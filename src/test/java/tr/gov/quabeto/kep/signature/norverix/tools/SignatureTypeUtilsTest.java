package tr.gov.quabeto.kep.signature.norverix.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.quabeto.kep.signature.norverix.file.ESignatureType;

/** The mapping of the library's signature types to the CMS types and the signature levels. */
class SignatureTypeUtilsTest {
    @Test
    void signatureTypesMapAlongBothTables() {
        for (ESignatureType type : ESignatureType.values()) {
            assertEquals(SignatureTypeUtils.getSignatureType(type),
                    SignatureTypeUtils.convert2SignatureType(SignatureTypeUtils.getESignatureType(type)), type.name());
        }
        assertEquals(tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESAv2,
                SignatureTypeUtils.getESignatureType(ESignatureType.ESA_V2));
        assertEquals(SignatureType.ES_A, SignatureTypeUtils.getSignatureType(ESignatureType.ESA_V2));
        assertEquals(tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESXLong_Type2,
                SignatureTypeUtils.getESignatureType(ESignatureType.ESXL_Type2));
        assertEquals(SignatureType.ES_XL_Type2, SignatureTypeUtils.getSignatureType(ESignatureType.ESXL_Type2));
    }
}
