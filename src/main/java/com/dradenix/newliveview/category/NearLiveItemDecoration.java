/*
 * Item decoration that insets every item by the same spacing on all four sides.
 */
package com.dradenix.newliveview.category;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NearLiveItemDecoration extends RecyclerView.ItemDecoration
{

	private int spacing;


	/**
	 * Neighbouring items therefore end up twice the spacing apart.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;
		outRect.top = spacing;
	}
}
