/*
 * Package-private interface that declares no methods.
 */
package com.dradenix.mjweather.shorttimedetail.view;

interface FpsChangeListener {
}
