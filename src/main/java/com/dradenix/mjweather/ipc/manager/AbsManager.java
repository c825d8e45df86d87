/*
 * Declares a public class with no members, adding nothing beyond Object.
 */
package com.dradenix.mjweather.ipc.manager;

public class AbsManager {
}
