/*
 * Declares an empty class with no fields or methods.
 */
package com.dradenix.opevent.util;

public class OperationEventPreference {
}
