// Stand-in for a PC/SC stack: the TerminalFactory engine of StandinProvider.
package standin.pcsc;

import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public final class StandinTerminalFactory extends TerminalFactorySpi {

    private static final CardTerminals TERMINALS = new StandinTerminals();

    public StandinTerminalFactory(Object aParams) {
        // no parameters
    }

    @Override
    protected CardTerminals engineTerminals() {
        return TERMINALS;
    }
}
