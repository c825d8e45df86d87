/*
 * An EditText that blocks disallowed characters in two layers. An input filter rejects any
 * inserted text containing a character outside a fixed allowed set, and a text watcher deletes any
 * remaining characters that EmojiUtils flags as emoji. Each rejection shows a toast. When the
 * is_filter_86 attribute is set, gaining focus strips a leading 86-style prefix from the clipboard
 * text and remembers the original. Losing focus or being detached from the window puts the
 * original back.
 */
package com.dradenix.mjweather.ipc.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;

import java.util.regex.Pattern;

public class EmojiFilterEditText extends EditText {
    /**
     * Values recorded before each change while skipNextChange is false.
     */
    private int selectionEnd;
    private boolean skipNextChange;
    private String lastText;
    //是否过滤 +86
    private boolean filterPhone86;
    /**
     * Created on the first focused clipboard check and reused after that. It stays null if the
     * view has never gained focus with filtering on.
     */
    private ClipboardManager clipboardManager;
    /**
     * True from the moment the clipboard is rewritten until a later focus loss restores it.
     */
    private boolean clipboardChanged;//手机号86过滤的时候需要使用
    private boolean restoreOnDetach = true;
    private String originalClipText;

    public EmojiFilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);

    }

    /**
     * Installs the watcher and filter before reading attributes. Without XML attributes,
     * filterPhone86 stays false and clipboard handling does nothing.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        addTextChangedListener(textWatcher);
        initInputFilters();
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmojiFilterEditText);
            if (typedArray != null) {
                filterPhone86 = typedArray.getBoolean(R.styleable.EmojiFilterEditText_is_filter_86, false);
                typedArray.recycle();
            }
        }
    }


    /**
     * Re-runs the clipboard logic using the current focus state. For example, calling it while
     * focused strips a prefix that appeared after focus was gained.
     */
    public void refreshClipboard() {
        handleClipboard(isFocused());
    }

    /**
     * Only the first clip item is read, coerced to text. Empty or missing clips leave the
     * clipboard untouched.
     */
    public void handleClipboard(boolean focused) {
        if (!filterPhone86) {
            return;
        }
        //获焦
        if (focused) {
            if (clipboardManager == null){
                clipboardManager = (ClipboardManager) AppDelegate.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            }
            String clipText = "";
            ClipData cd = clipboardManager.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                CharSequence text = cd.getItemAt(0).coerceToText(AppDelegate.getAppContext());
                clipText = text.toString();
            }
            if (!TextUtils.isEmpty(clipText) && (clipText.startsWith("+86") || clipText.startsWith("86")
                    || clipText.startsWith("(+86)") || clipText.startsWith("（+86）")
                    || clipText.startsWith("(86)") || clipText.startsWith("（86）"))) {
                // 那么，需要去除最前面的+86
                originalClipText = clipText;
                // "+86" is tested before "86", so "+86 123" becomes " 123" and "86123" becomes
                // "123". The bracketed forms cannot start with either bare prefix, so their order
                // does not matter.
                if (clipText.startsWith("+86")) {
                    clipText = clipText.substring("+86".length());
                } else if (clipText.startsWith("86")) {
                    clipText = clipText.substring("86".length());
                } else if (clipText.startsWith("(+86)")) {
                    clipText = clipText.substring("(+86)".length());
                } else if (clipText.startsWith("（+86）")) {
                    clipText = clipText.substring("（+86）".length());
                } else if (clipText.startsWith("(86)")) {
                    clipText = clipText.substring("(86)".length());
                } else if (clipText.startsWith("（86）")) {
                    clipText = clipText.substring("（86）".length());
                }
                // Replaces the whole clipboard with plain text. The original is kept in
                // originalClipText for restoring.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, clipText));
                clipboardChanged = true;
            }
        } else if (clipboardChanged){//失焦，且剪切板已经发生变化，需要恢复剪切板的内容
            // Restores only when there is a saved original and a manager exists. The changed flag
            // is cleared either way, so a second focus loss does nothing.
            if (!TextUtils.isEmpty(originalClipText) && clipboardManager != null && restoreOnDetach) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, originalClipText));
            }
            clipboardChanged = false;
        }
    }

    //在移除的时候需要恢复剪切板中的数据
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Restores the saved original on detach. clipboardChanged stays set here.
        if (clipboardChanged){//剪切板已经发生变化，需要恢复剪切板的内容
            if (!TextUtils.isEmpty(originalClipText) && clipboardManager != null && restoreOnDetach) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, originalClipText));
            }
        }

    }

    /**
     * Every focus change goes through handleClipboard. Gaining focus strips the prefix, and losing
     * it restores the original.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
         handleClipboard(focused);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!skipNextChange) {
                // 获取输入时的光标位置
                selectionEnd = getSelectionEnd();
                // 记录输入前的字符串
                lastText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!skipNextChange) {
                //移除emoji表情
                boolean tipEmoji = false;
                // Scans one char at a time. After a deletion, i is decremented so the char that
                // shifted into position i is checked next instead of skipped. For example, with
                // two flagged chars in a row, both are removed.
                for (int i = 0; i < s.length(); i++) {
                    char code = s.charAt(i);
                    if (EmojiUtils.isEmojiChar(code)) {
                        s.delete(i, i + 1);
                        i--;
                        tipEmoji = true;
                    }
                }
                if (tipEmoji) {
                    ToastTool.showStringRes(R.string.tip_emoji_input);
                }
            } else {
                skipNextChange = false;
            }
        }
    };

    private void initInputFilters() {
        // The pattern is a negated character class, so a match is any character not in the allowed
        // set.
        InputFilter emojiFilter = new InputFilter() {
            /**
             * Finds special characters.
             */
            Pattern pattern
                    = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;\u2026~_\\-\"\"/@*+'()<>{}/[/]()<>{}\\[\\]=%&$|\\/\u2640\u2642#\u00a5\u00a3\u00a2\u20ac\"^` \uff0c\u3002\uff1f\uff01\uff1a\uff1b\u2026\u2026\uff5e\u201c\u201d\u3001\u201c\uff08\uff09\u201d\u3001\uff08\u2014\u2014\uff09\u2018\u2019\uff20\u2018\u00b7\u2019\uff06\uff0a\uff03\u300a\u300b\uffe5\u300a\u3008\u3009\u300b\u3008\uff04\u3009\uff3b\uff3d\uffe1\uff3b\uff3d\uff5b\uff5d\uff5b\uff5d\uffe0\u3010\u3011\u3010\u3011\uff05\u3016\u3017\u3016\u3017\uff0f\u3014\u3015\u3014\u3015\uff3c\u300e\u300f\u300e\u300f\uff3e\u300c\u300d\u300c\u300d\uff5c\ufe41\ufe42\uff40\uff0e]");

            // The pattern is run on the whole source, not just the start to end range. Returning
            // an empty string drops the entire insertion. Returning null accepts it unchanged.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //包含不允许输入的字符时拦截
                if (pattern.matcher(source).find()) {
                    ToastTool.showStringRes(R.string.tip_emoji_input);
                    return "";
                }
                return null;
            }
        };
        // The new filter is appended after the existing ones, so filters declared in XML still run
        // first.
        InputFilter[] oldFilters = getFilters();
        InputFilter[] inputFilters = new InputFilter[oldFilters.length + 1];
        System.arraycopy(oldFilters, 0, inputFilters, 0, oldFilters.length);
        inputFilters[oldFilters.length] = emojiFilter;
        // Keeps any filters from XML, such as maxLength, and adds the emoji filter.
        setFilters(inputFilters);
    }

    public EmojiFilterEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

}
