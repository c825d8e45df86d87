/*
 * An empty type, used as the element type of AdDynamicBg's frame list.
 */
package com.dradenix.mjad.background.data;

public class SurfaceBgAdElement {
}
