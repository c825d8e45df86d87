/*
 * RecyclerView adapter that lists plain strings and reports the one tapped to an
 * OnTextItemClickListener. Each row's text is styled in code as 14dp, vertically centred, left
 * aligned and at most two lines. bind stores the text as the view's tag, and the click handler
 * reads it back from there.
 */
package com.dradenix.postcard.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;

import java.util.List;

public class EditBackgroundFastSelectAdapter extends AbsRecyclerAdapter {
	private List<String> items;
	private OnTextItemClickListener onTextItemClickListener;

	public EditBackgroundFastSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Does not notify; the caller must refresh the list after calling this.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}

	public void setOnTextItemClickListener(OnTextItemClickListener listener) {
		this.onTextItemClickListener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ItemHolder holder1 = (ItemHolder) holder;
		holder1.bind(items.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemHolder(inflater.inflate(R.layout.rv_item_fast_select_comment, parent, false));
	}

	private class ItemHolder extends RecyclerView.ViewHolder {
		TextView textView;

		public ItemHolder(View itemView) {
			super(itemView);
			textView = itemView.findViewById(R.id.tv_item);
			// Applied once per holder, so every row gets this style whatever the layout declares.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setMaxLines(2);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String item = (String) v.getTag();
					// With no listener set, taps are ignored.
					if (onTextItemClickListener != null) {
						onTextItemClickListener.onTextItemClick(item);
					}
				}
			});
		}

		public void bind(String text) {
			textView.setText(text);
			textView.setTag(text);
		}
	}

	public interface OnTextItemClickListener {
		void onTextItemClick(String text);
	}
}
