/*
 * Response holding a feedback title and its selectable options, each with an id and a name.
 */
package com.dradenix.http.fdsapi.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class FeedbackContent extends MJBaseRespRc {

	public List<Options> options;
	public String title;

	public class Options {
		public String optionId;
		public String optionName;
	}
}
