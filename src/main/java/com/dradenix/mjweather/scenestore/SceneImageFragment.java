/*
 * Shows one still image in a detail page, loaded by Picasso from the URL passed to newInstance.
 * After layout it applies the page's inherited scale with the pivot at the bottom edge.
 */
package com.dradenix.mjweather.scenestore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradenix.mjweather.R;
import com.squareup.picasso.Picasso;

public class SceneImageFragment extends DetailPageFragment {
    private String imageUrl;


    public static SceneImageFragment newInstance(String url) {
        SceneImageFragment fragment = new SceneImageFragment();
        Bundle args = new Bundle();
        args.putString("param1", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageUrl = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
        // Picasso loads asynchronously, so the view is returned at once and the image appears when
        // it is ready.
        Picasso.with(getContext()).load(imageUrl).into(imageView);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // The measured height is read after posting, so the pivot sits at the bottom edge
                // and scaling keeps that edge in place.
                imageView.setPivotY(imageView.getMeasuredHeight());
                imageView.setScaleX(scaleX);
                imageView.setScaleY(scaleY);
            }
        });
        return imageView;
    }
}
