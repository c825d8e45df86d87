/*
 * Displays pictures in a pager with a shared bottom bar that always reflects the page on screen.
 * initVariables turns the extras into a non-empty list and a valid start position. initView builds
 * the pager on that list. Each page change and praise click goes through getCurrentFragment, which
 * reads the praise, collection and removal state from that page's fragment. onResume and onPause
 * tell the adapter whether its primary page is active.
 */
package com.dradenix.newliveview.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.http.snsforum.entity.PictureDetail;
import com.dradenix.http.snsforum.entity.ThumbPictureItem;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.NeedShowInputBoxActivity;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;

/**
 * Pages through pictures, one PictureDetailFragment each, with a bottom bar for praise, comment
 * and collection of the picture shown. It opens on a list of thumbnails and a position
 * ("extra_data_thumb_picture_list", "extra_data_target_position"), or on one picture id
 * ("extra_data_picture_id", with "extra_data_picture_url" for its thumbnail).
 */
public class PictureDetailActivity extends NeedShowInputBoxActivity implements View.OnClickListener {

    /**
     * Height bounds computed once in pixels: for example, a 1920 px screen gives a maximum of 1280
     * px, and the minimum is 200 dp in pixels.
     */
    public static final int PICTURE_MAX_HEIGHT = DeviceTool.getScreenHeight() * 2 / 3;
    public static final int PICTURE_MIN_HEIGHT = DeviceTool.dp2px(200);

    /**
     * Set from "extra_data_come_from_world", which the world moment grid puts in.
     */
    public boolean mComeFromWorld;
    /**
     * The id of the picture the screen opened on, taken after the position has been checked.
     */
    public long mFirstPicId;

    private ArrayList<ThumbPictureItem> mPictureList;
    private int mTargetPosition;
    private boolean mFromMessageComment;

    private PicDetailViewPager mViewPager;
    private PictureDetailAdapter mAdapter;
    private TextView mPraiseNumView;
    private ImageView mPraiseView;
    private ImageView mCollectionView;
    private TextView mCommentInputView;

    @Override
    protected void initVariables() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mPictureList = extras.getParcelableArrayList("extra_data_thumb_picture_list");
            mTargetPosition = extras.getInt("extra_data_target_position", 0);
            mFromMessageComment = extras.getBoolean("key_from_message_comment", false);
            mComeFromWorld = extras.getBoolean("extra_data_come_from_world", false);
        }
        // Without a list, the single picture id and url become a one-item list. A missing id
        // defaults to 0.
        if (mPictureList == null || mPictureList.isEmpty()) {
            ThumbPictureItem item = new ThumbPictureItem();
            item.id = intent.getLongExtra("extra_data_picture_id", 0);
            item.url = intent.getStringExtra("extra_data_picture_url");
            mPictureList = new ArrayList<ThumbPictureItem>();
            mPictureList.add(item);
            mTargetPosition = 0;
        }
        // An out-of-range position falls back to the first picture. For example, position 5 with 3
        // pictures becomes 0, so the get below cannot fail.
        if (mTargetPosition < 0 || mTargetPosition >= mPictureList.size()) {
            mTargetPosition = 0;
        }
        mFirstPicId = mPictureList.get(mTargetPosition).id;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_picture_detail);
    }

    @Override
    protected void initView() {
        mViewPager = (PicDetailViewPager) findViewById(R.id.vp_picture_detail);
        mPraiseNumView = (TextView) findViewById(R.id.tv_praise_num);
        mPraiseView = (ImageView) findViewById(R.id.iv_praise);
        mCollectionView = (ImageView) findViewById(R.id.iv_collection);
        mCommentInputView = (TextView) findViewById(R.id.tv_comment_input);
        mAdapter = new PictureDetailAdapter(getSupportFragmentManager(), mPictureList);
        mViewPager.setAdapter(mAdapter);
        // false jumps straight to the start page without a scroll animation.
        mViewPager.setCurrentItem(mTargetPosition, false);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mPraiseView.setOnClickListener(this);
        mPraiseNumView.setOnClickListener(this);
        mCommentInputView.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The bar shows no per-picture state of its own; it is read again from the
                // fragment now on screen.
                setPraiseNum();
                setCollection();
                setShowDeleteStyle();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.setPrimaryActive(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.setPrimaryActive(false);
        }
    }

    private PictureDetailFragment getCurrentFragment() {
        if (mAdapter == null || mViewPager == null) {
            return null;
        }
        // Gives null while the page's fragment has not been created yet; every caller checks for
        // this.
        return mAdapter.getCachedFragment(mViewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is handled before the fragment lookup because it needs no page.
        if (id == R.id.iv_back) {
            finish();
            return;
        }
        PictureDetailFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        if (id == R.id.iv_praise || id == R.id.tv_praise_num) {
            // A praised picture ignores further taps; nothing is ever un-praised from here.
            if (!fragment.isPraised) {
                fragment.clickPraise();
            }
        } else if (id == R.id.tv_comment_input) {
            fragment.openCommentInput();
        }
    }

    /**
     * Shows the praise count and state of the picture on the current page.
     */
    public void setPraiseNum() {
        PictureDetailFragment fragment = getCurrentFragment();
        if (fragment == null || mPraiseNumView == null) {
            return;
        }
        // Nothing is shown until the fragment exists; later callers fill the bar in.
        mPraiseNumView.setText(String.valueOf(fragment.praiseNum));
        mPraiseView.setSelected(fragment.isPraised);
    }

    /**
     * Shows whether the picture on the current page is in the user's collection.
     */
    public void setCollection() {
        PictureDetailFragment fragment = getCurrentFragment();
        if (fragment == null || mCollectionView == null) {
            return;
        }
        PictureDetail detail = fragment.getPictureDetail();
        // Only the value 1 counts as collected; a detail not yet loaded shows as not collected.
        mCollectionView.setSelected(detail != null && detail.is_collected == 1);
    }

    /**
     * A removed picture (status 1) can be neither praised nor commented: the bottom bar hides.
     */
    public void setShowDeleteStyle() {
        PictureDetailFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        PictureDetail detail = fragment.getPictureDetail();
        boolean deleted = detail != null && detail.picture_status == 1;
        findViewById(R.id.ll_bottom_bar).setVisibility(deleted ? View.GONE : View.VISIBLE);
    }

    public void clearInputText() {
        mCommentInputView.setText(null);
    }

    public boolean isFromMessageComment() {
        return mFromMessageComment;
    }

    /**
     * The jump to the comments happens once; after it the page behaves as if opened normally.
     */
    public void setIsFromMessageComment() {
        mFromMessageComment = false;
    }

    @Override
    public void onBackPressed() {
        PictureDetailFragment fragment = getCurrentFragment();
        // An open menu on the page takes the back press first; only when it reports nothing hidden
        // does the screen close.
        if (fragment != null && fragment.hideMenuPopWindow()) {
            return;
        }
        super.onBackPressed();
    }
}
