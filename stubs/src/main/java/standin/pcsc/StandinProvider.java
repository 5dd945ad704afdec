// Stand-in for a PC/SC stack: a JCA provider whose TerminalFactory type "Standin" shows the readers and cards
// named by system properties (see StandinTerminals). Chosen with -Djavax.smartcardio.TerminalFactory.DefaultType=Standin
// and registered by stubs/standin-pcsc.security (-Djava.security.properties) or Security.addProvider.
package standin.pcsc;

import java.security.Provider;

public final class StandinProvider extends Provider {

    public static final String NAME = "StandinPCSC";

    public static final String TYPE = "Standin";

    public StandinProvider() {
        super(NAME, "1.0", "Stand-in PC/SC readers and cards");
        put("TerminalFactory." + TYPE, StandinTerminalFactory.class.getName());
    }
}
