/*
 * Translates the application's signature-level enum into two library enums, the general
 * SignatureType and the CMS-specific ESignatureType. It also converts back from the CMS enum to
 * SignatureType by searching the application enum through both forward tables. Each conversion
 * falls back to the basic BES level when it finds no match.
 */
package tr.gov.quabeto.kep.signature.norverix.tools;

import tr.gov.quabeto.kep.signature.norverix.file.ESignatureType;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public final class SignatureTypeUtils {

    private SignatureTypeUtils(){}


    public static SignatureType getSignatureType(ESignatureType eSignatureType) {
        // Switching on a null enum throws NullPointerException before any case is tried.
        switch (eSignatureType) {
            case BES: return SignatureType.ES_BES;
            case EPES: return SignatureType.ES_EPES;
            case EST: return SignatureType.ES_T;
            case ESC: return SignatureType.ES_C;

            case ESX_Type1: return SignatureType.ES_X_Type1;
            case ESX_Type2: return SignatureType.ES_X_Type2;

            case ESXL: return SignatureType.ES_XL;
            case ESXL_Type1: return SignatureType.ES_XL_Type1;
            case ESXL_Type2: return SignatureType.ES_XL_Type2;

            case ESA: return SignatureType.ES_A;
            // Both archive variants collapse to ES_A here, so this table cannot tell them apart
            // afterwards.
            case ESA_V2: return SignatureType.ES_A;
        }
        return SignatureType.ES_BES;
    }

    public static tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType getESignatureType(ESignatureType eSignatureType) {
        switch (eSignatureType) {
            case BES: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_BES;
            case EPES: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_EPES;
            case EST: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_EST;
            case ESC: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESC;

            case ESX_Type1: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESX_Type1;
            case ESX_Type2: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESX_Type2;

            case ESXL: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESXLong;
            case ESXL_Type1: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESXLong_Type1;
            case ESXL_Type2: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESXLong_Type2;

            case ESA: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESA;
            // Unlike the general table, the CMS table keeps the two archive variants distinct.
            case ESA_V2: return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_ESAv2;
        }
        return tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType.TYPE_BES;
    }

    /**
     * The CMS signature type as a library signature level, through the two tables above.
     */
    public static SignatureType convert2SignatureType(tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType eSignatureType) {
        // Application values are scanned in declaration order, and the first whose CMS counterpart
        // is the argument supplies the result; TYPE_ESXLong_Type1 comes from ESXL_Type1 and yields
        // ES_XL_Type1, while TYPE_ESAv2 comes from ESA_V2 and yields ES_A.
        for (ESignatureType type : ESignatureType.values()) {
            if (getESignatureType(type) == eSignatureType) return getSignatureType(type);
        }
        // Reached when no application value maps to the argument, null included.
        return SignatureType.ES_BES;
    }
}
