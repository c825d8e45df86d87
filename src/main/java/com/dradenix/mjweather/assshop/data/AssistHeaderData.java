/*
 * Wraps a single untyped payload in a public, mutable field.
 */
package com.dradenix.mjweather.assshop.data;

public class AssistHeaderData {
    public Object data;

    public AssistHeaderData(Object data) {
        this.data = data;
    }
}
