/*
 * Builds an emoji picker panel: initViews splits the face string array into pages of 31, puts each
 * page in an 8-column GridView inside a HorizontalScroller, and keeps a CityIndexControlView in
 * step with the page shown. Each cell shows the bitmap SnsMgr returns for its face string; tapping
 * one inserts that string into the attached EditText, covered by an ImageSpan of the bitmap, and
 * the extra last cell sends a delete key. setEditText must be called for taps to do anything, and
 * onStart sizes the root view from values computed in initViews.
 */
package com.dradenix.emotion;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.fragment.app.Fragment;

import com.dradenix.tool.SnsMgr;
import com.dradenix.tool.Utils;
import com.dradenix.widget.R;

import java.util.ArrayList;

public class EmotionFragment extends Fragment {

    private LinearLayout rootView;

    private HorizontalScroller scroller;

    private CityIndexControlView indexControl;

    private float density;

    private int faceColumnWidth;

    private EditText editText;

    private void initViews() {
        scroller = (HorizontalScroller) rootView.findViewById(R.id.emotion_face_chooser);
        indexControl = (CityIndexControlView) rootView.findViewById(R.id.emotion_face_control);

        indexControl.setIconResources(R.drawable.emotion_indicator,
                R.drawable.emotion_indicator_focused);
        String[] faceNames = getResources().getStringArray(R.array.face_emotion_array);
        ArrayList<String[]> arr = new ArrayList<>();
        // 31 faces plus the delete cell fill 32 = 8 columns by 4 rows. A new array starts each
        // time i % 31 is 0, so 70 names give pages of 31, 31 and 8, the last holding 23 nulls.
        String[] strs = new String[31];
        for (int i = 0; i < faceNames.length; i++) {
            int index = i % 31;
            if (index == 0) {
                strs = new String[31];
                strs[index] = faceNames[i];
                arr.add(strs);
                continue;
            }
            strs[index] = faceNames[i];
        }
        density = getResources().getDisplayMetrics().density;
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int mCellMarginH = 15;
        // Sizes are in px: at density 3 and width 1080, gridLayoutW = 1020, columnWidth = 930 / 8
        // = 116, faceColumnWidth = 101, gridItemH = 116 and gridLayoutH = 4 * 116 + 9 = 473.
        int gridLayoutW = screenW - Math.round(20 * density);
        int columnWidth = Math.round(gridLayoutW - mCellMarginH * 2 * density) / 8;
        int mCellPaddingH = 5;
        faceColumnWidth = columnWidth - Math.round(mCellPaddingH * density);
        int mVerticalSpacing = 5;
        int mDeleteBtnMarginTop = 3;
        int gridItemH = faceColumnWidth + Math.round(mVerticalSpacing * density);
        int gridLayoutH = gridItemH * 4 + Math.round(mDeleteBtnMarginTop * density);
        for (String[] allStrings : arr) {
            // surface layout
            LinearLayout fl = new LinearLayout(getActivity());
            ViewGroup.LayoutParams surfaceParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, gridLayoutH);
            fl.setLayoutParams(surfaceParams);
            fl.setGravity(Gravity.CENTER_HORIZONTAL);

            // gridview
            GridView gridView = new GridView(getActivity());
            ViewGroup.MarginLayoutParams gridParams =
                    new ViewGroup.MarginLayoutParams(gridLayoutW, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridParams.setMargins(Math.round(mCellMarginH * density), 0, Math.round(mCellMarginH *
                    density), 0);
            gridView.setLayoutParams(gridParams);

            int mHorizontalSpacing = 5;
            int sideWidth = Math.round(mHorizontalSpacing * density);
            gridView.setVerticalSpacing(sideWidth);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setGravity(Gravity.CENTER);
            gridView.setColumnWidth(faceColumnWidth);
            gridView.setNumColumns(8);

            GridAdapter gridAdapter = new GridAdapter(allStrings);
            gridView.setAdapter(gridAdapter);
            gridView.setSelector(R.color.transparent);
            fl.addView(gridView);
            scroller.addView(fl);
        }
        // The scroller is set to the height of one page.
        scroller.getLayoutParams().height = gridLayoutH;
        scroller.requestLayout();
        // One indicator per page with the first selected; onScreenChange moves the selection to
        // the page the scroller reports.
        indexControl.setIndex(scroller.getChildCount(), 0);
        scroller.setOnScrollListener(new HorizontalScroller.OnScrollListener() {

            @Override
            public void onScroll(int dx) {
            }

            @Override
            public void onScreenChange(int expectScreen) {
                indexControl.setIndex(scroller.getChildCount(), expectScreen);
            }
        });
        TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(64.4f * density),
                Math.round(55.35f * density)));
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, Math.round(8 * density), 0, 0);
        textView.setBackgroundResource(R.drawable.emotion_recomment);
    }




    private class GridAdapter extends BaseAdapter {

        private final String[] emotions;

        public GridAdapter(String[] emotion) {
            emotions = emotion;
        }

        @Override
        public int getCount() {
            // One extra position after the faces for the delete cell.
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
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            final String emotion;
            // The delete cell is built fresh on every call instead of reusing convertView; its
            // click sends a KEYCODE_DEL down event to the EditText.
            if (position == emotions.length) {
                ImageView backSpaceImageView = new ImageView(parent.getContext());
                backSpaceImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                backSpaceImageView.setPadding(Math.round(2 * density), Math.round(2 * density),
                        Math.round(2 * density), Math.round(2 * density));
                backSpaceImageView
                        .setLayoutParams(new AbsListView.LayoutParams(faceColumnWidth, faceColumnWidth));
                backSpaceImageView.setImageResource(R.drawable.emotion_delete_selector);
                backSpaceImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != editText) {
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                    KeyEvent.KEYCODE_DEL));
                        }
                    }
                });
                return backSpaceImageView;
            }

            emotion = emotions[position];
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(parent.getContext());
                convertView = imageView;
                imageView.setImageBitmap(SnsMgr.getInstance().getEmotionBitmap(emotion));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView
                        .setLayoutParams(new AbsListView.LayoutParams(faceColumnWidth, faceColumnWidth));
            } else {
                ((ImageView) convertView).setImageBitmap(SnsMgr.getInstance()
                        .getEmotionBitmap(emotion));
            }
            // store emotion string
            convertView.setTag(emotion);
            // Null slots pad the last page; they are made unclickable and no listener is set on
            // them here.
            if (null == emotion) {
                convertView.setClickable(false);
                return convertView;
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Insertion goes ahead only when Utils.isFastClick() returns true.
                    if (!Utils.isFastClick()) {
                        return;
                    }
                    ImageView view = (ImageView) v;
                    BitmapDrawable bd = (BitmapDrawable) view.getDrawable();
                    // The span covers the whole face string, so the text holds the string while
                    // showing the cell's bitmap; the drawable comes from the clicked view and must
                    // be a BitmapDrawable for the cast.
                    ImageSpan imageSpan = new ImageSpan(getActivity(), bd.getBitmap());
                    SpannableString spanString = new SpannableString(emotion);
                    spanString.setSpan(imageSpan, 0, emotion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (null != editText) {
                        // Inserts at the selection start, i.e. the cursor position.
                        editText.getEditableText().insert(editText.getSelectionStart(), spanString);
                        editText.requestFocus();
                    }
                }
            });
            return convertView;
        }
    }

    public void setPanelVisibility(int value) {
        rootView.setVisibility(value);
    }

    public void setEmotionVisibility(int value) {
        setPanelVisibility(value);
    }

    /**
     * Without an EditText, face taps and the delete cell do nothing.
     */
    public void setEditText(EditText edit) {
        editText = edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.common_emotion_view, container, false);
        // initViews needs rootView inflated first, since it looks up the scroller and indicator
        // inside it.
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same row height as gridItemH, but with 30 dp added instead of 3 dp, leaving room below
        // the four rows; at density 3 and faceColumnWidth 101 this gives 116 * 4 + 90 = 554 px.
        // Relies on onCreateView having set faceColumnWidth and density.
        int gridLayoutH = faceColumnWidth + Math.round(5 * density);
        int mHeight = gridLayoutH * 4 + Math.round(30 * density);
        rootView.getLayoutParams().height = mHeight;
        rootView.requestLayout();
    }
}
