/*
 * Checks that a MeasuringThread started during a throttled upload fills RepositAcqView's progress
 * bar, time slot and upload count, and that finish() sets the bar to 100, hides those parts and
 * stops the busy-icon timer. The view is built first because the test reads its static fields.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import RepositLib.DigitalObjectDetails;
import RepositLib.EventDetails;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Upload progress in the view's status bar (job 6). */
public class MeasuringThreadTest {
    @Test
    public void progressIsShownDuringAnUploadAndHiddenAfterFinish() throws Exception {
        TestSupport.login(false, false);
        TestSupport.onEdt(new Runnable() {
            public void run() {
                new RepositAcqView(Reposit.getApplication(), false, "create");
            }
        });
        // At 100000 bytes per second, the 400000-byte file takes about 4 s to copy (400000 × 1000
        // / 100000 ms). That leaves time to see partial progress and keeps both times under 10 s,
        // as the pattern below expects.
        System.setProperty("ri.upload.bytesPerSecond", "100000");
        DigitalObjectDetails file = TestSupport.newFile("big.bin", 400000);
        selectEvent.ehand.createDocumentationEvent("", "p1", "e1", "", new EventDetails("Scan", "2026-12-01"),
                new DigitalObjectDetails[] {file}, new String[0], "front", false, false);
        RepositAcqView.busyIconTimer.start();
        // The size goes in as megabytes: 400000 / 1024 / 1024 ≈ 0.38.
        MeasuringThread measuring = new MeasuringThread(System.currentTimeMillis(), 400000 / 1024.0 / 1024.0, "RepositAcqView", true);
        measuring.start();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !RepositAcqView.time_slot.getText().equals("");
            }
        });
        int percent = RepositAcqView.progressBar.getValue();
        assertTrue(percent > 0 && percent < 100);
        assertTrue(RepositAcqView.time_slot.getText().matches("00:0\\d/00:0\\d"));
        assertEquals("1", RepositAcqView.uploadsNumber.getText());

        measuring.finish();
        measuring.join();
        assertEquals(100, RepositAcqView.progressBar.getValue());
        assertFalse(RepositAcqView.progressBar.isVisible() || RepositAcqView.time_slot.isVisible() || RepositAcqView.elapsed_label.isVisible());
        assertFalse(RepositAcqView.busyIconTimer.isRunning());
    }
}
