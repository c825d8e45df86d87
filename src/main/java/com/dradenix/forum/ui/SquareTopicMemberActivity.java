/*
 * Lists the members who joined a square, with a header row showing the signed-in user's own entry.
 * initView builds the header and adapter; initData reads square_id and makes one
 * GetJoinUserRequest with the current cursor. On success the response replaces memberInfo, its
 * list goes to the adapter and the header is bound from memberInfo. Tapping the header face or a
 * member row calls ForumUtil.login with that member's sns id.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.HanziUtils;
import com.dradenix.http.mqn.GetJoinUserRequest;
import com.dradenix.http.mqn.entity.SquareTopicMember;
import com.dradenix.http.mqn.entity.TopicInfo;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

import java.util.ArrayList;

public class SquareTopicMemberActivity extends ForumBaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Handed to the adapter; the empty check after a load reads this same list.
	 */
	private ArrayList<TopicInfo.Member> members    = new ArrayList<TopicInfo.Member>();
	/**
	 * Starts as an empty object so getSnsId has a value before any response; a successful load
	 * replaces it.
	 */
	private SquareTopicMember           memberInfo = new SquareTopicMember();
	private LinearLayout        headerView;
	private LinearLayout        memberHeaderLayout;
	private TextView            emptyInfoView;
	private ListView            listView;
	private RoundCornerImageView faceView;
	private ImageView           rankIconView;
	private TextView            nickView;
	private TextView            signView;
	private LinearLayout        sunLayout;
	private TopicMemberAdapter adapter;
	private long squareId;
	private String pageCursor;

	@Override protected void setContentLayout()
	{
		setContentView(R.layout.activity_square_topic_member);
	}

	@Override
	protected void initData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			squareId = intent.getLongExtra("square_id", 0);
		}
		titleView.setText(R.string.square_topic_member);
		loadMembers();
	}

	protected void loadMembers()
	{
		// pageCursor is null on the first request and then holds the cursor from the last
		// response.
		GetJoinUserRequest request = new GetJoinUserRequest(squareId, pageCursor, 0);
		request.execute(new MJHttpCallback<SquareTopicMember>()
		{
			@Override public void onSuccess(SquareTopicMember entity)
			{
				memberInfo = entity;
				pageCursor = memberInfo.page_cursor;
				adapter.refreshItems(entity.list, true);
				// The header is bound only after a successful response, since it shows data from
				// memberInfo.
				bindHeader();
				if (members.size() == 0)
				{
					emptyInfoView.setVisibility(View.VISIBLE);
				}
			}

			// Failures are ignored: the list stays empty and the empty text stays hidden.
			@Override protected void onFailed(MJException e)
			{
			}
		});
	}

	@Override protected void initView()
	{
		findTitleViews();
		listView = (ListView) findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.header_square_topic_member, null);
		faceView = (RoundCornerImageView) headerView.findViewById(R.id.riv_item_face);
		rankIconView = (ImageView) headerView.findViewById(R.id.iv_item_rank_icon);
		nickView = (TextView) headerView.findViewById(R.id.tv_username);
		signView = (TextView) headerView.findViewById(R.id.tv_sign);
		sunLayout = (LinearLayout) headerView.findViewById(R.id.ll_sun);
		memberHeaderLayout = (LinearLayout) headerView.findViewById(R.id.ll_member_header);
		emptyInfoView = (TextView) headerView.findViewById(R.id.tv_empty_info);
		listView.addHeaderView(headerView);

		adapter = new TopicMemberAdapter(this, members);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void bindHeader()
	{
		// Signed-out users see no own-entry block and get no face click handler.
		if (!ForumUtil.isSnsLogin())
		{
			memberHeaderLayout.setVisibility(View.GONE);
			return;
		}
		if (!TextUtils.isEmpty(memberInfo.face))
		{
			ForumUtil.loadImage(faceView, memberInfo.face);
		}
		else
		{
			ForumUtil.loadImage(faceView, "drawable://" + R.drawable.sns_face_default);
		}
		if (!TextUtils.isEmpty(memberInfo.rank_icon))
		{
			ForumUtil.loadImage(rankIconView, memberInfo.rank_icon);
			rankIconView.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the icon's space so the nickname does not shift.
			rankIconView.setVisibility(View.INVISIBLE);
		}
		nickView.setText(memberInfo.nick);
		int rank = memberInfo.my_index;
		// A my_index of 1 to 109999 gives sign2 followed by the index through HanziUtils.toHanzi
		// and a full-width exclamation mark; 0, negatives or larger values give sign1.
		if (rank > 0 && rank <= 109999)
		{
			signView.setText(getResources().getString(R.string.square_topic_member_sign2) + HanziUtils.toHanzi(memberInfo.my_index) + "！");
		}
		else
		{
			signView.setText(getResources().getString(R.string.square_topic_member_sign1));
		}
		// Ranks 1 to 5 get 6 - rank sun icons: rank 1 shows five, rank 5 shows one, and rank 6 or
		// more shows none.
		if (rank > 0 && rank < 6)
		{
			for (int i = 6 - rank; i > 0; --i)
			{
				ImageView iv = new ImageView(this);
				iv.setBackgroundResource(R.drawable.square_topic_member_sun);
				iv.setPadding(4, 0, 0, 0);
				sunLayout.addView(iv);
			}
		}
		faceView.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				ForumUtil.login(SquareTopicMemberActivity.this, String.valueOf(memberInfo.sns_id));
			}
		});
	}

	public long getSnsId()
	{
		// Returns -1 only when memberInfo is null, for example after a success callback that
		// delivered null.
		if (memberInfo != null)
		{
			return memberInfo.sns_id;
		}
		return -1;
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The position includes the header row, so position 0 maps to the header and the header
		// count is subtracted to get the member index. The bounds check skips the header.
		position -= listView.getHeaderViewsCount();
		if (position >= 0 && position < members.size())
		{
			// The sns id is turned into a string by concatenation, the same text String.valueOf
			// gives for the header.
			ForumUtil.login(SquareTopicMemberActivity.this, "" + members.get(position).sns_id);
		}
	}
}
