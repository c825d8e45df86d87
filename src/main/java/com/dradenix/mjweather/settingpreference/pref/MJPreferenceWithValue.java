/*
 * A preference row that shows a title with an optional trailing arrow, an optional icon, a value
 * text, a summary and a bottom line. The first value text, icon resource, arrow flag and margin
 * flag come from XML; the setters store a new value and call notifyChanged so the row is bound
 * again. onCreateView inflates the row layout, and onBindView fills it from the fields on every
 * bind. The icon comes from the bitmap first, then valueIconResId, then valueImageResId.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.widget.R;

/**
 * Description:该控件继承自MJPreference,功能是显示Title和值
 */
public class MJPreferenceWithValue extends MJPreference {
    private CharSequence valueText;
    private boolean removeBottomMargin;
    /**
     * Reassigned on every bind to the view bound most recently.
     */
    TextView valueView;
    ImageView valueIcon;
    /**
     * -1 means unset, and onBindView uses only values above 0; an XML entry with no resource
     * stores 0, which also counts as unset.
     */
    private int valueIconResId = -1;
    /**
     * True by default, so the arrow shows unless the XML sets it to false.
     */
    private boolean showArrow = true;
    /**
     * Set only through setValueImageResId; it is the lowest of the three icon sources.
     */
    @DrawableRes
    private int valueImageResId = -1;
    /**
     * When not null, this bitmap wins over both resource ids.
     */
    private Bitmap valueBitmap;
    private static final String logTag = MJPreferenceWithValue.class.getSimpleName();

    public MJPreferenceWithValue(Context context) {
        this(context, null);
    }

    public MJPreferenceWithValue(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MJPreferenceWithValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.MJPreferenceWithValue);
        int indexCount = a.getIndexCount();
        // Only attributes present in the XML are visited, and their index values are compared
        // directly with 0 to 3.
        for (int i = indexCount - 1; i >= 0; i--) {
            int attr = a.getIndex(i);
            if (attr == 2) {
                this.valueIconResId = a.getResourceId(attr, 0);
            }
            if (attr == 1) {
                // This result is ignored; the value text is read as a string on the next line.
                a.getResourceId(attr, 0);
                valueText = a.getString(attr);
            }
            if (attr == 0) {
                removeBottomMargin = a.getBoolean(attr, false);
            }
            if (attr == 3) {
                showArrow = a.getBoolean(attr, true);
            }
        }
        a.recycle();
    }

    private void addArrow(TextView title) {
        Drawable arrow = ContextCompat.getDrawable(getContext(), com.dradenix.mjweather.R.drawable.setting_arrow);
        // setCompoundDrawables uses the drawable's bounds as they are, so the size must be set
        // first, from the two dimen resources.
        arrow.setBounds(0, 0, (int) getAppResources().getDimension(com.dradenix.mjweather.R.dimen.setting_item_arrow_width), (int) getAppResources().getDimension(com.dradenix.mjweather.R.dimen.setting_item_arrow_height));
        // The arrow goes at the end of the title text, and any other compound drawables are
        // cleared.
        title.setCompoundDrawables(null, null, arrow, null);
    }

    public CharSequence getValueText() {
        return valueText;
    }

    public void setValueImageResId(@DrawableRes int resId) {
        this.valueImageResId = resId;
        notifyChanged();
    }

    public void setValueBitmap(Bitmap bitmap) {
        this.valueBitmap = bitmap;
        notifyChanged();
    }

    public void setValueText(CharSequence valueText) {
        // notifyChanged runs only on a real change: null to null, or text equal to the old text,
        // causes no rebind. For example, setting "5°C" twice notifies only once.
        if ((valueText == null && this.valueText != null)
                || (valueText != null && !valueText.equals(this.valueText))) {
            this.valueText = valueText;
            // Notify for changes
            notifyChanged();
        }

    }

    @SuppressLint("ResourceType")
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Without a tv_title view, the arrow and the title are both skipped.
        TextView titleView = (TextView) view.findViewById(com.dradenix.mjweather.R.id.tv_title);
        if (titleView != null) {
            if (showArrow) {
                addArrow(titleView);
            }

            final CharSequence title = getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleView.setTextColor(getAppResources().getColor(com.dradenix.mjweather.R.color.setting_titiebar_color));
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        // 显示值左边的icon
        valueIcon = (ImageView) view.findViewById(com.dradenix.mjweather.R.id.iv_value);
        if (valueIcon != null) {
            // If both a bitmap and valueImageResId are set, only the bitmap is shown.
            if (this.valueBitmap != null) {
                valueIcon.setImageBitmap(this.valueBitmap);
                valueIcon.setVisibility(View.VISIBLE);
            } else if (this.valueIconResId > 0) {
                // This branch sets the view's background, not its image, and leaves visibility
                // unchanged.
                valueIcon.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), this.valueIconResId));
                MJLogger.i(logTag, "mValueIconResId > 0");
            } else if (this.valueImageResId > 0) {
                // Visibility is reset here, so a view hidden by an earlier bind is shown again.
                valueIcon.setImageResource(this.valueImageResId);
                valueIcon.setVisibility(View.VISIBLE);
            } else {
                valueIcon.setVisibility(View.GONE);
            }
        }

        // 显示值
        valueView = (TextView) view.findViewById(com.dradenix.mjweather.R.id.tv_value);
        if (valueView != null) {
            final CharSequence value = getValueText();
            // An empty or null value hides the value view, so clearing the text takes it off the
            // row.
            if (!TextUtils.isEmpty(value)) {
                valueView.setText(value);
                valueView.setVisibility(View.VISIBLE);
                valueView.setTextColor(getAppResources().getColor(com.dradenix.mjweather.R.color.setting_color_second));
            } else {
                valueView.setVisibility(View.GONE);
            }
        }

        View viewBottomLine = view.findViewById(com.dradenix.mjweather.R.id.view_bottom_line);
        if (removeBottomMargin) {
            // The cast holds only while the bottom line's parent in mj_pref_with_value_layout is a
            // FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewBottomLine.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            viewBottomLine.setLayoutParams(lp);
        }

        TextView summaryView = (TextView) view.findViewById(com.dradenix.mjweather.R.id.tv_summary);
        if (summaryView != null) {
            final CharSequence summary = getSummary();
            // The summary follows the same rule as the title: empty text hides the view.
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view made by the base class is discarded, and the custom layout is returned in its
        // place.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) this
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the parent list attaches the returned row itself.
        return inflater.inflate(com.dradenix.mjweather.R.layout.mj_pref_with_value_layout, parent, false);
    }
}
