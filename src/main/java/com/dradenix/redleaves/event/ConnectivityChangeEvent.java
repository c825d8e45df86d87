/*
 * Has no fields; only the type of an instance carries meaning.
 */
package com.dradenix.redleaves.event;

public class ConnectivityChangeEvent {
}
