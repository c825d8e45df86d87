/*
 * Shows the topics of one tag. setContentLayout reads the tag id, tag name and coterie id from the
 * launching intent. initView titles the screen with the tag name, adds a new-topic button to the
 * title bar and places a TagTopicListFragment in the content frame; that fragment reads mTagId
 * back from this activity. Tapping the button opens NewTopicActivity with the same three extras
 * when signed in, and calls ForumUtil.logout otherwise.
 */
package com.dradenix.forum.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dradenix.forum.R;
import com.dradenix.forum.base.ForumBaseActivity;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.log.MJLogger;

/**
 * 单个话题列表
 */
public class SingleTagTopicListActivity extends ForumBaseActivity implements View.OnClickListener
{
	/**
	 * Public because TagTopicListFragment reads it through a cast when its view is created, so it
	 * must be filled in before then.
	 */
	public String mTagId = "";
	public static final String TAG_ID         = "tag_id";
	public static final String TAG_NAME       = "tag_name";
	private             String tagName		  = "";
	public String mCoterieId;

	@Override protected void setContentLayout()
	{
		setContentView(R.layout.activity_single_tag_topic_list);
		// Without an intent the fields keep their defaults; an absent extra makes getStringExtra
		// return null, which is why tagName is null-checked before use.
		if (null != getIntent())
		{
			mTagId = getIntent().getStringExtra(TAG_ID);
			MJLogger.debug("lijf","initWindow: "+mTagId);
			tagName = getIntent().getStringExtra(TAG_NAME);
			mCoterieId = getIntent().getStringExtra("coterie_id");
			MJLogger.debug("lijf","initWindow: "+mCoterieId);
		}
	}

	@Override protected void initView()
	{
		findTitleViews();
		if(tagName != null) {
			titleView.setText(tagName);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.tag_new_topic, null);
		FrameLayout flSendCode = (FrameLayout) view.findViewById(R.id.fl_tag_new_topic);
		flSendCode.setOnClickListener(this);
		addTitleBarView(view);
		// The fragment is created here, after the extras have been read, so its onCreateView sees
		// the tag id.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new TagTopicListFragment()).commit();
	}

	@Override public void onClick(View v)
	{
		super.onClick(v);
		if (v.getId() == R.id.fl_tag_new_topic)
		{
			EventManager.getInstance().onEvent(EVENT_TAG.TAG_CLICK, "3"); //3 发帖
			// Signed-in users get the composer pre-filled with this tag and coterie.
			if (ForumUtil.isSnsLogin())
			{
				Intent intent = new Intent(this, NewTopicActivity.class);
				intent.putExtra("coterie_id",mCoterieId);
				intent.putExtra("tag_id", mTagId);
				intent.putExtra("tag_name",tagName);
				startActivity(intent);
			}
			else
			{
				ForumUtil.logout(this);
			}
		}

	}
}
