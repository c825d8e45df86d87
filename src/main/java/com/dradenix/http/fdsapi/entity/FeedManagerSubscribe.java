/*
 * Response listing subscription cards, split into those added and those deleted.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.ArrayList;

public class FeedManagerSubscribe extends MJBaseRespRc {
	public ArrayList<FeedManagerSubscribeItem> add_card_list;
	public ArrayList<FeedManagerSubscribeItem> delete_card_list;
}
