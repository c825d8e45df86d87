/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.dradenix.share.entity;

public class ShareBackEvent {
}
