/*
 * Answer of a spot search, carrying the matching spots as one list.
 */
package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class RLSearchResponse extends MJBaseRespRc {
    public List<Spot> attractions;
}
