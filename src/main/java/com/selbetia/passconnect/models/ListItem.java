/*
 * Pairs an arbitrary value with an integer type tag and an enabled flag; the two-argument
 * constructor marks the item enabled.
 */
package com.selbetia.passconnect.models;

public class ListItem {
    private Object value;
    private int type;
    private boolean enabled;

    public ListItem(Object value, int type) {
        this(value, type, true);
    }

    public ListItem(Object value, int type, boolean enabled) {
        this.value = value;
        this.type = type;
        this.enabled = enabled;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
