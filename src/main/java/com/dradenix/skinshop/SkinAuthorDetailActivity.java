/*
 * Hosts the skin author detail screen and puts a custom love button in its title bar. The public
 * frame and image fields are read by SkinAuthorDetailFragment, which wires the click and swaps the
 * icon.
 */
package com.dradenix.skinshop;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 皮肤作者详情界面
 */
public class SkinAuthorDetailActivity extends SkinBaseFragmentActivity
{
    public View actionBarCustomView;
    // 点赞
    public FrameLayout ivLoveFl;
    public FrameLayout ivLoveMaskFl;
    public ImageView ivLove;

    @Override
    protected void setupTitleBar()
    {
        // The love layout is inflated before findTitleBar so the fields exist before the title bar
        // is set up.
        actionBarCustomView = View.inflate(this, R.layout.skin_author_detail_love, null);
        ivLoveFl = (FrameLayout) actionBarCustomView.findViewById(R.id.fl_love);
        ivLoveMaskFl = (FrameLayout) actionBarCustomView.findViewById(R.id.fl_love_mask);
        ivLove = (ImageView) actionBarCustomView.findViewById(R.id.iv_love);
        findTitleBar();
        titleBar.setTitleText(R.string.skin_author_detail);
    }

    @Override
    protected void initView()
    {
    }

    @Override
    protected void initData()
    {
    }

    @Override
    protected void setContentLayout()
    {
        setContentView(R.layout.skin_author_detail);
    }

    @Override
    protected void bindListeners()
    {
    }
}
