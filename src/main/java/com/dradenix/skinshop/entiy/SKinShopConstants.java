/*
 * Declares an empty class with no fields, constants or methods of its own.
 */
package com.dradenix.skinshop.entiy;

public class SKinShopConstants {
}
