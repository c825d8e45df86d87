/*
 * Declares an empty final class with no fields or methods.
 */
package com.dradenix.index;

public final class IndexRegionType {
}
