/*
 * Declares a class whose only member is an empty nested node type.
 */
package com.dradenix.mjweather.shorttime.cube;

public class EarCut {
    static class Node {

    }
}
