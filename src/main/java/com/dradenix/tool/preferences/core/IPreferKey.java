/*
 * Preference key contract; enum constants satisfy name() through Enum.name().
 */
package com.dradenix.tool.preferences.core;

public interface IPreferKey {

    String name();
}
