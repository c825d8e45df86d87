/*
 * Pairs a nick with a snsId and can be carried by Java serialization.
 */
package com.dradenix.http.mqn.entity;

import java.io.Serializable;

public class SidItem implements Serializable
{

    public String nick;
    public String snsId;
}
