package com.dradenix.newliveview.category;

/**
 * The hot recommended pictures: the category page of the "hot recommend" entry (id -1).
 */
public class HotRecommendActivity extends CategoryWaterFallActivity {
}
