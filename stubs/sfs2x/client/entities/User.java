/* Replacement for the SmartFox client's user (see SmartFox). */
package sfs2x.client.entities;

public class User {
    private final String name;
    private final boolean me;

    public User(String name, boolean me) {
        this.name = name;
        this.me = me;
    }

    public String getName() {
        return name;
    }

    public boolean isItMe() {
        return me;
    }
}
