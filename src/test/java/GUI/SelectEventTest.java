/*
 * Drives selectEvent through its OK button and checks three things: which main view Reposit shows
 * for each event type, that a missing repository folder leaves the dialog open with a connection
 * error, and what the closing prompt says with and without leftover work. Each test starts from a
 * freshly launched DefaultFrame, and the prompts are answered from the test thread.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RepositLib.DigitalObjectDetails;
import RepositLib.SimpleIngestionHandler;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.EventObject;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.Before;
import org.junit.Test;

/** Picking the event type and closing its view (jobs 4 and 5). */
public class SelectEventTest {
    private SimpleIngestionHandler handler;

    @Before
    public void openDefaultFrame() throws Exception {
        // Disposing windows left by an earlier test stops window lookups and the DefaultFrame
        // check in view() from matching stale frames.
        for (Window w : Window.getWindows())
            w.dispose();
        handler = TestSupport.login(true, true);
        Reposit.parentEventType = "Default";
        Application.launch(Reposit.class, null);
        TestSupport.window(null, "DefaultFrame");
    }

    /**
     * The dialog is built and filled with invokeAndWait, but OK is clicked with invokeLater, so
     * the test thread returns at once and can answer a modal dialog that the click may open.
     */
    private selectEvent pick(final String type) throws Exception {
        // The one-element array lets the anonymous Runnable hand the new dialog back, since
        // captured locals must be final.
        final selectEvent[] select = new selectEvent[1];
        TestSupport.onEdt(new Runnable() {
            public void run() {
                select[0] = new selectEvent();
                select[0].setVisible(true);
                select[0].eventTypeCombo.setSelectedItem(type);
            }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                select[0].okButton.doClick();
            }
        });
        return select[0];
    }

    /** Waits for the view that Reposit shows for the type, with the default frame gone. */
    private JFrame view(final Class type) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The probe stays false while any DefaultFrame is still displayable, so it passes
                // only once that frame is disposed, not merely hidden.
                for (Window w : Window.getWindows())
                    if ("DefaultFrame".equals(w.getName()) && w.isDisplayable())
                        return false;
                return type.isInstance(Reposit.getApplication().getMainView()) && Reposit.getApplication().getMainFrame().isShowing();
            }
        });
        JFrame frame = Reposit.getApplication().getMainFrame();
        JTabbedPane tabs = (JTabbedPane) TestSupport.find(frame.getContentPane(), JTabbedPane.class, null);
        assertEquals("Start Page", tabs.getTitleAt(tabs.getSelectedIndex()));
        return frame;
    }

    @Test
    public void pickingAnEventTypeOpensItsViewAndClosesTheDefaultFrame() throws Exception {
        selectEvent select = pick("Acquisition");
        view(RepositAcqView.class);
        assertFalse(select.isDisplayable());
        // Picking again from the Acquisition view checks that one view can be swapped for another.
        pick("Process");
        view(RepositProcessView.class);
    }

    @Test
    public void pickingWithTheRepositoryGoneShowsTheConnectionError() throws Exception {
        // With the folder gone, opening the repository fails with "Repository repo cannot be
        // reached", which the asserted error text wraps.
        TestSupport.REPO.delete();
        selectEvent select = pick("Process");
        assertTrue(TestSupport.answer(0).startsWith("Connection error: [ERROR: Repository repo cannot be reached]. \nPlease close all forms and retry"));
        assertTrue(select.isShowing());
    }

    @Test
    public void closingAViewReportsUploadsAndLeftoversOrSaysGoodbye() throws Exception {
        pick("Acquisition");
        final JFrame frame = view(RepositAcqView.class);
        // Vetoing every exit keeps the application running after the goodbye message, so the same
        // frame can be closed a second time.
        Reposit.getApplication().addExitListener(new Application.ExitListener() {
            public boolean canExit(EventObject event) {
                return false;
            }
            public void willExit(EventObject event) {
            }
        });
        Runnable close = new Runnable() {
            public void run() {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        };
        SwingUtilities.invokeLater(close);
        assertEquals("Message: Reposit tool will be closed!", TestSupport.answer(0));

        // an upload still running, and a transaction whose rollback failed
        System.setProperty("ri.upload.bytesPerSecond", "50000");
        // At 50000 bytes per second, the 200000-byte file needs about 4 s, so the background
        // upload below is still pending when the frame closes.
        DigitalObjectDetails file = TestSupport.newFile("slow.bin", 200000);
        handler.getRepositoryInfrastructure().upload(file.getID(), new java.io.File(file.getDatafile()), new Properties(), false, false);
        handler.getRepositoryInfrastructure().storeRecord("left", new Properties());
        // Listing a stored record under transaction t1 makes it look like a transaction whose
        // rollback failed.
        handler.trh.getUserTransactions().put("t1", new Vector(java.util.Arrays.asList("left")));
        SwingUtilities.invokeLater(close);
        assertTrue(TestSupport.answer(0).contains("1 file(s) were found 'pending'"));
        assertTrue(TestSupport.answer(0).contains("transaction(s) failed and did not rollbacked"));
        // After the prompt, closing clears the user transactions, and the leftover record's file
        // is then expected to be deleted.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return handler.trh.getUserTransactions().isEmpty();
            }
        });
        assertFalse(new java.io.File(TestSupport.REPO, "left.properties").exists());
    }
}
