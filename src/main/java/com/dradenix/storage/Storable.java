/*
 * Empty interface with no members.
 */
package com.dradenix.storage;

public interface Storable {

}
