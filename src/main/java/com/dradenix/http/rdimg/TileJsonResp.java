/*
 * Response holding the vector tile url and its metadata as a JSON string.
 */
package com.dradenix.http.rdimg;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class TileJsonResp extends MJBaseRespRc{
	public String vector_url;
	public String metadata_json;
}
