/*
 * Response holding the title, description, link and image used when sharing content.
 */
package com.dradenix.http.postcard.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class ShareInfoResult extends MJBaseRespRc {
	public String share_title;//标题
	public String share_description;//描述
	public String share_url;//分享出去后的连接
	public String share_image;//分享的图片

}
