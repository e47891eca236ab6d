package RepositLib;

/**
 * The event's own title and date, stored with the event.
 */
public class EventDetails {
    private String title;
    private String date;

    public EventDetails(String title, String date) {
        this.title = title;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
