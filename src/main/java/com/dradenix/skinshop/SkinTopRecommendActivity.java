/*
 * Copies the bannerRecommendid extra into classID before the parent builds its layout, so the
 * inherited category list loads that recommendation.
 */
package com.dradenix.skinshop;

/**
 * 推荐专题：按横幅或推送带来的推荐 id 列出皮肤，标题取 "name"；列表与分类页相同，推荐 id 作为分类 id
 */
public class SkinTopRecommendActivity extends SkinCategoryActivity {

    @Override
    protected void setContentLayout() {
        getIntent().putExtra("classID", getIntent().getStringExtra("bannerRecommendid"));
        super.setContentLayout();
    }
}
