/*
 * Edits one text value for its caller: the title, starting text and hint come from intent extras,
 * and Save returns the edited text as the content extra with RESULT_OK. The title also selects
 * limits: a 30-character single-line field when it equals R.string.nickname, and a length check at
 * save time when it equals R.string.sign. onCreate builds the views, wires Save, then loads the
 * data. Wiring needs the button created in initTitleBar, and loading needs the views found in
 * initView.
 */
package com.dradenix.mjweather.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.tool.TextUtil;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;

public class ModifySingleInfoActivity extends MJActivity {

    /**
     * MODIFY_SINGLE_INFO_CONTENT is both the source of the starting text read in initData and the
     * key of the result extra.
     */
    public static final String MODIFY_SINGLE_INFO_TITLE = "modify_single_info_title";
    public static final String MODIFY_SINGLE_INFO_CONTENT = "modify_single_info_content";
    public static final String MODIFY_SINGLE_INFO_HINT = "modify_single_info_hint";

    private EditText inputEdit;
    private TextView hintView;
    public TextView mTitleName;
    protected ImageView backButton;
    protected RelativeLayout titleBar;
    private Button saveButton;
    /**
     * Set only when the title equals R.string.sign; it enables the length check in the save
     * handler.
     */
    private boolean limitLength;


    private void setupSaveClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Text that is too long shows a toast and keeps the screen open; otherwise the
                // text goes back untrimmed.
                if (limitLength && TextUtil.isLongerThan(inputEdit.getText().toString(), 42)) {
                    ToastTool.showStringRes(R.string.sign_too_long);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(MODIFY_SINGLE_INFO_CONTENT, inputEdit.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    private void initView() {
        initTitleBar();
        inputEdit = (EditText) findViewById(R.id.et_input_info);
        hintView = (TextView) findViewById(R.id.tv_hint);
    }

    protected void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        mTitleName = (TextView) findViewById(R.id.tv_title_name);
        ImageView share = (ImageView) findViewById(R.id.iv_share);
        share.setVisibility(View.GONE);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.black_80p));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Back finishes only when Utils.isClickIntervalElapsed(1000) returns true;
                    // other taps are ignored.
                    if (Utils.isClickIntervalElapsed(1000)) {
                        finish();
                    }
                }
            });
        }


        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the layout's root parameters are dropped; attachToTitleBar
        // supplies its own.
        View menu = inflater.inflate(R.layout.new_topic_menu, null);
        saveButton = (Button) menu.findViewById(R.id.sendBtn);
        saveButton.setText(R.string.save);
        saveButton.setTextColor(0xff27a4f8);

        attachToTitleBar(menu);
    }

    protected void initData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            mTitleName.setText(intent.getStringExtra(MODIFY_SINGLE_INFO_TITLE));
            inputEdit.setText(intent.getStringExtra(MODIFY_SINGLE_INFO_CONTENT));
            hintView.setText(intent.getStringExtra(MODIFY_SINGLE_INFO_HINT));

            // The title extra must be present: if it is missing, getStringExtra returns null and
            // this equals call throws NullPointerException.
            if (intent.getStringExtra(MODIFY_SINGLE_INFO_TITLE).equals(getString(R.string.nickname))) {
                // The field is capped at 30 characters, and setFilters replaces any filters
                // already on the view.
                inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                inputEdit.setSingleLine();
            } else if (intent.getStringExtra(MODIFY_SINGLE_INFO_TITLE).equals(getString(R.string.sign))) {
                limitLength = true;
            }

        }
    }

    protected void attachToTitleBar(View view) {
        // Pins the menu to the bottom right of the title bar with at least the title bar's height;
        // nothing is attached when titleBar is null.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        view.setMinimumHeight((int) getResources().getDimension(R.dimen.title_bar_height));
        if (titleBar != null) {
            titleBar.addView(view, rlp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_single_info);
        initView();
        setupSaveClick();
        initData();
    }

}
