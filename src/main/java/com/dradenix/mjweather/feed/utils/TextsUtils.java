/*
 * Builds a SpannableString in which bracketed emoticon codes are drawn as images supplied by
 * SnsMgr.
 */
package com.dradenix.mjweather.feed.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.dradenix.tool.SnsMgr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextsUtils {
    /**
     * 将文本中包含的类似于“[功劳]”等 id 形式的文本替换成对应的图片
     */
    public static SpannableString buildEmojiText(Context context, String text) {
        SpannableString spannableString;
        // Null or empty text gives an empty SpannableString, never null.
        if (TextUtils.isEmpty(text)) {
            spannableString = new SpannableString("");
        } else {
            spannableString = new SpannableString(text);
            // Codes are bracketed runs of two to four characters.
            Pattern emoji = Pattern.compile("\\[[^]]{2,4}\\]");

            Matcher emojiMatcher = emoji.matcher(text);

            while (emojiMatcher.find()) {
                // A code with no bitmap stays as plain text. Each matched code gets its own span,
                // which covers the brackets too.
                Bitmap emotionBitmap = SnsMgr.getInstance().getEmotionBitmap(emojiMatcher.group());

                if (emotionBitmap != null) {
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the image
                    // span.
                    ImageSpan imageSpan = new ImageSpan(context, emotionBitmap);
                    spannableString.setSpan(imageSpan,
                            emojiMatcher.start(), emojiMatcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannableString;
        }

        return spannableString;
    }

}
