/*
 * Empty class with no fields or methods; its type alone carries meaning.
 */
package com.dradenix.postcard.domian;

public class CloseOrderListEvent {
}
