/*
 * Detects and renders emoticons in text. containsEmoji scans a string char by char with
 * isEmojiChar, which accepts any UTF-16 char outside a fixed list of values and ranges.
 * buildEmojiText overlays bracketed tokens with bitmaps from SnsMgr.
 */
package com.dradenix.mjweather.ipc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.dradenix.tool.SnsMgr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtils {

    /**
     * source must be non-null because its length is read directly; an empty string returns false,
     * and the scan stops at the first accepted char.
     */
    public static boolean containsEmoji(String source) {

        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (isEmojiChar(codePoint)) {
                //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }


    public static SpannableString buildEmojiText(Context context, String text) {

        if(TextUtils.isEmpty(text)){
            return new SpannableString("");
        }

        SpannableString spannableString = new SpannableString(text);

        // Each whole match, brackets included, is the SnsMgr lookup key; a token with no bitmap
        // stays as plain text.
        String regexEmotion = "\\[[^]]{2,4}\\]";
        Pattern patternEmotion = Pattern.compile(regexEmotion);

        Matcher matcherEmotion = patternEmotion.matcher(text);


        while (matcherEmotion.find()) {
            String key = matcherEmotion.group();
            Bitmap em = SnsMgr.getInstance().getEmotionBitmap(key);

            if (em != null) {
                ImageSpan imageSpan = new ImageSpan(context, em);
                // EXCLUSIVE_EXCLUSIVE keeps the image from spreading to text inserted at either
                // edge of the token.
                spannableString.setSpan(imageSpan, matcherEmotion.start(), matcherEmotion.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Works on single UTF-16 units, so each surrogate half falls in the unlisted gap above 0xD7FF
     * and counts, while 'A' (0x41) lies in 0x20–0xA8 and does not.
     */
    public static boolean isEmojiChar(char codePoint) {
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xA8)) ||
                ((codePoint >= 0xB0) && (codePoint <= 0x2030)) ||
                ((codePoint >= 0x20EF) && (codePoint <= 0x2120)) ||
                ((codePoint >= 0x2200) && (codePoint <= 0x23A0)) ||
                ((codePoint >= 0x2400) && (codePoint <= 0x25A0)) ||
                ((codePoint >= 0x2800) && (codePoint <= 0x2B00)) ||
                ((codePoint >= 0x2C00) && (codePoint <= 0x3010)) ||
                ((codePoint >= 0x3100) && (codePoint <= 0x3200)) ||
                ((codePoint >= 0x3300) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)));

    }


}
