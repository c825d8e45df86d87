/*
 * Carries a praise id with an optional message, left null by the one-argument constructor.
 */
package com.dradenix.newliveview.category;

public class PraiseEvent
{
	public String message;
	public long praiseId;

	public PraiseEvent(long id)
	{
		praiseId = id;
	}

	public PraiseEvent(long id, String msg)
	{
		praiseId = id;
		message = msg;
	}
}
