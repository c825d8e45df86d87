/*
 * Declares an empty class with no fields, methods or explicit constructors.
 */
package com.dradenix.dorsaren;

public class AvatarResetEvent {
}
