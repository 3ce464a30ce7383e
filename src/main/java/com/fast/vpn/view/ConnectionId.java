package com.fast.vpn.view;

/**
 * Id-and-name value object.
 */
public class ConnectionId {

    private boolean valid = false;

    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }

    public boolean isValid() {
        return valid;
    }

    /**
     * Equality compares id only; name and valid are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || ConnectionId.class != obj.getClass()) return false;
        ConnectionId other = (ConnectionId) obj;
        if (this.id != other.id) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    /**
     * Only this constructor sets valid, so ids built with an id and a name report invalid.
     */
    public ConnectionId() {
        valid = true;
    }

    public ConnectionId(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
