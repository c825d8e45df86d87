/*
 * Empty generic base type with no members or behaviour.
 */
package com.dradenix.mjad.base;

public abstract class BaseDbManger<T> {
}
