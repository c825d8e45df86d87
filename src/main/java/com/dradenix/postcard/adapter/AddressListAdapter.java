/*
 * RecyclerView adapter that lists Address entries, highlights the one whose id equals selectedId,
 * and forwards clicks to an OnItemClickListener. Every holder attaches the same click listener to
 * its address-input, edit and delete views, and the listener tells them apart by view id. bind
 * stores the Address as the tag of the edit and delete views so the listener can recover it. Edit
 * and delete clicks log a statistics event before calling back. removeAddress changes the very
 * list passed to setAddresses.
 */
package com.dradenix.postcard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.postcard.entity.Address;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.postcard.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import java.util.List;

public class AddressListAdapter extends AbsRecyclerAdapter {
	private List<Address> addresses;
	private OnItemClickListener onItemClickListener;
	/**
	 * Compared with each address id in bind. setSelectedId does not notify, so a change appears
	 * only when rows are bound again.
	 */
	private long selectedId;

	/**
	 * Shared by all holders. When no OnItemClickListener is set, every click is ignored, including
	 * its event logging.
	 */
	private View.OnClickListener itemClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.view_address_input) {
				if (onItemClickListener != null) {
					Address address = (Address) v.getTag();
					onItemClickListener.onSelect(address);
				}
			} else if (i == R.id.tv_edit) {
				if (onItemClickListener != null) {
					EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_LOCATION_EDITOR);
					onItemClickListener.onEdit((Address) v.getTag());
				}
			} else if (i == R.id.tv_delete) {
				if (onItemClickListener != null) {
					EventManager.getInstance().logEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_LOCATION_DELETE);
					onItemClickListener.onDelete((Address) v.getTag());
				}
			}

		}
	};

	public AddressListAdapter(Context context) {
		super(context);
	}


	@Override
	public int getItemCount() {
		return addresses == null ? 0 : addresses.size();
	}

	/**
	 * Finds the first address with a matching id by linear search, removes it from the caller's
	 * list and notifies only that index. A null list or an unknown id does nothing. For example,
	 * removing the id at index 2 of 5 leaves 4 rows and animates row 2 out.
	 */
	public void removeAddress(long id) {
		if (addresses != null) {
			int index = -1;
			for (int i = 0; i < addresses.size(); i++) {
				if (addresses.get(i).id - id == 0) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				addresses.remove(index);
				notifyItemRemoved(index);
			}
		}
	}


	/**
	 * Keeps the caller's list rather than a copy. A null list shows zero rows.
	 */
	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setSelectedId(long id) {
		this.selectedId = id;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AddressHolder holder1 = (AddressHolder) holder;
		holder1.bind(addresses.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AddressHolder(inflater.inflate(R.layout.mjpostcard_rv_item_address2, null, false));
	}

	public interface OnItemClickListener {
		void onSelect(Address address);

		void onEdit(Address address);

		void onDelete(Address address);
	}

	public class AddressHolder extends RecyclerView.ViewHolder {
		private TextView nameView;
		private TextView phoneView;
		private TextView phone2View;
		private TextView addressView;
		private View editView;
		private View deleteView;
		private View addressInputView;
		private View selectedIconView;

		public AddressHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.et_name);
			phoneView = (TextView) itemView.findViewById(R.id.et_phone);
			addressView = (TextView) itemView.findViewById(R.id.tv_address);
			addressInputView = itemView.findViewById(R.id.view_address_input);
			phone2View = (TextView) itemView.findViewById(R.id.et_phone2);
			editView = itemView.findViewById(R.id.tv_edit);
			deleteView = itemView.findViewById(R.id.tv_delete);
			addressInputView.setOnClickListener(itemClickListener2);
			editView.setOnClickListener(itemClickListener2);
			deleteView.setOnClickListener(itemClickListener2);
			selectedIconView = itemView.findViewById(R.id.iv_selected);
		}

		public void bind(Address address) {
			// A name of 1 to 8 characters puts the phone number in phoneView. An empty, null or
			// longer name (say 10 characters) uses phone2View instead. Only the visible phone view
			// gets the selected state.
			if (!TextUtils.isEmpty(address.receive_name) && address.receive_name.length() <= 8) {
				phoneView.setVisibility(View.VISIBLE);
				phone2View.setVisibility(View.GONE);
				phoneView.setText(address.receive_mobile);
				phoneView.setSelected(address.id == selectedId);
			} else {
				phoneView.setVisibility(View.GONE);
				phone2View.setVisibility(View.VISIBLE);
				phone2View.setSelected(address.id == selectedId);
				phone2View.setText(address.receive_mobile);
			}

			nameView.setText(address.receive_name);
			addressView.setText(address.receive_city_name + address.receive_address);
			itemView.setTag(address);
			editView.setTag(address);
			deleteView.setTag(address);
			// The selected icon and the name highlight appear only on the row whose id equals
			// selectedId.
			selectedIconView.setVisibility(address.id == selectedId ? View.VISIBLE : View.GONE);
			nameView.setSelected(address.id == selectedId);
		}
	}
}
