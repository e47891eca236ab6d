package RepositLib;

import java.util.Vector;

/**
 * A digital object chosen for an event: a new local file, or one already in the repository
 * (RI_located). Its id is the one it has, or will have, in the repository.
 */
public class DigitalObjectDetails {
    private String ID;
    private String datafile;
    public boolean RI_located;
    public boolean to_be_deleted = false;
    private Vector multiPartChildrenObjects = new Vector();

    /** datafile: the local path of a new file, or the stored file's name. */
    public DigitalObjectDetails(String ID, String datafile, boolean RI_located) {
        this.ID = ID;
        this.datafile = datafile;
        this.RI_located = RI_located;
    }

    public String getID() {
        return ID;
    }

    public String getDatafile() {
        return datafile;
    }

    public void setToBeDeleted(boolean to_be_deleted) {
        this.to_be_deleted = to_be_deleted;
    }

    /** The ids of the parts of this multi-part object. */
    public void setMultiPartChildrenObjects(Vector ids) {
        multiPartChildrenObjects = ids;
    }

    public Vector getMultiPartChildrenObjects() {
        return multiPartChildrenObjects;
    }
}
