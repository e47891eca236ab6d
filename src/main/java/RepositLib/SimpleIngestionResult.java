package RepositLib;

/**
 * The outcome of an ingestion: the created event's id (null where there is none), whether it
 * worked, and why not.
 */
public class SimpleIngestionResult {
    private String id;
    private boolean success;
    private String message;

    public SimpleIngestionResult(String id, boolean success, String message) {
        this.id = id;
        this.success = success;
        this.message = message;
    }

    public String getID() {
        return id;
    }

    public boolean isSuccessful() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
