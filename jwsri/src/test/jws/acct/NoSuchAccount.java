/*
 * A declared checked exception that carries the account id, read through getId.
 */
package acct;

public class NoSuchAccount extends Exception {
    private int id;

    public NoSuchAccount(int id, String message) {
        super(message);
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
