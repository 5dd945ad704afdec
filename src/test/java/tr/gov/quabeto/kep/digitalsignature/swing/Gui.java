package tr.gov.quabeto.kep.digitalsignature.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/** Test helper: finds windows and components, reads and closes the client's (modal) message dialogs. */
final class Gui {

    private Gui() {
    }

    /** Runs on the EDT and returns the result (never call while a modal dialog is being opened by the same call). */
    static <T> T edt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> e = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception ex) {
                e.set(ex);
            }
        });
        if (e.get() != null) {
            throw e.get();
        }
        return r.get();
    }

    /** Clicks a button later on the EDT, so that a modal dialog it opens does not block the test. */
    static void click(Container root, String text) throws Exception {
        AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
        EventQueue.invokeLater(b::doClick);
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) throws Exception {
        T t = edt(() -> search(root, type, p));
        if (t == null) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        return t;
    }

    private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> p) {
        if (type.isInstance(c) && p.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                T t = search(k, type, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits for a showing window of the type whose title contains the text. */
    static <T extends Window> T window(Class<T> type, String title) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            T w = edt(() -> {
                for (Window x : Window.getWindows()) {
                    if (type.isInstance(x) && x.isShowing() && title(x).contains(title)) {
                        return type.cast(x);
                    }
                }
                return null;
            });
            if (w != null) {
                return w;
            }
        }
        throw new AssertionError("no window " + title);
    }

    private static String title(Window w) {
        return w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
    }

    /** Waits for the showing message dialog titled so, returns "title: message" and closes it with its first option. */
    static String closeMessage(String title) throws Exception {
        return closeMessage(title, true);
    }

    /** As closeMessage(title), or closes the dialog without an answer (as its window's close button does). */
    static String closeMessage(String title, boolean answer) throws Exception {
        Dialog d = window(Dialog.class, title);
        JOptionPane pane = find(d, JOptionPane.class, x -> true);
        return edt(() -> {
            Object m = pane.getMessage();
            String text = m instanceof Component ? text((Component) m) : String.valueOf(m);
            Object[] options = pane.getOptions();
            if (answer) {
                pane.setValue(options == null ? Integer.valueOf(JOptionPane.OK_OPTION) : options[0]);
            } else {
                d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            }
            return d.getTitle() + ": " + text;
        });
    }

    private static String text(Component c) {
        JTextComponent t = search(c, JTextComponent.class, x -> true);
        return t != null ? t.getText() : c instanceof JComboBox ? String.valueOf(((JComboBox<?>) c).getSelectedItem()) : "";
    }
}
