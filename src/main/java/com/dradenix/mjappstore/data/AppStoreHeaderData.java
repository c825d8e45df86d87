/*
 * Holds one untyped header object, set once through the constructor, as serializable data.
 */
package com.dradenix.mjappstore.data;

import java.io.Serializable;

public class AppStoreHeaderData implements Serializable
{
    public AppStoreHeaderData(Object headerObject)
    {
        this.headerObject = headerObject;
    }

    /** 页头内容 */
    public Object headerObject;
}
