/*
 * Equality and hash code depend only on id, so two items with the same id but different names are
 * equal. valid is true only for items built with the no-argument constructor, which leaves id 0
 * and name null.
 */
package com.fast.vpn.view;

/**
 * A drawer menu entry: its icon's drawable id and its title.
 */
public class NavigationMenuItem {

    private boolean valid = false;

    private int id;
    private String name;

    public int getId() { return id; }

    public String getName() { return name; }

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || NavigationMenuItem.class != obj.getClass()) return false;
        NavigationMenuItem other = (NavigationMenuItem) obj;
        if (this.id != other.id) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    public NavigationMenuItem() {
        valid = true;
    }

    public NavigationMenuItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
