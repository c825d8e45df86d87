/*
 * Builds an emotion picker. The emotion names from a string array are split into pages of 31, and
 * each page becomes an 8-column grid inside a swipeable horizontal scroller. A page indicator
 * follows the scroller through its page-selected callback. Tapping an emotion inserts its name
 * into the attached EditText at the cursor, as a SpannableString that shows the emotion bitmap
 * through an ImageSpan; the extra last cell of each grid sends a delete key event instead.
 * onCreateView inflates the root before initViews looks up its children, and onStart then resizes
 * that root to fit four grid rows.
 */
package com.dradenix.skinshop.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.base.MJFragment;
import com.dradenix.emotion.CityIndexControlView;
import com.dradenix.skinshop.R;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.SnsMgr;

import java.util.ArrayList;

public class SkinEmotionFragment extends MJFragment {

    private SkinHorizontalScroller scroller;
    private CityIndexControlView indexControl;
    private LinearLayout container;
    /**
     * Display density, set in initViews and reused by the adapter and fixHeight to turn dp values
     * into pixels.
     */
    private float density;
    /**
     * Pixel side of each square grid cell; fixHeight and GridAdapter read it, so their sizes are
     * only right after initViews has run.
     */
    private int columnWidth;
    /**
     * Target for inserted emotions and delete key events; it stays null until setEditText is
     * called, and while null, taps change no text.
     */
    private EditText editText;

    private void initViews() {
        scroller = (SkinHorizontalScroller) container.findViewById(R.id.emotion_face_chooser);
        indexControl = (CityIndexControlView) container.findViewById(R.id.emotion_face_control);
        indexControl.setIcons(R.drawable.emotion_indicator, R.drawable.emotion_indicator_focused);
        String[] emotions = getResources().getStringArray(R.array.face_emotion_array);
        ArrayList<String[]> emotionList = new ArrayList<String[]>();
        // 31 names per page plus the delete cell that GridAdapter appends make 32 cells, exactly
        // four rows of eight columns.
        int emotionCount = 31;
        String[] page = new String[emotionCount];
        // A new page array is created and added whenever i is a multiple of 31, so the last page
        // may be partly null. For example, 70 names give pages with 31, 31 and 8 filled entries,
        // and the adapter renders the nulls as unclickable cells. An empty array gives no pages.
        for (int i = 0; i < emotions.length; i++) {
            int index = i % emotionCount;
            if (index == 0) {
                page = new String[emotionCount];
                emotionList.add(page);
                page[index] = emotions[i];
            } else {
                page[index] = emotions[i];
            }
        }

        density = getResources().getDisplayMetrics().density;
        // Example with a 1080px-wide screen and density 3: containerWidth = 1080 - 60 = 1020,
        // gridWidth = 1020 - 90 = 930, columnWidth = 930 / 8 - 15 = 116 - 15 = 101 (integer
        // division), and containerHeight = (101 + 15) * 4 + 9 = 473.
        int containerWidth = getResources().getDisplayMetrics().widthPixels - Math.round(density * 20);
        float gridWidth = containerWidth - density * 30;
        columnWidth = Math.round(gridWidth) / 8 - Math.round(density * 5);
        int containerHeight = (columnWidth + Math.round(density * 5)) * 4 + Math.round(density * 3);
        // Each page becomes one LinearLayout holding a fixed-width grid with 15dp side margins, so
        // the scroller gets exactly one child per page.
        for (String[] panel : emotionList) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerHeight));
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            GridView grid = new GridView(getActivity());
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(Math.round(gridWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            mlp.setMargins(Math.round(density * 15), 0, Math.round(density * 15), 0);
            grid.setLayoutParams(mlp);
            grid.setVerticalSpacing(Math.round(density * 5));
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setGravity(Gravity.CENTER);
            grid.setColumnWidth(columnWidth);
            grid.setNumColumns(8);
            grid.setAdapter(new GridAdapter(panel));
            grid.setSelector(R.color.transparent);
            layout.addView(grid);
            scroller.addView(layout);
        }
        // The scroller's height is forced to four rows plus a little padding instead of whatever
        // its layout declares.
        scroller.getLayoutParams().height = containerHeight;
        scroller.requestLayout();
        // The indicator starts with one dot per page and page 0 selected; afterwards it changes
        // only when the scroller reports landing exactly on a page.
        indexControl.updateState(scroller.getChildCount(), 0);
        scroller.addOnScrollListener(new SkinHorizontalScroller.OnScrollListener() {
            @Override
            public void onPageSelected(int position) {
                indexControl.updateState(scroller.getChildCount(), position);
            }

            @Override
            public void onScroll(int scrollX) {
                //ignore
            }
        });

        TextView editView = new TextView(getActivity());
        editView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(density * 64.4f), Math.round(density * 55.350002f)));
        editView.setTextSize(20);
        editView.setTextColor(Color.WHITE);
        editView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        editView.setPadding(0, Math.round(density * 8), 0, 0);
        editView.setBackgroundResource(R.drawable.sns_recomment);
    }

    public int getContainerVisibility() {
        return container.getVisibility();
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parameter named container shadows the field; the field keeps the inflated root,
        // which initViews searches, and the root is not attached to the parent here.
        this.container = (LinearLayout) inflater.inflate(R.layout.skin_emotion_view, container, false);
        initViews();
        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The root uses 30dp of extra height instead of the 3dp used for the scroller. With
        // density 3 and columnWidth 101, that is 464 + 90 = 554.
        fixHeight();
    }

    private void fixHeight() {
        int containerHeight = (columnWidth + Math.round(density * 5)) * 4 + Math.round(density * 30);
        container.getLayoutParams().height = containerHeight;
        container.requestLayout();
    }

    /**
     * Adapter for a single page: the count is the page length plus one, and the extra final
     * position is the delete button.
     */
    private class GridAdapter extends BaseAdapter {
        private final String[] emotions;

        public GridAdapter(final String[] emotions) {
            this.emotions = emotions;
        }

        @Override
        public int getCount() {
            return emotions.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        final public View getView(final int position, View convertView, ViewGroup parent) {
            // The delete cell is always built fresh rather than taken from convertView, and each
            // click sends a single ACTION_DOWN DEL key event to the edit text.
            if (position == emotions.length) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = Math.round(density * 2);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
                imageView.setImageResource(R.drawable.delete_selector);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editText != null)
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }
                });
                return imageView;
            }
            final String emotion = emotions[position];
            // Both branches look up the bitmap by name on every bind; only newly created views get
            // the square layout params and FIT_XY scaling.
            if (convertView == null) {
                ImageView imageView = new ImageView(parent.getContext());
                convertView = imageView;
                Bitmap bitmap = SnsMgr.getInstance().getEmotionBitmap(emotion);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
            } else {
                ImageView image = (ImageView) convertView;
                Bitmap bitmap = SnsMgr.getInstance().getEmotionBitmap(emotion);
                image.setImageBitmap(bitmap);
            }
            // The view is tagged with the emotion name; null entries become unclickable and return
            // before any click listener is attached.
            convertView.setTag(emotion);
            if (emotion == null) {
                convertView.setClickable(false);
                return convertView;
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps for which Util.isClickIntervalPassed returns false are dropped, which
                    // throttles rapid repeated inserts.
                    if (!Util.isClickIntervalPassed()) {
                        return;
                    }
                    // The bitmap is read back from the tapped view's drawable, which
                    // setImageBitmap made a BitmapDrawable. The span covers the whole name, so the
                    // text holds the name while showing the image.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) view).getDrawable();
                    ImageSpan imageSpan = new ImageSpan(getActivity(), bitmapDrawable.getBitmap());
                    SpannableString spanStr = new SpannableString(emotion);
                    spanStr.setSpan(imageSpan, 0, emotion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (editText != null) {
                        // The span is inserted at the selection start, and focus is then moved to
                        // the edit text.
                        editText.getEditableText().insert(editText.getSelectionStart(), spanStr);
                        editText.requestFocus();
                    }
                }
            });
            return convertView;
        }
    }
}
