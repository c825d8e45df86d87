/*
 * Generic interface with one type parameter and no declared methods.
 */
package com.dradenix.mjad.common.view.multi.interfaces;

public interface IMultiObservable<T> {
}
