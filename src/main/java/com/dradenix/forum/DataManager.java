/*
 * Empty class with no fields or methods, holding no state.
 */
package com.dradenix.forum;

public class DataManager {

}
