/*
 * Carries no fields or behavior; only its type tells an instance apart from other objects.
 */
package com.dradenix.novice.event;

public class GetTutorialEvent {
}
