/*
 * Swaps a list view for an empty-state image and message. The status views live in a ViewStub that
 * is inflated only the first time a state is shown, after which bindStatusViews caches them.
 * showEmpty and showNoCity differ only in the drawable and string they show. hideStatus brings the
 * list back and hides whichever status views exist. All three rely on nearbyList, which is found
 * in onFinishInflate.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.sakura.R;
import com.squareup.picasso.Picasso;

public class SimpleSakuraStatusLayout extends FrameLayout {
    @Nullable
    private ImageView statusImage;
    @Nullable
    private TextView statusText;
    private View nearbyList;

    public SimpleSakuraStatusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflateStatusView() {
        // A null statusImage means the stub has not been inflated yet. A ViewStub can be inflated
        // only once and leaves the hierarchy afterwards, so this check keeps it from being looked
        // up and inflated a second time.
        if (null == statusImage) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.status_view);
            viewStub.inflate();
            bindStatusViews();

        }
        // The views are shown again on every call, because an earlier hideStatus may have set them
        // GONE.
        statusImage.setVisibility(VISIBLE);
        statusText.setVisibility(VISIBLE);
    }

    private void bindStatusViews() {
        statusImage = (ImageView) findViewById(R.id.status_image);
        statusText = (TextView) findViewById(R.id.status_text);
    }

    public SimpleSakuraStatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sakura_status_layout, this, true);
    }

    public void showEmpty() {
        inflateStatusView();
        // Picasso loads the drawable asynchronously, so the image can appear slightly after the
        // text is set.
        Picasso.with(getContext()).load(R.drawable.view_icon_empty).into(statusImage);
        statusText.setText(R.string.sakura_main_statue_empty);

        nearbyList.setVisibility(GONE);
    }

    public void hideStatus() {
        nearbyList.setVisibility(VISIBLE);
        // Null checks let hideStatus run before any status has been shown, when the stub is still
        // uninflated.
        if (statusImage != null)
            statusImage.setVisibility(GONE);
        if (statusText != null)
            statusText.setVisibility(GONE);
    }

    public void showNoCity() {
        inflateStatusView();
        Picasso.with(getContext()).load(R.drawable.view_icon_empty_no_city).into(statusImage);
        statusText.setText(R.string.sakura_main_statue_no_city);
        nearbyList.setVisibility(GONE);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // nearbyList is looked up here, once the child views exist.
        nearbyList = findViewById(R.id.sakura_main_near_by_list);
    }
}
