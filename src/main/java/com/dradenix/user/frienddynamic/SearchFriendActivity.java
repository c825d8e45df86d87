package com.dradenix.user.frienddynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.UserSearchRequest;
import com.dradenix.http.snsforum.entity.User;
import com.dradenix.http.snsforum.entity.UserSearchResult;
import com.dradenix.http.ugc.bean.SearchUserResultItem;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.R;

import java.util.ArrayList;

/**
 * Finds users to follow: the nick typed is searched on the server, and each user found is listed
 * with a follow button (AddFriendAdapter). An empty word is refused with a toast.
 */
public class SearchFriendActivity extends MJActivity implements View.OnClickListener {
	private EditText inputView;
	private TextView emptyView;
	private ArrayList<SearchUserResultItem> items = new ArrayList<>();
	private AddFriendAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		MJTitleBar titleBar = (MJTitleBar) findViewById(R.id.title_layout);
		titleBar.setTitleText(R.string.search_friend);
		inputView = (EditText) findViewById(R.id.et_search);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(inputView.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_user);
		adapter = new AddFriendAdapter(this, items);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_search) {
			search(inputView.getText().toString().trim());
		}
	}

	private void search(String key) {
		if (TextUtils.isEmpty(key)) {
			ToastTool.showStringRes(R.string.search_cant_null);
			return;
		}
		new UserSearchRequest(key, 1, 20).execute(new MJHttpCallback<UserSearchResult>() {
			@Override
			protected void onSuccess(UserSearchResult result) {
				items.clear();
				if (result.user_list != null) {
					for (User user : result.user_list) {
						SearchUserResultItem item = new SearchUserResultItem();
						item.sns_id = user.sns_id;
						item.nick = user.nick;
						item.face_url = user.face;
						item.type = user.offical_type;
						item.is_followed = user.is_followed;
						items.add(item);
					}
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			protected void onFailed(MJException e) {
				ToastTool.showStringRes(DeviceTool.isNetworkAvailable() ? R.string.server_error : R.string.network_exception);
			}
		});
	}
}
