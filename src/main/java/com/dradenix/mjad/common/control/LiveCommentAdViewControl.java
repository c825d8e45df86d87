/*
 * An empty class that declares no fields, constructors or methods of its own.
 */
package com.dradenix.mjad.common.control;

public class LiveCommentAdViewControl {
}
