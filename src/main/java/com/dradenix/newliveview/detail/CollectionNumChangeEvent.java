/*
 * Event object that carries a single collection count in a public field.
 */
package com.dradenix.newliveview.detail;

public class CollectionNumChangeEvent {
    public int collectionNum;

    public CollectionNumChangeEvent(int collectionNum) {
        this.collectionNum = collectionNum;
    }
}
