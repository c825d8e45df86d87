/*
 * Serializable entry pairing an id, a name and a url with a rank number.
 */
package com.dradenix.http.snsforum.entity;

import java.io.Serializable;

public class HomeCityRank implements Serializable {
    public long id;
    public String name;
    public String url;
    public int rank;
}
