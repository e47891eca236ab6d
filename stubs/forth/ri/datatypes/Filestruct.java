/*
 * Stand-in for the repository infrastructure client (see README): a file record of the
 * repository.
 */
package forth.ri.datatypes;

public class Filestruct {
    public enum Filestatus { INCOMPLETE, COMPLETE }

    private String id;
    private String filename;
    private String source;

    public Filestruct(String id, String filename, String source) {
        this.id = id;
        this.filename = filename;
        this.source = source;
    }

    public String getid() {
        return id;
    }

    public String getfilename() {
        return filename;
    }

    public String getsource() {
        return source;
    }
}
