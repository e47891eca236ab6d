/*
 * Stand-in for the repository infrastructure client (see README): the error of a repository call,
 * with its reason as the message.
 */
package forth.ri.messages;

public class RIException extends Exception {
    public RIException(String reason) {
        super(reason);
    }
}
