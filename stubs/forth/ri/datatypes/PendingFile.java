/*
 * Stand-in for the repository infrastructure client (see README): an upload that is still being
 * copied, with its bytes so far.
 */
package forth.ri.datatypes;

public class PendingFile {
    private String source;
    private long filesize;
    private volatile long transferredsize = 0;

    public PendingFile(String source, long filesize) {
        this.source = source;
        this.filesize = filesize;
    }

    public String getsource() {
        return source;
    }

    public long getfilesize() {
        return filesize;
    }

    public long gettransferredsize() {
        return transferredsize;
    }

    public void addtransferredsize(long bytes) {
        transferredsize += bytes;
    }
}
