/*
 * Answer of a subscribe call; it adds no fields to the base response.
 */
package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class RLSubscribeResult extends MJBaseRespRc {
}
