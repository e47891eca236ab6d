package GUI;

import RepositLib.DigitalObjectDetails;
import RepositLib.SimpleIngestionHandler;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * For the Swing tests, which run in target/test-run: settings with a fresh repository folder, a
 * session as loginForm makes it, and the windows and dialogs that the code opens.
 */
class TestSupport {
    static final File REPO = new File("repo");
    /** The windows whose shown event is being or has been handled; a JOptionPane clears its value then. */
    private static final Set<Object> SHOWN = Collections.synchronizedSet(new HashSet<Object>());

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == ComponentEvent.COMPONENT_SHOWN)
                    SHOWN.add(e.getSource());
            }
        }, AWTEvent.COMPONENT_EVENT_MASK);
    }

    /** Writes reposit.properties naming a fresh, empty repository "repo", then the extra lines. */
    static void settings(String extra) throws IOException {
        if (REPO.exists())
            for (File f : REPO.listFiles())
                f.delete();
        REPO.mkdirs();
        String lines = "urls=repo\nurlsinvisible=no\ndeletefiles=no\nquerylog=yes\nsync_upload=yes\n" + extra;
        Files.write(new File(SimpleIngestionHandler.propertiesfile).toPath(), lines.getBytes());
    }

    /** A fresh repository and the session that a login of alice opens on it. */
    static SimpleIngestionHandler login(boolean syncUpload, boolean deleteFiles) throws IOException {
        settings("");
        selectEvent.ehand = new SimpleIngestionHandler("alice", "secret", "repo", deleteFiles ? "yes" : "no", "yes", syncUpload ? "yes" : "no");
        return selectEvent.ehand;
    }

    /** A new local file of that size, as a digital object chosen for an event. */
    static DigitalObjectDetails newFile(String name, int bytes) throws IOException {
        File file = new File(Files.createTempDirectory("files").toFile(), name);
        Files.write(file.toPath(), new byte[bytes]);
        return new DigitalObjectDetails(UUID.randomUUID().toString(), file.getPath(), false);
    }

    static <T> Future<T> background(Callable<T> call) {
        return Executors.newSingleThreadExecutor().submit(call);
    }

    static void onEdt(Runnable run) throws Exception {
        SwingUtilities.invokeAndWait(run);
    }

    /** Waits up to 10 s for the probe to answer true. */
    static void waitFor(Callable<Boolean> probe) throws Exception {
        for (int i = 0; i < 100 && !probe.call(); i++)
            Thread.sleep(100);
        if (!probe.call())
            throw new AssertionError("timed out");
    }

    /** Waits for a shown window of that type or name. */
    static Window window(final Class type, final String name) throws Exception {
        final Window[] found = new Window[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && (type == null || type.isInstance(w)) && (name == null || name.equals(w.getName())))
                        found[0] = w;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The first component of that type (and name, where one is given) inside c, or null. */
    static Component find(Container c, Class type, String name) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName())))
                return child;
            Component inside = child instanceof Container ? find((Container) child, type, name) : null;
            if (inside != null)
                return inside;
        }
        return null;
    }

    /** Waits for a shown dialog holding a component of that type, and returns the component. */
    static Component inDialog(final Class type) throws Exception {
        final Component[] found = new Component[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && SHOWN.contains(w) && w instanceof JDialog && find((JDialog) w, type, null) != null)
                        found[0] = find((JDialog) w, type, null);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Answers the option dialog that shows with option; returns "title: message". */
    static String answer(final int option) throws Exception {
        final JOptionPane pane = (JOptionPane) inDialog(JOptionPane.class);
        String text = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle() + ": " + pane.getMessage();
        onEdt(new Runnable() {
            public void run() {
                pane.setValue(Integer.valueOf(option));
            }
        });
        return text;
    }

    /** Picks the file in the file chooser that shows. */
    static JFileChooser choose(final File file) throws Exception {
        final JFileChooser chooser = (JFileChooser) inDialog(JFileChooser.class);
        onEdt(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        return chooser;
    }
}
