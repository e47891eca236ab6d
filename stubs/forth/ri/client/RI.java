/*
 * Stand-in for the repository infrastructure client (see README). It keeps a repository in the
 * local folder that the URL names: each record (an event or a file) is a properties file
 * <id>.properties, and the content of an uploaded file is <id>.data. Uploads are copied in chunks,
 * listed by retrievePendingFilesArray() while they run; the system property
 * ri.upload.bytesPerSecond, when set, caps the copy speed so that an upload can be watched.
 */
package forth.ri.client;

import forth.ri.datatypes.Filestruct;
import forth.ri.datatypes.PendingFile;
import forth.ri.messages.RIException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

public class RI {
    private static Vector pending = new Vector();
    private File folder;

    /** Opens the repository folder; refuses an empty user name or password and a missing folder. */
    public RI(String url, String user, String password) throws RIException {
        if (user == null || user.equals("") || password == null || password.equals(""))
            throw new RIException("User name and password are required");
        folder = new File(url);
        if (!folder.isDirectory())
            throw new RIException("Repository " + url + " cannot be reached");
    }

    public static PendingFile[] retrievePendingFilesArray() {
        return (PendingFile[]) pending.toArray(new PendingFile[0]);
    }

    public Properties retrieveRecord(String id) throws RIException {
        Properties record = new Properties();
        try {
            InputStream in = new FileInputStream(new File(folder, id + ".properties"));
            record.load(in);
            in.close();
        } catch (IOException ex) {
            throw new RIException("Record " + id + " cannot be read: " + ex.getMessage());
        }
        return record;
    }

    public void storeRecord(String id, Properties record) throws RIException {
        try {
            OutputStream out = new FileOutputStream(new File(folder, id + ".properties"));
            record.store(out, null);
            out.close();
        } catch (IOException ex) {
            throw new RIException("Record " + id + " cannot be stored: " + ex.getMessage());
        }
    }

    /** Removes a record and its content; a record that is not there counts as removed. */
    public void deleteRecord(String id) throws RIException {
        File record = new File(folder, id + ".properties");
        new File(folder, id + ".data").delete();
        if (!folder.isDirectory() || (record.exists() && !record.delete()))
            throw new RIException("Record " + id + " cannot be deleted");
    }

    /**
     * Copies the source into the repository as file record id, its other fields taken from record.
     * The record says INCOMPLETE until the copy is done. sync false: the copy goes on in the
     * background. deleteSource: the source is deleted once stored.
     */
    public void upload(final String id, final File source, final Properties record, boolean sync,
            final boolean deleteSource) throws RIException {
        record.setProperty("type", "file");
        record.setProperty("filename", source.getName());
        record.setProperty("source", source.getAbsolutePath());
        record.setProperty("status", Filestruct.Filestatus.INCOMPLETE.name());
        storeRecord(id, record);
        final PendingFile pfile = new PendingFile(source.getAbsolutePath(), source.length());
        pending.add(pfile);
        if (sync) {
            copy(id, source, record, deleteSource, pfile);
        } else {
            new Thread() {
                public void run() {
                    try {
                        copy(id, source, record, deleteSource, pfile);
                    } catch (RIException ex) {
                        System.out.println(ex.getMessage());
                    }
                }
            }.start();
        }
    }

    private void copy(String id, File source, Properties record, boolean deleteSource, PendingFile pfile)
            throws RIException {
        long rate = Long.getLong("ri.upload.bytesPerSecond", 0);
        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(new File(folder, id + ".data"));
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
                pfile.addtransferredsize(n);
                if (rate > 0)
                    Thread.sleep(n * 1000L / rate);
            }
            in.close();
            out.close();
        } catch (IOException | InterruptedException ex) {
            throw new RIException("Upload of " + source + " failed: " + ex.getMessage());
        } finally {
            pending.remove(pfile);
        }
        record.setProperty("status", Filestruct.Filestatus.COMPLETE.name());
        storeRecord(id, record);
        if (deleteSource)
            source.delete();
    }

    /** The file records with that status whose owner is one of owners. */
    public Filestruct[] retrieveFilesByStatus(Filestruct.Filestatus status, URI[] owners) throws RIException {
        Vector found = new Vector();
        String[] names = folder.list();
        if (names == null)
            throw new RIException("Repository " + folder + " cannot be reached");
        for (int i = 0; i < names.length; i++) {
            if (!names[i].endsWith(".properties"))
                continue;
            String id = names[i].substring(0, names[i].length() - ".properties".length());
            Properties record = retrieveRecord(id);
            if (status.name().equals(record.getProperty("status"))
                    && Arrays.asList(owners).contains(URI.create(record.getProperty("owner", ""))))
                found.add(new Filestruct(id, record.getProperty("filename"), record.getProperty("source")));
        }
        return (Filestruct[]) found.toArray(new Filestruct[0]);
    }

    /** Copies the file's source again into its record; only sync of the flags is used. */
    public void reUpload(Filestruct file, boolean sync, Object unused, boolean unused2, boolean unused3)
            throws RIException {
        upload(file.getid(), new File(file.getsource()), retrieveRecord(file.getid()), sync, false);
    }
}
