/*
 * Hosts a skin category screen whose title is the category name passed in the intent.
 */
package com.dradenix.skinshop;

import android.view.View;

public class SkinCategoryActivity extends SkinBaseFragmentActivity implements View.OnClickListener {

   private String categoryName;

    @Override
    protected void setupTitleBar() {
        findTitleBar();
        titleBar.setTitleText(categoryName);
    }

    @Override
    protected void setContentLayout() {
        // Read here because setContentLayout runs before setupTitleBar, which uses the name as the
        // title.
        categoryName = getIntent().getStringExtra("name");
        setContentView(R.layout.skin_category);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {

    }
}
