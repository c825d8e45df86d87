/*
 * A list fragment that loads authors page by page with SkinAuthorRequest and opens a detail
 * activity for a tapped author. onCreateView starts the first load. onActivityCreated then wires
 * the footer, the activity's refresh and progress views, a scroll listener, the click handler and
 * the adapter over the shared authors list. loadAuthors uses the loading flag, appends each parsed
 * page, advances the page/pageSize range and sets noMoreData on a short page, which stops scroll
 * loads and removes the footer. When the first range fails, the refresh view replaces the progress
 * view, and tapping it retries from the start.
 */
package com.dradenix.skinshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dradenix.http.skinstore.SkinAuthorRequest;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.entiy.SkinAuthorInfo;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AuthorListFragment extends ListFragment implements View.OnClickListener {

	private LayoutInflater inflater;
	private ListView listView;
	private SkinListAdapter adapter;
	private int page = 1;
	private int pageSize = 20;
	private boolean loading;
	private final ArrayList<SkinAuthorInfo> authors = new ArrayList<SkinAuthorInfo>();
	private LinearLayout progressLayout;
	private LinearLayout footerView;
	private LinearLayout refreshLayout;
	private boolean noMoreData = false;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = getListView();
		initListView();
	}

	@Override
	public void onClick(View view) {
		if (!Util.isClickIntervalPassed()) {
			return;
		}
		// Clicks pass only when Util.isClickIntervalPassed allows them. This one resets the range
		// to 1..20 and hides the refresh view before retrying.
		if (view.getId() == R.id.layout_msg_refresh) {
			page = 1;
			pageSize = 20;
			refreshLayout.setVisibility(View.GONE);
			loadAuthors();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.skinlist, container, false);
		// The first load starts here, before initListView creates the adapter and looks up the
		// progress and refresh views, which is why onFailed checks those views for null.
		loadAuthors();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initListView() {
		// The adapter's getView uses this inflater field.
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = (LinearLayout) inflater.inflate(R.layout.loading_view, listView, false);
		listView.setDividerHeight(0);
		// The footer is the last row of the list, so the item click handler ignores that position
		// while the footer is attached.
		listView.addFooterView(footerView);
		listView.setBackgroundColor(0xffeceef4);

		// The refresh and progress views are looked up in the activity's layout, not in this
		// fragment's view.
		if (getActivity() != null) {
			refreshLayout = (LinearLayout) getActivity().findViewById(R.id.layout_msg_refresh);
			refreshLayout.setOnClickListener(this);
			ImageView imageView_refresh = (ImageView) getActivity().findViewById(R.id.imageView_refresh);
			TextView textView_refresh = (TextView) getActivity().findViewById(R.id.textView_notify_content);
			imageView_refresh.setImageResource(R.drawable.moji_cloud);
			textView_refresh.setText(getString(R.string.sns_notify_refresh));
			progressLayout = (LinearLayout) getActivity().findViewById(R.id.layout_progressbar);
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next range loads only when the last row is visible, some authors are already
				// shown, no request is in flight and the data is not exhausted. The isEmpty check
				// leaves the first page to onCreateView.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (!authors.isEmpty()) && !loading && !noMoreData) {
					AuthorListFragment.this.loadAuthors();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the footer is attached, the last position is the footer, so taps on it are
				// ignored; once the footer is removed, every row opens a detail screen.
				if (listView.getCount() == (position + 1) && listView.getFooterViewsCount() != 0) {
					return;
				} else {

					int pos = position;
					// The header count is subtracted so the list position maps to an index in
					// authors.
					if (listView.getHeaderViewsCount() != 0) {
						pos = pos - listView.getHeaderViewsCount();
					}
					SkinAuthorInfo author = authors.get(pos);
					if (author != null) {
						Intent intent = new Intent(getActivity(), SkinAuthorDetailActivity.class);
						intent.putExtra("authorIcon", author.getAvatarUrl());
						intent.putExtra("authorId", author.getAuthorId());
						intent.putExtra("authorName", author.getNickname());
						intent.putExtra("authorDownCount", author.getTotalDownload());
						intent.putExtra("suitSkinNum", author.getPostCount());
						intent.putExtra("authorDesc", author.getDescription());
						startActivity(intent);
					}
				}
			}
		});

		// The adapter holds the same list instance, so loadAuthors refreshes it by calling addAll
		// on authors and then notifyDataSetChanged.
		adapter = new SkinListAdapter(authors);
		listView.setAdapter(adapter);
	}

	private class SkinListAdapter extends BaseAdapter {
		private final List<SkinAuthorInfo> authors;

		public SkinListAdapter(List<SkinAuthorInfo> authors) {
			this.authors = authors;
		}

		@Override
		public int getCount() {
			return authors.size();

		}

		@Override
		public Object getItem(int position) {
			return authors.get(position);
		}

		// get item view
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SkinAuthorInfo author = authors.get(position);
			SkinHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.skin_author_item, parent, false);
				holder = new SkinHolder();
				holder.photo = (RemoteImageView) convertView.findViewById(R.id.iv_skin_author_photo);
				holder.totalCount = (TextView) convertView.findViewById(R.id.tv_skin_total_count);
				holder.rank = (TextView) convertView.findViewById(R.id.tv_skin_author_rank);
				holder.describe = (TextView) convertView.findViewById(R.id.tv_skin_describe);
				holder.name = (TextView) convertView.findViewById(R.id.tv_skin_author_name);
				convertView.setTag(holder);
			} else {
				holder = (SkinHolder) convertView.getTag();
			}
			// Positions 0 to 2 get rank backgrounds with empty text. Later rows show "NO." with a
			// one-based number, e.g. position 3 shows "NO.4", and their background is cleared
			// because the view may be recycled from a top-three row.
			switch (position) {
				case 0:
					holder.rank.setBackgroundResource(R.drawable.hot_photographer_num1);
					holder.rank.setText("");
					break;
				case 1:
					holder.rank.setBackgroundResource(R.drawable.hot_photographer_num2);
					holder.rank.setText("");
					break;
				case 2:
					holder.rank.setBackgroundResource(R.drawable.hot_photographer_num3);
					holder.rank.setText("");
					break;
				default:
					holder.rank.setBackgroundDrawable(null);
					holder.rank.setText("NO." + (position + 1));
					break;
			}
			holder.name.setText(author.getNickname());
			holder.totalCount.setText(author.getPostCount() + DeviceTool.getString(R.string.shin_count));
			holder.describe.setText(author.getDescription());
			String url=authors.get(position).getAvatarUrl();
			holder.photo.setTag(url);
			holder.photo.loadUrlWithPlaceholder(url,R.drawable.loading_cn_author);
			holder.photo.setBorder(true);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	static private class SkinHolder {
		TextView name;
		RemoteImageView photo;
		TextView totalCount;
		TextView rank;
		TextView describe;
	}

	private void loadAuthors() {
		// The flag is set before the request so that onScroll cannot start a second request while
		// this one runs.
		loading = true;
		new SkinAuthorRequest(page, pageSize).execute(new MJBaseHttpCallback<String>() {
			@Override
			protected void onFailed(MJException exception) {
				loading = false;
				// Only the first range has pageSize below 21, so only its failure shows the
				// refresh view. Later failures just clear loading, so a later scroll can retry.
				if (pageSize < 21 && progressLayout != null && refreshLayout != null) {
					progressLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onSuccess(String result) {
				List<SkinAuthorInfo> pageAuthors = null;
				// A parse exception is logged and leaves pageAuthors null, which is then handled
				// as a failure.
				try {
					pageAuthors = SkinPullParser.getInstance().parseAuthors(result);
				} catch (Exception e) {
					MJLogger.e("SkinListBaseActivity", e);
				}
				boolean success = false;
				if (pageAuthors != null) {
					// A page of fewer than 20 authors marks the end: 13 results set noMoreData,
					// while exactly 20 allow another request.
					if (pageAuthors.size()<20) {
						noMoreData = true;
					}
					authors.addAll(pageAuthors);
					success = true;
				}
				loading = false;
				if (success) {
					adapter.notifyDataSetChanged();
					// page and pageSize work as a one-based start and end index. Starting from 1
					// and 20, success moves them to 21 and 40, then to 41 and 60.
					page = pageSize + 1;
					pageSize = page
							+ 20 - 1;
				} else {
					if (pageSize < 21) {
						if(progressLayout!=null&&refreshLayout!=null){
							progressLayout.setVisibility(View.GONE);
							refreshLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				// Once the data is exhausted the footer is removed, and any exception from the
				// removal is ignored.
				if (noMoreData) {
					if (listView != null && footerView != null) {
						try {
							listView.removeFooterView(footerView);
						} catch (Exception e) {

						}
					}
				}
			}
		});
	}
}
