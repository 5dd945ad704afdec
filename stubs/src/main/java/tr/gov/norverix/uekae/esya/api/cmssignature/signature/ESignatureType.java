// Replaces the e-signature API's ESignatureType: the CAdES levels, from BES and EPES to the archive forms ESA and ESAv2.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

public enum ESignatureType {
    TYPE_BES,
    TYPE_EPES,
    TYPE_EST,
    TYPE_ESC,
    TYPE_ESX_Type1,
    TYPE_ESX_Type2,
    TYPE_ESXLong,
    TYPE_ESXLong_Type1,
    TYPE_ESXLong_Type2,
    TYPE_ESA,
    TYPE_ESAv2
}
