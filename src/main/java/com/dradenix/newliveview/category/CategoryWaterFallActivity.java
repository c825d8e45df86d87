/*
 * Reuses the city screen's tabs and layout for a category, changing only the two fragments made
 * from the category id.
 */
package com.dradenix.newliveview.category;

import com.dradenix.newliveview.picture.BlockHotPictureFragment;
import com.dradenix.newliveview.picture.BlockNewPictureFragment;
import com.dradenix.newliveview.picture.PictureFragment;

/**
 * Pictures of one category ("id_key", titled "id_title"): a hot tab and a new tab.
 */
public class CategoryWaterFallActivity extends CityWaterFallActivity {

    @Override
    protected PictureFragment createHotFragment() {
        // The hot fragment takes index 0 and the new one index 1, the same tags as the city
        // screen.
        return BlockHotPictureFragment.newInstance(0, id, "cat_PictureFragment_hot");
    }

    @Override
    protected PictureFragment createNewFragment() {
        return BlockNewPictureFragment.newInstance(1, id, "cat_PictureFragment_new");
    }
}
