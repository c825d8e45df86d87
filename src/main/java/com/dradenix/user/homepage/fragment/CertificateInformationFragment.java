/*
 * Collects a certificate name and a phone number from two text fields and returns them trimmed
 * through getInputData. The data type from the arguments changes only the name hint and tip: 1 for
 * personal, any other value for company. Each field shows its clear button while it holds text,
 * and a tap on the button empties the field. The name field passes input through a character
 * filter and then a 20 character limit.
 */
package com.dradenix.user.homepage.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.user.R;

import java.util.HashMap;
import java.util.regex.Pattern;

public class CertificateInformationFragment extends MJFragment implements View.OnClickListener {
    private int dataType;
    private EditText nameInput;
    private ImageView nameClear;
    private TextView nameTipView;
    private EditText phoneInput;
    private ImageView phoneClear;
    /**
     * Set on the name field after chineseFilter, so it caps at 20 characters whatever that filter
     * lets through.
     */
    private InputFilter lengthFilter = new InputFilter.LengthFilter(20);
    /**
     * Accepts an insertion when the pattern finds a letter, digit, CJK ideograph in U+4E00 to
     * U+9FA5, or one of the listed punctuation marks in it; returning null keeps the text as
     * typed. An empty source, as on a deletion, returns empty without a message. Anything else,
     * such as typing '@', shows a toast and is dropped.
     */
    private InputFilter chineseFilter = new InputFilter() {
        private Pattern pattern = Pattern.compile("[a-zA-Z0-9\\u4E00-\\u9FA5,.，。]");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (this.pattern.matcher(source).find()) {
                return null;
            }
            if (TextUtils.isEmpty(source)) {
                return "";
            }
            ToastTool.showMessage(DeviceTool.getString(R.string.only_allow_chinese_character));
            return "";
        }
    };

    /**
     * Stores the type under extra_data_type; onCreateView reads it back with 0 as its default.
     */
    public static CertificateInformationFragment newInstance(int type) {
        CertificateInformationFragment newFragment = new CertificateInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_data_type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    private void initView(View view) {
        this.nameInput = (EditText) view.findViewById(R.id.et_input_name);
        this.nameClear = (ImageView) view.findViewById(R.id.name_clear);
        this.phoneInput = (EditText) view.findViewById(R.id.et_input_phone);
        this.phoneClear = (ImageView) view.findViewById(R.id.phone_clear);
        this.nameTipView = (TextView) view.findViewById(R.id.tv_input_name_tip);
        if (this.dataType == 1) {
            this.nameInput.setHint(R.string.please_input_personal_certificate_name);
            this.nameTipView.setText(R.string.input_certificate_personal_name_tip);
        } else {
            this.nameInput.setHint(R.string.please_input_company_certificate_name);
            this.nameTipView.setText(R.string.input_certificate_company_name_tip);
        }
        this.nameClear.setBackgroundDrawable(new MJStateDrawable(R.drawable.icon_clear));
        this.phoneClear.setBackgroundDrawable(new MJStateDrawable(R.drawable.icon_clear));
        this.nameClear.setOnClickListener(this);
        this.phoneClear.setOnClickListener(this);
        // Shows the clear button only while the field holds text; at length 0, including after a
        // clear, the button is hidden again.
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    CertificateInformationFragment.this.nameClear.setVisibility(View.VISIBLE);
                } else {
                    CertificateInformationFragment.this.nameClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.nameInput.setFilters(new InputFilter[]{this.chineseFilter, this.lengthFilter});
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    CertificateInformationFragment.this.phoneClear.setVisibility(View.VISIBLE);
                } else {
                    CertificateInformationFragment.this.phoneClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Reads both fields at call time, trims spaces at the ends and returns a new map under
     * key_information_name and key_information_phone. Blank fields give empty strings, not null,
     * and the view must already exist because the EditText fields are read.
     */
    public HashMap<String, String> getInputData() {
        String name = this.nameInput.getText().toString().trim();
        String phone = this.phoneInput.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("key_information_name", name);
        map.put("key_information_phone", phone);
        return map;
    }

    @Override
    public void onClick(View view) {
        // Each clear button empties only its own field, and that change runs the watcher, which
        // hides the button.
        if (Utils.isFastClick()) {
            if (view.getId() == R.id.name_clear) {
                this.nameInput.setText("");
            } else if (view.getId() == R.id.phone_clear) {
                this.phoneInput.setText("");
            }
        }
    }

    /**
     * Reads the type before initView, which picks the hint and tip from it, then logs an
     * information event with the type as its value.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_certificate_information, viewGroup, false);
        this.dataType = getArguments().getInt("extra_data_type", 0);
        initView(inflate);
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_AUTHENTICATION_INFORMATION, "" + this.dataType);
        return inflate;
    }
}
