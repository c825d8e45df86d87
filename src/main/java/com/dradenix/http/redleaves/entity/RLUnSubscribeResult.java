/*
 * Answer of an unsubscribe call, with only the base response's fields.
 */
package com.dradenix.http.redleaves.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class RLUnSubscribeResult extends MJBaseRespRc {
}
