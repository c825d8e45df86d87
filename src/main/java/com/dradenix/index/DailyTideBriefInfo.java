/*
 * Serializable holder for a baseline, a list of tide ranges and a count, created with an empty
 * list and a count of 1.
 */
package com.dradenix.index;

import java.io.Serializable;
import java.util.ArrayList;

public class DailyTideBriefInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int baseline;
	public ArrayList<TideRangeData> tideRanges;
	public int counts;
	
	public DailyTideBriefInfo(){
		tideRanges = new ArrayList<TideRangeData>();
		counts = 1;
	}
	
}
