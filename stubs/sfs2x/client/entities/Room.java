/* Replacement for the SmartFox client's room (see SmartFox). */
package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;

public class Room {
    private final int id;
    private final String name;
    public final List<User> users = new ArrayList<>();

    public Room(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getUserCount() {
        return users.size();
    }

    @Override
    public String toString() {
        return "[Room: " + name + ", Id: " + id + "]";
    }
}
