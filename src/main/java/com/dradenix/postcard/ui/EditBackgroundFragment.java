/*
 * Lets the user fill in the back of a postcard over a template image, with recipient and sender
 * names, a postmark showing city and date, and a message of up to three lines. onCreateView builds
 * the view once, reading the template from the arguments, then wires listeners, sizes the card to
 * the screen and applies the template's images and text colour. Message typing goes into
 * contentEdit, and afterTextChanged mirrors it into contentText, which is what gets saved and
 * drawn. The host activity calls fillPostCardItem to check and copy the fields, then getCardBitmap
 * to take the drawing cache that call built.
 */
package com.dradenix.postcard.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.http.postcard.entity.BgUrlListResult;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditBackgroundFragment extends MJFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private ImageView backgroundImage;

    private View toNameLayout;
    private EditText toNameEdit;
    private View toNameBackground;
    private TextView toNameText;

    private View fromNameLayout;
    private EditText fromNameEdit;
    private View fromNameBackground;
    private TextView fromNameText;

    private View postmarkLayout;
    private TextView postmarkText;
    private TextView postmarkTimeText;

    private View contentLayout;
    private TextView contentText;
    private EditText contentEdit;

    private View cardRootView;
    /**
     * Template read from the "extra_data_model" argument; its url, model_type, color and name
     * drive the background, decorations, text colour and saved item.
     */
    private BgUrlListResult.Model templateModel;
    private EditBackgroundActivity activity;

    /**
     * Range of the latest message edit, recorded in onTextChanged so afterTextChanged can remove
     * exactly that insertion when the message grows past three lines.
     */
    private int editStart;
    private int editCount;

    private View topPanelView;

    /**
     * Both warning panels are created lazily on the first failed check and then only toggled
     * between VISIBLE and GONE.
     */
    private View bottomPanelView;
    private RelativeLayout editContainer;
    /**
     * Values to restore into the editors on the next onResume; they are cleared after use so they
     * apply once.
     */
    private PostCardItem pendingItem;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a second onCreateView returns the same tree without
        // rebinding listeners or reloading data.
        if (cardRootView == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                templateModel = bundle.getParcelable("extra_data_model");
            }
            cardRootView = inflater.inflate(R.layout.mjpostcard_fragment_edit_background, container, false);
            // Without a template or a host activity the bare layout is returned uninitialised, so
            // none of the listeners or sizing below are applied.
            if (templateModel == null) {
                return cardRootView;
            }
            activity = (EditBackgroundActivity) getActivity();
            if (activity == null) {
                return cardRootView;
            }

            initView(cardRootView);

            bindListeners();
            layoutPostcard();
            initData();
        }
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_OPPOSITE_TEMPLATE_CLICK, templateModel.model_type + "");
        return cardRootView;
    }

    @Override
    public void onDetach() {
        // The panels live in editContainer, not in the cached root's own layout, so they are
        // hidden here to avoid showing them again if the view is reused.
        hideTopPanel();
        hideBottomPanel();
        super.onDetach();
    }

    private void initView(View rootView) {
        editContainer = (RelativeLayout) rootView.findViewById(R.id.rl_edit_bg);

        backgroundImage = (ImageView) rootView.findViewById(R.id.iv_background);
        toNameLayout = rootView.findViewById(R.id.ll_to_name_layout);
        toNameEdit = (EditText) rootView.findViewById(R.id.et_to_name);
        toNameBackground = rootView.findViewById(R.id.v_to_name_background);
        toNameText = (TextView) rootView.findViewById(R.id.tv_to_name);

        fromNameLayout = rootView.findViewById(R.id.ll_from_name_layout);
        fromNameEdit = (EditText) rootView.findViewById(R.id.et_from_name);
        fromNameBackground = rootView.findViewById(R.id.v_from_name_background);
        fromNameText = (TextView) rootView.findViewById(R.id.tv_from_name);

        postmarkLayout = rootView.findViewById(R.id.rl_postmark_layout);
        postmarkText = (TextView) rootView.findViewById(R.id.tv_postmark);
        postmarkTimeText = (TextView) rootView.findViewById(R.id.tv_postmark_time);

        contentLayout = rootView.findViewById(R.id.fl_content_layout);
        contentText = (TextView) rootView.findViewById(R.id.tv_postcard_content);
        contentEdit = (EditText) rootView.findViewById(R.id.et_postcard_content);
    }

    public Bitmap getCardBitmap() {
        // Returns the cache built at the end of a successful fillPostCardItem, so that call must
        // come first.
        return cardRootView.getDrawingCache();
    }

    public EditText getContentEdit() {
        return contentEdit;
    }


    private void bindListeners() {
        toNameEdit.setOnFocusChangeListener(this);
        fromNameEdit.setOnFocusChangeListener(this);

        // One watcher instance serves both name fields because it keeps no state and works only on
        // the Editable it is given.
        TextWatcher lengthWatcher = createNameLengthWatcher();
        toNameEdit.addTextChangedListener(lengthWatcher);
        fromNameEdit.addTextChangedListener(lengthWatcher);

        contentEdit.setOnFocusChangeListener(this);
        contentEdit.addTextChangedListener(this);
        contentEdit.setOnClickListener(this);
    }

    private void layoutPostcard() {
        // keep the 1772 x 1181 template aspect ratio
        int width = DeviceTool.getScreenWidth() - DeviceTool.dpToPx(24.0F);
        int height = (int) (width / 1772f * 1181);
        ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        backgroundImage.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams toNameLayoutParams = (RelativeLayout.LayoutParams) toNameLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams postmarkLayoutParams = (RelativeLayout.LayoutParams) postmarkLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams fromNameLayoutParams = (RelativeLayout.LayoutParams) fromNameLayout
                .getLayoutParams();
        // Each overlay is placed by a fixed fraction of the card size, so the positions scale with
        // the card; at width 1008 the recipient block gets a left margin of about 105 px.
        toNameLayoutParams.leftMargin = (int) (width * .104166);
        toNameLayoutParams.topMargin = (int) (height * .187777);
        postmarkLayoutParams.rightMargin = (int) (width * .105166);
        postmarkLayoutParams.topMargin = (int) (height * .178837);
        contentLayoutParams.leftMargin = (int) (width * .122023);
        contentLayoutParams.topMargin = (int) (height * .442622);
        fromNameLayoutParams.rightMargin = (int) (width * .089285);
        fromNameLayoutParams.topMargin = (int) (height * .961251);

        toNameLayout.setLayoutParams(toNameLayoutParams);
        postmarkLayout.setLayoutParams(postmarkLayoutParams);
        contentLayout.setLayoutParams(contentLayoutParams);
        fromNameLayout.setLayoutParams(fromNameLayoutParams);
    }

    /**
     * Returns false and shows the matching warning panel or a toast at the first failed check.
     * Checks run in this order: names, then message. Name focus is cleared first, so the focus
     * listener does not hide a panel right after it is shown.
     */
    public boolean fillPostCardItem(@NonNull PostCardItem postCardItem) {
        toNameEdit.clearFocus();
        fromNameEdit.clearFocus();
        postCardItem.receive_name = getToName();
        postCardItem.send_name = getFromName();
        // Both names are trimmed, so a name made only of spaces counts as missing. When both are
        // missing, both panels show at once.
        if (TextUtils.isEmpty(postCardItem.receive_name) && TextUtils.isEmpty(postCardItem.send_name)) {
            showTopPanel();
            showBottomPanel();
            return false;
        }
        if (TextUtils.isEmpty(postCardItem.receive_name)) {
            showTopPanel();
            return false;
        }
        if (TextUtils.isEmpty(postCardItem.send_name)) {
            showBottomPanel();
            return false;
        }
        postCardItem.post_mark = postmarkText.getText().toString();
        postCardItem.postcard_template_type = templateModel.model_type;

        postCardItem.postcard_template_name = templateModel.name;
        // buildContentText may copy the hint into the editor when no message was typed, so the
        // trim check only fails when there is also no hint.
        postCardItem.content = buildContentText();
        if (TextUtils.isEmpty(postCardItem.content.trim())) {
            ToastTool.showToast("请填写寄语");
            return false;
        }
        if (postCardItem.backPictureUri == null) {
            // The output file is only chosen when the item has none, so a retry keeps the earlier
            // Uri.
            postCardItem.backPictureUri = Uri.fromFile(FileUtils.getTempFile(getActivity(), System.currentTimeMillis() + "", "png"));
        }
        // Cursors are hidden before the drawing cache is built so they are not captured in the
        // card image.
        toNameEdit.setCursorVisible(false);
        fromNameEdit.setCursorVisible(false);
        contentEdit.setCursorVisible(false);
        cardRootView.buildDrawingCache();
        return true;
    }

    /**
     * Unlike fillPostCardItem, this copies the raw, untrimmed text and does no validation, which
     * suits saving state for later restore via setPendingItem.
     */
    public PostCardItem buildPostCardItem() {
        PostCardItem postCardItem = new PostCardItem();
        postCardItem.receive_name = toNameEdit.getText().toString();
        postCardItem.send_name = fromNameEdit.getText().toString();
        postCardItem.content = contentText.getText().toString();
        return postCardItem;
    }

    public void setPendingItem(PostCardItem postCardItem) {
        pendingItem = postCardItem;
    }

    private void initData() {
        // Postmark shows the city from the activity's item, wrapped onto two lines if long, and
        // today's date as yyyy.MM.dd.
        String cityName = activity.getPostCardItem().city_name;
        postmarkText.setText(wrapCityName(cityName));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        postmarkTimeText.setText(currentTime);

        // An empty url falls back to a bundled background. Otherwise Picasso loads the image
        // scaled and cropped to the view, with a default drawable shown while loading and on
        // failure.
        if (TextUtils.isEmpty(templateModel.url)) {
            backgroundImage.setImageResource(R.drawable.mjpostcard_background_template_1);
        } else {
            RequestCreator creator = Picasso.with(backgroundImage.getContext())
                    .load(templateModel.url);
            creator.config(Bitmap.Config.RGB_565);
            creator.centerCrop();
            creator.fit();
            creator.placeholder(R.drawable.mjpostcard_background_default_res);
            creator.error(R.drawable.mjpostcard_background_default_res);
            creator.into(backgroundImage);
        }
        // model_type 2, 3 and 4 pick their own pairs of name and postmark decorations. Any other
        // value, including 1, uses the first set.
        if (templateModel.model_type == 2) {
            toNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_2);
            fromNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_2);
            postmarkLayout.setBackgroundResource(R.drawable.mjpostcard_background_template_mark_1);
        } else if (templateModel.model_type == 3) {
            toNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_3);
            fromNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_3);
            postmarkLayout.setBackgroundResource(R.drawable.mjpostcard_background_template_mark_3);
        } else if (templateModel.model_type == 4) {
            toNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_1);
            fromNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_1);
            postmarkLayout.setBackgroundResource(R.drawable.mjpostcard_background_template_mark_3);
        } else {
            toNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_1);
            fromNameBackground.setBackgroundResource(R.drawable.mjpostcard_background_template_daub_1);
            postmarkLayout.setBackgroundResource(R.drawable.mjpostcard_background_template_mark_1);
        }

        // An unparsable color string leaves 0, and the layout's colours stay. A colour that parses
        // to 0 (fully transparent black) is treated the same way.
        int color = 0;
        try {
            color = Color.parseColor(templateModel.color);
        } catch (Exception ignored) {

        }
        if (color != 0) {
            toNameEdit.setTextColor(color);
            toNameText.setTextColor(color);
            fromNameEdit.setTextColor(color);
            fromNameText.setTextColor(color);
            postmarkText.setTextColor(color);
            postmarkTimeText.setTextColor(color);
            contentText.setTextColor(color);
            contentText.setHintTextColor(color);
        }
    }

    /**
     * Returns the message with a newline at each on-screen wrap point, so the saved text breaks
     * where the card shows it. Example: "abcdef" shown as "abc" and "def" becomes "abc\ndef".
     */
    private String buildContentText() {
        if (TextUtils.isEmpty(contentText.getText().toString())) {
            CharSequence charSequence = contentText.getHint();
            if (TextUtils.isEmpty(charSequence)) {
                return "";
            }
            // Clearing the hint and setting the text runs afterTextChanged, which copies the hint
            // text into contentText before it is read below.
            contentEdit.setHint(null);
            contentEdit.setText(charSequence);
        }
        StringBuilder stringBuilder = new StringBuilder();
        Layout layout = contentText.getLayout();
        int lineCount = contentText.getLineCount();
        String content = contentText.getText().toString();
        int startIndex = 0;
        for (int i = 0; i < lineCount; i++) {
            int endIndex = layout.getLineEnd(i);
            String line = content.substring(startIndex, endIndex);
            stringBuilder.append(line);
            // No newline goes after the last line, and none is added when the line already ends
            // with a typed line break, so hard breaks are not doubled.
            if (i < lineCount - 1 && !stringBuilder.toString().endsWith("\n")) {
                stringBuilder.append("\n");
            }
            startIndex = endIndex;
        }
        return stringBuilder.toString();
    }

    /**
     * Names of up to 5 characters stay on one line. Longer names get one line break at a position
     * that depends on the original length.
     */
    private String wrapCityName(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return "";
        }
        int length = cityName.length();
        if (length <= 5) {
            return cityName;
        }
        if (length > 13) {
            // The switch below still uses the original length, so any name over 13 characters
            // reaches the default case, which breaks at 7 after cutting to 13.
            cityName = cityName.substring(0, 13);
        }
        StringBuilder stringBuilder = new StringBuilder(cityName);
        switch (length) {
            case 6:
                // Example: "ABCDEFGH" has length 8 and becomes "ABCDE\nFGH"; a 6-character name
                // breaks after its fourth character.
                stringBuilder.insert(4, "\n");
                break;
            case 7:
            case 8:
            case 9:
                stringBuilder.insert(5, "\n");
                break;
            case 10:
            case 11:
            case 12:
                stringBuilder.insert(7, "\n");
                break;
            case 13:
            default:
                stringBuilder.insert(7, "\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingItem != null) {
            fromNameEdit.setText(pendingItem.send_name);
            toNameEdit.setText(pendingItem.receive_name);
            // The hint is cleared before setText. The text watcher then mirrors the restored
            // message into contentText.
            contentEdit.setHint(null);
            contentEdit.setText(pendingItem.content);
            pendingItem = null;
        }
        // On systems older than KitKat, sizing runs again after 300 ms and template data is
        // reapplied after 700 ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // re-apply layout and data after a delay on older systems
            backgroundImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutPostcard();
                }
            }, 300);
            backgroundImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 700);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing a name field hides the warning panel for that field. Losing focus only matters
        // for the message field, where the quick-comment layout is hidden.
        if (hasFocus) {
            if (v.getId() == R.id.et_to_name) {
                hideTopPanel();
            } else if (v.getId() == R.id.et_from_name) {
                hideBottomPanel();
            } else if (v.getId() == R.id.et_postcard_content) {
                // 延迟500毫秒再展示快捷评论框
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.showFastCommentLayout();
                    }
                }, 500);
            }
        } else {

            if (v.getId() == R.id.et_to_name) {

            } else if (v.getId() == R.id.et_from_name) {

            } else if (v.getId() == R.id.et_postcard_content) {
                activity.hideFastCommentLayout();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Saved for afterTextChanged, which needs the range of the text that was just inserted.
        editStart = start;
        editCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Past three lines the newest insertion is removed. Example: pasting 5 characters at index
        // 10 deletes [10, 15). The bounds check skips the delete when the saved range no longer
        // fits the text.
        if (contentEdit.getLineCount() > 3) {
            int start = editStart;
            int end = editStart + editCount;
            if (start >= 0 && start <= end && end <= s.length()) {
                s.delete(editStart, editStart + editCount);
            }
        }

        boolean hasEmoji = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (EmojiUtils.isEmojiChar(c)) {
                hasEmoji = true;
                // Removing a character shifts the rest left, so i is decremented to re-check the
                // same index.
                s.delete(i, i + 1);
                i--;
            }
        }
        if (hasEmoji) {
            ToastTool.showToast("不支持填写表情哦");
        }

        // contentText is always set from the filtered editor text, so the saved and drawn message
        // never contains the removed characters.
        String content = contentEdit.getText().toString();
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever Utils.canClick() returns false.
        if (!Utils.canClick()) {
            return;
        }
        if (v.getId() == R.id.et_postcard_content) {
            activity.showFastCommentLayout();
        }
    }

    /**
     * Trims the text; a null Editable gives null, which TextUtils.isEmpty in fillPostCardItem also
     * treats as missing.
     */
    private String getToName() {
        Editable editable = toNameEdit.getText();
        if (editable == null) {
            return null;
        }
        return editable.toString().trim();
    }

    private String getFromName() {
        Editable editable = fromNameEdit.getText();
        if (editable == null) {
            return null;
        }
        return editable.toString().trim();
    }

    private TextWatcher createNameLengthWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 姓名限制8个字，表情过滤
                if (s.length() > 8) {
                    s.delete(8, s.length());
                    ToastTool.showToast("最多输入8个字哦");
                }
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (EmojiUtils.isEmojiChar(c)) {
                        s.delete(i, i + 1);
                        i--;
                    }
                }
            }
        };
    }

    private void hideTopPanel() {
        if (topPanelView != null && topPanelView.getVisibility() == View.VISIBLE) {
            topPanelView.setVisibility(View.GONE);
        }
    }

    private void hideBottomPanel() {
        if (bottomPanelView != null && bottomPanelView.getVisibility() == View.VISIBLE) {
            bottomPanelView.setVisibility(View.GONE);
        }
    }

    /**
     * On the first call the panel is inflated, measured with an unspecified size, and placed once.
     * Its x is the screen x of the recipient decoration, and it sits just above the recipient
     * block, overlapping it by 8 px. Later calls only make it visible again.
     */
    private void showTopPanel() {
        if (topPanelView == null) {
            topPanelView = getLayoutInflater().inflate(R.layout.mjpostcard_view_edit_bg_top, null);
            topPanelView.measure(0, 0);
            int[] location = new int[2];
            toNameBackground.getLocationOnScreen(location);
            RelativeLayout.LayoutParams toNameLayoutParams = (RelativeLayout.LayoutParams) toNameLayout
                    .getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    topPanelView.getMeasuredWidth(),
                    topPanelView.getMeasuredHeight());
            layoutParams.leftMargin = location[0];
            layoutParams.topMargin = toNameLayoutParams.topMargin - topPanelView.getMeasuredHeight() + 8;
            editContainer.addView(topPanelView, layoutParams);
        }
        if (topPanelView.getVisibility() == View.GONE) {
            topPanelView.setVisibility(View.VISIBLE);
        }
    }

    private void showBottomPanel() {

        // Built like the top panel, but placed just below the sender block, using that block's
        // current height and overlapping it by 8 px.
        if (bottomPanelView == null) {
            bottomPanelView = getLayoutInflater().inflate(R.layout.mjpostcard_view_edit_bg_bottom, null);
            bottomPanelView.measure(0, 0);
            int[] location = new int[2];
            fromNameBackground.getLocationOnScreen(location);
            RelativeLayout.LayoutParams fromNameLayoutParams = (RelativeLayout.LayoutParams) fromNameLayout
                    .getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    bottomPanelView.getMeasuredWidth(),
                    bottomPanelView.getMeasuredHeight());
            layoutParams.leftMargin = location[0];
            layoutParams.topMargin = fromNameLayoutParams.topMargin + fromNameLayout.getHeight() - 8;
            editContainer.addView(bottomPanelView, layoutParams);
        }
        if (bottomPanelView.getVisibility() == View.GONE) {
            bottomPanelView.setVisibility(View.VISIBLE);
        }
    }
}
