/*
 * Response extending MJBaseRespRc with one uploaded OnePicture.
 */
package com.dradenix.http.ugc.bean;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class UpLoadPicResp extends MJBaseRespRc {
	public OnePicture picture;
}
