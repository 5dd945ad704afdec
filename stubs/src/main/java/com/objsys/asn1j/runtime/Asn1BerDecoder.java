// Replacement of the ASN.1 runtime's decoder factory interface.
package com.objsys.asn1j.runtime;

import java.io.IOException;

public interface Asn1BerDecoder {

    Asn1Type decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException;
}
