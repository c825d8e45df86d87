/*
 * Declares a class with no fields, constructors or methods.
 */
package com.dradenix.dorsaren.theme;

public class SceneDataUpgradeHelper {

}
