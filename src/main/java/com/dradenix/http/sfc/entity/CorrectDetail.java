/*
 * Declares an empty class with no fields or methods.
 */
package com.dradenix.http.sfc.entity;

public class CorrectDetail {
}
