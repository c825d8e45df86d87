/*
 * Wraps a single PictureDynamic as the detail of one dynamic.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class DynamicDetailResp extends MJBaseRespRc {

	public PictureDynamic dynamic_detail;
}
