/*
 * Lists item kinds, with a single constant for a city section.
 */
package com.dradenix.areamanagement.entity;

public enum ITEM_TYPE {
    SECTION_CITY;

}
