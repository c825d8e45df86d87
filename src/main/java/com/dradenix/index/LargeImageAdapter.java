/*
 * Pager adapter that inflates one page per URL in its constructor and reuses those same views for
 * the whole adapter lifetime. Pages are added to and removed from the container by position, so
 * the URL list and the view list must stay the same length and in the same order.
 */
package com.dradenix.index;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ImageTool;

import java.util.ArrayList;

public class LargeImageAdapter extends PagerAdapter {
    private ArrayList<String> urls;
    private ArrayList<View> views = new ArrayList<>();

    public LargeImageAdapter(ArrayList<String> urls) {
        this.urls = urls;
        LayoutInflater layoutInflater = LayoutInflater.from(AppDelegate.getAppContext());
        for (int i = 0; i < urls.size(); i++) {
            // Inflated with the application context and no parent.
            View view = layoutInflater.inflate(R.layout.item_large_image, null);
            View mask = view.findViewById(R.id.mask);
            // The mask view is kept as the page's tag; its alpha is set by the page transformer.
            view.setTag(mask);
            ImageView imageView = view.findViewById(R.id.image);
            ImageTool.loadUrlWithFallback(imageView, urls.get(i), R.drawable.zaker_ad_default_image);
            views.add(view);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the prebuilt view for this position rather than the passed object; the same view
        // is added back on the next instantiateItem.
        container.removeView(views.get(position));
    }
    
    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
