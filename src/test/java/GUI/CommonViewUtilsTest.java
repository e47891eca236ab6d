/*
 * Exercises CommonViewUtils the way the views call it, against the repository session that
 * TestSupport.login opens before each test. Results are checked both through the returned objects
 * and by reading records back with the RI client, where an event's "objects" property holds the
 * ids of its attached objects joined by commas. Calls that can open a modal dialog run through
 * TestSupport.background, while the test thread reads and answers the dialog with
 * TestSupport.answer and then collects the Future's result.
 */
package GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Combos.ComboItem;
import RepositLib.DigitalObjectDetails;
import RepositLib.EventDetails;
import RepositLib.SimpleIngestionHandler;
import RepositLib.SimpleIngestionResult;
import UserSelections.DocumentationEvent;

import forth.ri.client.RI;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Before;
import org.junit.Test;

/** CommonViewUtils' calls as the views make them, on the session a login opens (job 7). */
public class CommonViewUtilsTest {
    private SimpleIngestionHandler handler;
    private RI ri;
    private CommonViewUtils cvu;
    /**
     * Shared by every event these tests build; its title and date are only passed along, and no
     * assertion reads them back.
     */
    private EventDetails details = new EventDetails("Scan", "2026-12-01");

    @Before
    public void login() throws Exception {
        // The same two flags are passed for every test except the pending-uploads test, which logs
        // in again with both false.
        handler = TestSupport.login(true, true);
        ri = handler.getRepositoryInfrastructure();
        cvu = new CommonViewUtils();
    }

    /**
     * Wraps one DocumentationEvent in the Vector that ingestDocumentationEvent takes. The tests
     * pass an id of "" with toBeUpdated false for a new event, and a stored event's id with true
     * for an update whose file list is the files argument.
     */
    private Vector event(String id, boolean toBeUpdated, DigitalObjectDetails[] files) {
        return new Vector(Arrays.asList(new DocumentationEvent(id, "scan of the front", new String[] {"camera1"}, details, toBeUpdated, files)));
    }

    /**
     * Returns the comma-joined ids of the objects attached to the stored event, in the order the
     * assertions compare against.
     */
    private String objects(String eventId) throws Exception {
        return ri.retrieveRecord(eventId).getProperty("objects");
    }

    @Test
    public void ingestionCreatesAndUpdatesEventsWithTheirFiles() throws Exception {
        // An empty event vector yields a null result rather than a failed one.
        assertNull(cvu.ingestDocumentationEvent(new Vector(), new Vector(), false, "p1", "o1", "e1"));
        DigitalObjectDetails a = TestSupport.newFile("a.txt", 10), b = TestSupport.newFile("b.txt", 10);
        cvu.settingMultiPartObject(b.getID(), new DigitalObjectDetails[] {a, b});
        // For a new event the files come from the second vector. b was set as a multi-part object
        // of a and b, yet the event stores under "children." plus b's id only a's id, so b is not
        // listed as its own part.
        SimpleIngestionResult created = cvu.ingestDocumentationEvent(event("", false, null), new Vector(Arrays.asList(a, b)), false, "p1", "o1", "e1");
        assertTrue(created.isSuccessful());
        assertEquals(a.getID() + "," + b.getID(), objects(created.getID()));
        assertEquals("COMPLETE", ri.retrieveRecord(b.getID()).getProperty("status"));
        assertFalse(new File(a.getDatafile()).exists()); // deletefiles: stored, so deleted
        assertEquals("camera1", ri.retrieveRecord(created.getID()).getProperty("devices"));
        assertEquals(a.getID(), ri.retrieveRecord(created.getID()).getProperty("children." + b.getID()));

        // the update keeps a, detaches b and adds c, as the event's own file list says
        DigitalObjectDetails keptA = new DigitalObjectDetails(a.getID(), "a.txt", true);
        DigitalObjectDetails droppedB = new DigitalObjectDetails(b.getID(), "b.txt", true);
        droppedB.setToBeDeleted(true);
        DigitalObjectDetails c = TestSupport.newFile("c.txt", 10);
        // The update passes its files inside the event and an empty second vector. The result
        // keeps the event's id and its objects become a then c, because droppedB is flagged to be
        // deleted.
        SimpleIngestionResult updated = cvu.ingestDocumentationEvent(event(created.getID(), true, new DigitalObjectDetails[] {keptA, droppedB, c}),
                new Vector(), true, "p1", "o1", "e1");
        assertEquals(created.getID(), updated.getID());
        assertEquals(a.getID() + "," + c.getID(), objects(created.getID()));
    }

    @Test
    public void failedIngestionRemovesWhatItUploaded() throws Exception {
        DigitalObjectDetails a = TestSupport.newFile("a.txt", 10);
        // This object points at a local path that does not exist, so its upload fails after a's.
        // The assertions expect a null id, a message naming the path, an empty repository and no
        // leftover transactions, meaning a's upload was removed again.
        DigitalObjectDetails missing = new DigitalObjectDetails("m1", "/no/such/file.txt", false);
        SimpleIngestionResult result = cvu.ingestDocumentationEvent(event("", false, null), new Vector(Arrays.asList(a, missing)), false, "p1", "o1", "e1");
        assertFalse(result.isSuccessful());
        assertNull(result.getID());
        assertTrue(result.getMessage().contains("/no/such/file.txt"));
        assertEquals(0, TestSupport.REPO.list().length);
        assertTrue(handler.trh.getUserTransactions().isEmpty());
        assertTrue(new File(a.getDatafile()).exists()); // not stored, so kept in spite of deletefiles
    }

    /**
     * zipChecking can open a modal dialog, so it runs off the test thread; the last argument is
     * passed as null.
     */
    private Future<Boolean> zipChecking(final boolean generateZip, final String eventId, final DigitalObjectDetails[] objects) {
        return TestSupport.background(new Callable<Boolean>() {
            public Boolean call() {
                return cvu.zipChecking(generateZip, eventId, objects, null);
            }
        });
    }

    @Test
    public void zipCheckingWarnsBeforeZipChanges() throws Exception {
        SimpleIngestionResult zipped = handler.createDocumentationEvent("", "p1", "e1", "", details,
                new DigitalObjectDetails[] {TestSupport.newFile("a.txt", 10), TestSupport.newFile("b.txt", 10)},
                new String[] {"camera1"}, "both sides", true, false);
        // The event's objects property holds a single id, whose record is named after the event id
        // plus ".zip", so a and b were packed into one zip.
        String zipId = objects(zipped.getID());
        assertEquals(zipped.getID() + ".zip", ri.retrieveRecord(zipId).getProperty("filename"));
        DigitalObjectDetails zip = new DigitalObjectDetails(zipId, zipped.getID() + ".zip", true);
        DigitalObjectDetails[] zipAndNew = {zip, TestSupport.newFile("c.txt", 10)};

        // Three cases. Without generating, a list holding the event's own zip warns that the zip
        // will be detached, and answer 0 lets it go on. Generating again with a new file warns
        // that a new zip will be attached, and answer 2 stops it. Generating with only the zip
        // reports that zips cannot be generated and returns false.
        Future<Boolean> goOn = zipChecking(false, zipped.getID(), zipAndNew);
        assertTrue(TestSupport.answer(0).contains("zip file (denoted by #) will be detached from the event"));
        assertTrue(goOn.get());
        goOn = zipChecking(true, zipped.getID(), zipAndNew);
        assertTrue(TestSupport.answer(2).contains("A new zip file will be attached"));
        assertFalse(goOn.get());
        goOn = zipChecking(true, zipped.getID(), new DigitalObjectDetails[] {zip});
        assertTrue(TestSupport.answer(0).contains("Zip files cannot be generated"));
        assertFalse(goOn.get());
        // the zip of another event is no reason to warn
        assertTrue(cvu.zipChecking(false, "e1", zipAndNew, null));
    }

    /**
     * The leftover-transaction check can show a dialog, so it runs in the background like
     * zipChecking.
     */
    private Future<Object> leftovers(final boolean all) {
        return TestSupport.background(new Callable<Object>() {
            public Object call() {
                cvu.checkAndHandleLeftOverTransactionsInGUI(all);
                return null;
            }
        });
    }

    @Test
    public void leftOverTransactionsAreReportedAndRolledBack() throws Exception {
        // Empty records give the rollback real objects to delete, and give the repository listing
        // a count to check.
        ri.storeRecord("obj1", new Properties());
        ri.storeRecord("obj2", new Properties());
        // Registers t1 directly in the session's TransactionHandler as a failed transaction still
        // holding obj1.
        handler.trh.getUserTransactions().put("t1", new Vector(Arrays.asList("obj1")));
        Future<Object> done = leftovers(true);
        // With all true, t1 is named in an "Info:" dialog. The later count of 2 records shows that
        // answering 1 rolls nothing back.
        assertTrue(TestSupport.answer(1).startsWith("Info: These transaction(s) failed and did not roll back:\nt1 [obj1]"));
        done.get();
        // The timeout makes the test fail instead of hanging if a dialog opens after all.
        leftovers(false).get(5, java.util.concurrent.TimeUnit.SECONDS); // t1 was reported already: no dialog
        assertEquals(2, TestSupport.REPO.list().length);

        // t2 has not been reported yet, so a check with all false raises a "Message:" dialog.
        // Answering 0 rolls back every listed transaction, t1 included, leaving no records and an
        // empty table.
        handler.trh.getUserTransactions().put("t2", new Vector(Arrays.asList("obj2")));
        done = leftovers(false);
        assertTrue(TestSupport.answer(0).startsWith("Message: During this session transaction(s) failed"));
        done.get();
        assertEquals(0, TestSupport.REPO.list().length);
        assertTrue(handler.trh.getUserTransactions().isEmpty());
    }

    @Test
    public void pendingUploadsAreCountedAndIncompleteFilesUploadedAgain() throws Exception {
        // A fresh session with both flags false. In it the throttled upload below is still pending
        // when ingestion returns, as the next assertions expect.
        handler = TestSupport.login(false, false);
        ri = handler.getRepositoryInfrastructure();
        cvu = new CommonViewUtils();
        // 100000 against a 200000-byte file keeps the upload running while the pending checks run.
        // Clearing the property lets the rest of the copy and the later re-copy run unthrottled.
        System.setProperty("ri.upload.bytesPerSecond", "100000");
        final DigitalObjectDetails big = TestSupport.newFile("big.bin", 200000);
        assertTrue(cvu.ingestDocumentationEvent(event("", false, null), new Vector(Arrays.asList(big)), false, "p1", "o1", "e1").isSuccessful());
        assertEquals(1, cvu.countPendingUploads());
        assertTrue(cvu.checkPendingUploads().startsWith("1 file(s) were found 'pending'"));
        // Each pending entry names the local path followed by its "[Transferred:" progress.
        assertTrue(cvu.checkPendingUploads().contains(big.getDatafile() + " [Transferred:"));
        assertEquals("INCOMPLETE", ri.retrieveRecord(big.getID()).getProperty("status"));
        System.clearProperty("ri.upload.bytesPerSecond");
        Callable<Boolean> complete = new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "COMPLETE".equals(ri.retrieveRecord(big.getID()).getProperty("status"));
            }
        };
        // Waits until the callable reports the record COMPLETE, after which no upload is reported
        // pending.
        TestSupport.waitFor(complete);
        assertEquals("", cvu.checkPendingUploads());

        // a record left INCOMPLETE (the client stopped during the copy) is copied again
        new File(TestSupport.REPO, big.getID() + ".data").delete();
        // Reset to INCOMPLETE with its data file gone, the record is listed by
        // checkIncompleteFiles as file name then local path in brackets, and copied again. The
        // data file is back at its full 200000 bytes, and a second check finds nothing.
        Properties record = ri.retrieveRecord(big.getID());
        record.setProperty("status", "INCOMPLETE");
        ri.storeRecord(big.getID(), record);
        assertTrue(cvu.checkIncompleteFiles("alice").endsWith("big.bin (" + big.getDatafile() + ") \n"));
        TestSupport.waitFor(complete);
        assertEquals(200000, new File(TestSupport.REPO, big.getID() + ".data").length());
        assertEquals("", cvu.checkIncompleteFiles("alice"));
    }

    @Test
    public void objectListsComboAndTimeStamp() throws Exception {
        // The item whose label carries "DELETED" is left out of the combo, so three list items
        // give two entries, with c.txt at index 1.
        JList list = new JList(new ComboItem[] {new ComboItem("a.txt", "1"), new ComboItem("b.txt DELETED", "2"), new ComboItem("c.txt", "3")});
        JComboBox combo = new JComboBox();
        cvu.buildDigObjectsCombo(list, combo);
        assertEquals(2, combo.getItemCount());
        assertEquals("c.txt", combo.getItemAt(1).toString());

        DigitalObjectDetails a = TestSupport.newFile("a.txt", 1), b = TestSupport.newFile("b.txt", 1);
        // Every object in the vector gets its to_be_deleted flag set.
        cvu.setToDeletedDigitalObjects(new Vector(Arrays.asList(a, b)));
        assertTrue(a.to_be_deleted && b.to_be_deleted);

        File file = new File(a.getDatafile());
        file.setLastModified(1700000000000L);
        // The default zone is switched to a non-UTC offset so the expected string checks how the
        // stamp treats the local zone; the original zone is put back afterwards.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        assertEquals("2023-11-14T22:13:00Z", cvu.createFileTimeStamp(file.getPath()));
        TimeZone.setDefault(zone);
    }

    @Test
    public void fileChoosersAndAboutBox() throws Exception {
        final File picked = new File(TestSupport.newFile("scan.tif", 1).getDatafile());
        // The file chooser starts in global_user_dir, so pointing it at the picked file's folder
        // lets TestSupport.choose select that file; the result is the absolute path.
        selectEvent.global_user_dir = picked.getParent();
        Future<String> chosen = TestSupport.background(new Callable<String>() {
            public String call() {
                return cvu.showGeneralFileChooser();
            }
        });
        TestSupport.choose(picked);
        assertEquals(picked.getAbsolutePath(), chosen.get());

        Future<JFileChooser> saved = TestSupport.background(new Callable<JFileChooser>() {
            public JFileChooser call() {
                return cvu.openSaveDialog(picked.getParent() + "/event.xml", "XML files", "xml");
            }
        });
        // The filter ExtensionFileFilter builds lowercases both sides, so "other.XML" passes while
        // the .tif file does not.
        JFileChooser chooser = TestSupport.choose(new File(picked.getParent(), "event.xml"));
        assertTrue(chooser.getFileFilter().accept(new File("other.XML")));
        assertFalse(chooser.getFileFilter().accept(picked));
        assertEquals("event.xml", saved.get().getSelectedFile().getName());

        TestSupport.background(new Callable<Object>() {
            public Object call() {
                cvu.showAboutBox(null);
                return null;
            }
        });
        // The about box is found by its class and its "aboutBox" name; its only label joins the
        // title and the version with one space.
        RepositAboutBox about = (RepositAboutBox) TestSupport.window(RepositAboutBox.class, "aboutBox");
        assertEquals("Reposit 1.0", ((JLabel) TestSupport.find(about.getContentPane(), JLabel.class, null)).getText());
    }
}
