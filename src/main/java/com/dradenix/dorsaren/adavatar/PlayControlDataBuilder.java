/*
 * Declares no members; PlayControlData is created through its own constructor.
 */
package com.dradenix.dorsaren.adavatar;

public class PlayControlDataBuilder {

}
