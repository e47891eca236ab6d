package UserSelections;

import RepositLib.DigitalObjectDetails;
import RepositLib.EventDetails;

/**
 * A documentation event as the user set it up in a view, ready to be ingested.
 */
public class DocumentationEvent {
    private String docId;
    private String docEventDescription;
    private String[] devices;
    private EventDetails docEventDetails;
    private boolean toBeUpdated;
    private DigitalObjectDetails[] docFilesDetails;

    public DocumentationEvent(String docId, String docEventDescription, String[] devices,
            EventDetails docEventDetails, boolean toBeUpdated, DigitalObjectDetails[] docFilesDetails) {
        this.docId = docId;
        this.docEventDescription = docEventDescription;
        this.devices = devices;
        this.docEventDetails = docEventDetails;
        this.toBeUpdated = toBeUpdated;
        this.docFilesDetails = docFilesDetails;
    }

    public String getDocId() {
        return docId;
    }

    public String getDocEventDescription() {
        return docEventDescription;
    }

    public String[] getDevices() {
        return devices;
    }

    public EventDetails getDocEventDetails() {
        return docEventDetails;
    }

    /** True when the stored event has changes to be written. */
    public boolean isToBeUpdated() {
        return toBeUpdated;
    }

    public DigitalObjectDetails[] getDocFilesDetails() {
        return docFilesDetails;
    }
}
