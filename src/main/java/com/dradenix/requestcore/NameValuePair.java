/*
 * Immutable pair for one form parameter; the value may be any object, and toString renders it as
 * name=value.
 */
package com.dradenix.requestcore;

/**
 * One form parameter of a request, in the order it was added.
 */
public class NameValuePair {
    private final String name;
    private final Object value;

    public NameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
