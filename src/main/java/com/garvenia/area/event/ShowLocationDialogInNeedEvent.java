/*
 * Empty marker event with no fields, so receivers can act only on its type.
 */
package com.garvenia.area.event;

public class ShowLocationDialogInNeedEvent {
}
