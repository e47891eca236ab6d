package RepositLib;

import forth.ri.messages.RIException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the transactions of this session that failed and whose objects could not all be removed,
 * so that their rollback can be applied again.
 */
public class TransactionHandler {
    private SimpleIngestionHandler handler;
    /** transaction id -> Vector of the ids of the objects it made that are still there */
    private Hashtable userTransactions = new Hashtable();
    /** the transactions already named by checkForSuspiciousTransactions */
    private Vector checked = new Vector();

    public TransactionHandler(SimpleIngestionHandler handler) {
        this.handler = handler;
    }

    public Hashtable getUserTransactions() {
        return userTransactions;
    }

    /**
     * "" when there are no such transactions, else a message naming them; with all false only
     * those left since the last check are named.
     */
    public String checkForSuspiciousTransactions(boolean all) {
        String names = "";
        Iterator ids = new Vector(userTransactions.keySet()).iterator();
        while (ids.hasNext()) {
            Object id = ids.next();
            if (all || !checked.contains(id)) {
                names = names + id + " " + userTransactions.get(id) + "\n";
                checked.add(id);
            }
        }
        if (names.equals(""))
            return "";
        return "These transaction(s) failed and did not roll back:\n" + names + "Roll them back now?";
    }

    /** Removes the objects of each transaction and drops the ones that rolled back fully. */
    public void rollbackSuspiciousTransactions() {
        Iterator ids = new Vector(userTransactions.keySet()).iterator();
        while (ids.hasNext()) {
            Object id = ids.next();
            if (rollback((Vector) userTransactions.get(id)))
                userTransactions.remove(id);
        }
    }

    /** Removes the objects, and their ids from the vector; true when none is left. */
    boolean rollback(Vector objectIds) {
        for (int i = objectIds.size() - 1; i >= 0; i--) {
            try {
                handler.query("delete " + objectIds.get(i));
                handler.getRepositoryInfrastructure().deleteRecord((String) objectIds.get(i));
                objectIds.remove(i);
            } catch (RIException ex) {
                System.out.println(ex.getMessage());
            }
        }
        return objectIds.isEmpty();
    }
}
